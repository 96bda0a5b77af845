/*
 * Watches a path for file events in one of two modes, chosen when the object is built from
 * SuperSdk's isRunOnSuperProcess. Outside the super process, a nested FileObserver does the
 * watching and forwards each event to the abstract onEvent. Inside it, a remote implementation
 * object is fetched by class name and told to register this observer. After that, startWatching,
 * stopWatching and finalize are passed to the remote object by method name.
 */
package com.sp.sdk.fo;

import android.os.FileObserver;

import com.sp.sdk.SuperCaller;
import com.sp.sdk.SuperSdk;

/**
 * File observer that watches locally, or delegates to the remote implementation
 * when running on the super process.
 */
public abstract class SpFileObserver implements ISpFileObserver {

    public final int __mask_;
    public final String __path_;
    /**
     * Read once in the constructor, and every later call branches on it, so the mode is fixed for
     * the object's whole life.
     */
    private boolean runOnSps = false;

    private LocalFileObserver mObserver = null;
    /**
     * Only one of these two is assigned: mObserver in local mode, or mRemoteImpl in super-process
     * mode.
     */
    private Object mRemoteImpl = null;

    public SpFileObserver(String path, int mask) {
        this.__path_ = path;
        this.__mask_ = mask;
        runOnSps = SuperSdk.getInstance().isRunOnSuperProcess();
        if (!runOnSps) {
            mObserver = new LocalFileObserver(path, mask);
        } else {
            mRemoteImpl = SuperCaller.getInstance().getInstanceObject("com.vivo.file.SpFileObserverImpl");
            registerToRemote();
        }

    }

    /**
     * Each ...ToRemote helper invokes the method of the same name on the remote object, declaring
     * one Object parameter and passing this observer as it.
     */
    private void finalizeToRemote() {
        SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl, "finalize", new Class[]{Object.class}, this);
    }

    private void registerToRemote() {
        SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl, "register", new Class[]{Object.class}, this);
    }

    private void startWatchingToRemote() {
        SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl, "startWatching", new Class[]{Object.class}, this);
    }

    private void stopWatchingToRemote() {
        SuperCaller.getInstance().invokeInstanceMethod(mRemoteImpl, "stopWatching", new Class[]{Object.class}, this);
    }

    @Override
    public void finalize() throws Throwable {
        if (!runOnSps) {
            mObserver.stopWatching();
        } else {
            finalizeToRemote();
        }
    }

    @Override
    public abstract void onEvent(int event, String path);

    @Override
    public void startWatching() {
        if (!runOnSps) {
            mObserver.startWatching();
        } else {
            startWatchingToRemote();
        }
    }

    @Override
    public void stopWatching() {
        if (!runOnSps) {
            mObserver.stopWatching();
        } else {
            stopWatchingToRemote();
        }
    }

    public class LocalFileObserver extends FileObserver {

        public LocalFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            SpFileObserver.this.onEvent(event, path);
        }
    }

}
