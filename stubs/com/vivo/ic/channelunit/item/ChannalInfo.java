package com.vivo.ic.channelunit.item;

/**
 * Stand-in for the channel info of the device maker's APK channel library (com.vivo.ic): the
 * channel written into an APK's signing block and whether it was read intact.
 */
public class ChannalInfo {
    private final String mChannel;
    private final boolean mRight;

    public ChannalInfo(String channel, boolean right) {
        mChannel = channel;
        mRight = right;
    }

    public String getChannel() {
        return mChannel;
    }

    /** Whether the channel block was found and read intact. */
    public boolean isRight() {
        return mRight;
    }
}
