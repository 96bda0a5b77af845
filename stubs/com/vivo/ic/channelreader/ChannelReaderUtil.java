package com.vivo.ic.channelreader;

import com.vivo.ic.channelunit.item.ChannalInfo;

import java.io.File;

/**
 * Stand-in for the device maker's APK channel reader (com.vivo.ic.channelreader), which reads the
 * channel that the maker's store writes into an APK's signing block. The block's layout belongs
 * to that library, which no registry serves, so no channel is read here: an existing APK gives a
 * ChannalInfo that is not right (the patcher then uses its plain overload), a missing one null.
 */
public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static ChannalInfo readChannel(File apkFile, String defaultChannel) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        return new ChannalInfo(defaultChannel, false);
    }
}
