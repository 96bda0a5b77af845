package com.vivo.vcode.impl.upgrade;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * A file shared between processes, guarded by a file lock on its channel.
 */
public class FileHandle {
    private static final String TAG = RuleUtil.genTag(FileHandle.class);
    private final File mFile;
    private RandomAccessFile mAccess;
    private FileChannel mChannel;
    private FileLock mLock;

    public FileHandle(String path) {
        mFile = new File(path);
    }

    /**
     * Tries once to take the lock without waiting; getLock() stays null when another process
     * holds it.
     *
     * @param shared whether a shared (read) lock is enough
     * @param open   whether to (re)open the file first, creating it when missing
     */
    public synchronized void acquire(boolean shared, boolean open) {
        try {
            // Reopens when asked, or when the channel was never opened or has been closed; mode
            // "rw" creates a missing file.
            if (open || mChannel == null || !mChannel.isOpen()) {
                // Closing the old channel releases any lock held through it; that lock is then no
                // longer valid, so the check below takes a new one.
                closeChannel();
                mAccess = new RandomAccessFile(mFile, "rw");
                mChannel = mAccess.getChannel();
            }
            if (mLock == null || !mLock.isValid()) {
                // tryLock returns null at once when another process holds a conflicting lock; the
                // range to Long.MAX_VALUE covers the file however long it grows.
                mLock = mChannel.tryLock(0, Long.MAX_VALUE, shared);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.w(TAG, "acquire " + mFile + " failed: " + e.getMessage());
            // Any failure, including an overlapping lock already held in this process, leaves
            // getLock() null.
            mLock = null;
        }
    }

    public synchronized FileLock getLock() {
        return mLock;
    }

    public synchronized FileChannel getChannel() {
        return mChannel;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Gives up the lock and closes the file.
     */
    public synchronized void release() {
        if (mLock != null) {
            try {
                mLock.release();
            } catch (IOException e) {
                LogUtil.w(TAG, "release lock failed: " + e.getMessage());
            }
            mLock = null;
        }
        closeChannel();
    }

    private void closeChannel() {
        try {
            if (mChannel != null) {
                mChannel.close();
            }
            if (mAccess != null) {
                mAccess.close();
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "close failed: " + e.getMessage());
        }
        // Cleared even when closing failed, so the next acquire reopens the file.
        mChannel = null;
        mAccess = null;
    }
}
