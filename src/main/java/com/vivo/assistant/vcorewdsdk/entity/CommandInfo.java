/*
 * Mutable holder for one command entry: card size and type, a parameter string, recId and uniqueId
 * strings, a title and a user id, each with a plain getter and setter. ResponseData carries a list
 * of these. @Keep keeps member names intact through code shrinking, so the names seen here are the
 * ones present at run time.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class CommandInfo {
    /**
     * Unset int fields read as 0 and string fields as null; no setter checks its argument.
     */
    private int cardSize;
    private int cardType;
    private String param;
    private String recId;
    private String title;
    private String uniqueId;
    private int userId;

    public int getCardSize() {
        return this.cardSize;
    }

    public int getCardType() {
        return this.cardType;
    }

    public String getParam() {
        return this.param;
    }

    public String getRecId() {
        return this.recId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
