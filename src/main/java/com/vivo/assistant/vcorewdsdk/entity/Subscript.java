package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

/** The corner badge of a service card: its text and colour, as the service sends them. */
@Keep
public class Subscript {
    /**
     * There are no setters, so both fields stay null until something fills them.
     */
    private String text;
    private String color;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
