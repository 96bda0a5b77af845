/*
 * Each key kind carries a fixed int; VK is 4 though its ordinal is 3.
 */
package com.vivo.seckeysdk.platform.utils;

public enum KeyType {
    NONE(0),
    EK(1),
    SK(2),
    VK(4),
    END(5);

    private int value;

    private KeyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
