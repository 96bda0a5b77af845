package com.evmerel.launcher2.model;

/**
 * The value a pull-down on the home screen hands to the global search host when the finger is
 * lifted: how far the search panel was pulled, in pixels. The host shows the panel when the pull
 * reached the search service's threshold.
 */
public class ItemInfo {
    /**
     * Stored as given, with no range check, so a zero or negative pull reaches the host unchanged.
     */
    private final float value;

    public ItemInfo(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
