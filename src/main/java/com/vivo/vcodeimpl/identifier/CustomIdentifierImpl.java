/*
 * Holds identifier values supplied from outside and returns them only while a support flag is set.
 * Setters store values unconditionally; VAID, AAID, OAID and GUID getters return an empty string
 * until setSupport(true) is called, and init does nothing.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

public class CustomIdentifierImpl implements IIdentifierSource {
    /**
     * Defaults to false, so the gated getters return "" until setSupport(true).
     */
    private boolean isSupport = false;//是否支持自定义标识符
    private String vaid = "";
    private String oaid = "";
    private String aaid = "";
    private String guid = "";
    private String gaid = "";

    @Override
    public boolean isSupported() {
        return this.isSupport;
    }

    @Override
    public void setSupport(boolean support) {
        this.isSupport = support;
    }

    @Override
    public String getVAID() {
        if (!isSupported()) {
            return "";
        }
        return this.vaid;
    }

    @Override
    public void setVAID(String vaid) {
        this.vaid = vaid;
    }

    @Override
    public String getAAID() {
        if (!isSupported()) {
            return "";
        }
        return this.aaid;
    }

    @Override
    public void setAAID(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public String getOAID() {
        if (!isSupported()) {
            return "";
        }
        return this.oaid;
    }

    @Override
    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public String getGUID() {
        if (!isSupported()) {
            return "";
        }
        return this.guid;
    }

    @Override
    public void setGUID(String guid) {
        this.guid = guid;
    }

    /**
     * Unlike the other getters, this one is not gated by the support flag.
     */
    public String getGaid() {
        return this.gaid;
    }

    @Override
    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    @Override
    public void init(Context context) {

    }
}
