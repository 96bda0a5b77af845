/*
 * Mutable holder for one origin entry: card size and type, a digest string, an expiration time, a
 * parameter string, uniqueId and user id, with plain accessors. ResponseData carries a list of
 * these, and @Keep preserves the member names through code shrinking.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class OriginInfo {
    private int cardSize;
    private int cardType;
    private String digest;
    /**
     * A long that is 0 until set; this class fixes no unit and never compares it to the clock.
     */
    private long expirationTime;
    private String param;
    private String uniqueId;
    private int userId;

    public int getCardSize() {
        return this.cardSize;
    }

    public int getCardType() {
        return this.cardType;
    }

    public String getDigest() {
        return this.digest;
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public String getParam() {
        return this.param;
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

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
