package com.evmerel.launcher2;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's Os.readlink, which Robolectric leaves unimplemented (it answers null): reads the link on this machine
 * and fails with ENOENT where there is none, as a device does.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxReadlink extends ShadowLinux {
    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            // The link's target is returned as stored; relative targets are not resolved against
            // the link's folder.
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException | UnsupportedOperationException e) {
            // Every host failure maps to ENOENT, including a path that exists but is not a link,
            // or a file system without links.
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        }
    }
}
