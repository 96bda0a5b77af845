package com.vivo.nuwaengine.resolve;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

/**
 * Stand-in for the nuwa card engine's resolver options (com.vivo.nuwaengine, the device maker's
 * card rendering engine, which no registry serves): where applets are stored, whether the card
 * view swallows clicks, and the content-change listener.
 */
public final class ResolverOptions {

    private final Context context;
    private final String appletStoragePath;
    private final boolean interceptClickEvent;
    private final OnCardContentChangeListener listener;

    private ResolverOptions(Builder builder) {
        context = builder.context;
        appletStoragePath = builder.appletStoragePath;
        interceptClickEvent = builder.interceptClickEvent;
        listener = builder.listener;
    }

    public Context getContext() {
        return context;
    }

    public String getAppletStoragePath() {
        return appletStoragePath;
    }

    public boolean isInterceptClickEvent() {
        return interceptClickEvent;
    }

    public OnCardContentChangeListener getOnCardContentChangeListener() {
        return listener;
    }

    public static final class Builder {
        private final Context context;
        private String appletStoragePath;
        private boolean interceptClickEvent;
        private OnCardContentChangeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppletStoragePath(String path) {
            appletStoragePath = path;
            return this;
        }

        public Builder setInterceptClickEvent(boolean intercept) {
            interceptClickEvent = intercept;
            return this;
        }

        public Builder setOnCardContentChangeListener(OnCardContentChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public ResolverOptions build() {
            return new ResolverOptions(this);
        }
    }
}
