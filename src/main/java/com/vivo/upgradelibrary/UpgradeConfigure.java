package com.vivo.upgradelibrary;

/**
 * The mode flags one upgrade check runs with (see UpgradeFlags): the given flags, added to the
 * library's default flags unless useDefaultFlags is off.
 */
public final class UpgradeConfigure {
    private final int mFlags;
    private final boolean mUseDefaultFlags;

    public UpgradeConfigure(int flags, boolean useDefaultFlags) {
        mFlags = flags;
        mUseDefaultFlags = useDefaultFlags;
    }

    /**
     * A configure that adds flags to the defaults.
     */
    public static UpgradeConfigure getConfigure(int flags) {
        // Keeps the defaults. Use the constructor with false to run with the given flags alone.
        return new UpgradeConfigure(flags, true);
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * Returns the useDefaultFlags value passed in.
     */
    public boolean isUseDefultFlags() {
        return mUseDefaultFlags;
    }
}
