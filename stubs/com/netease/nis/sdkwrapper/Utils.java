/*
 * Stand-in for com.netease.nis.sdkwrapper.Utils, the entry of NetEase Yidun's code-protection
 * wrapper: protected method bodies are moved into its native library and reached through rL. The
 * native library is served by no registry and cannot load on the JVM, so rL fails as the wrapper
 * does when its library is missing.
 */
package com.netease.nis.sdkwrapper;

/**
 * Dispatches a protected call into the wrapper's native library.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Runs the protected call the arguments name.
     *
     * @param args the receiver, the call's arguments and the wrapper's own call key, as the
     *             protected code passes them
     * @return the protected call's result
     * @throws UnsatisfiedLinkError always, as the wrapper's native library is not present
     */
    public static Object rL(Object[] args) {
        throw new UnsatisfiedLinkError("sdkwrapper native library is not available");
    }
}
