package com.evmerel.launcher2;

import com.vivo.imageprocess.ImageProcessEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the device's native ImageProcessForDesktop library, which the JVM cannot load: ImageProcessEngine's
 * static block would fail the class's initialisation and end the heavy worker that first calls it. This one loads no
 * library and answers each native call that the launcher makes as a device whose library cannot compute: a non-zero
 * status and the out param left as it was, so the callers' own failure paths run. It does no image work of its own.
 */
@Implements(ImageProcessEngine.class)
public class ShadowImageProcessEngine {
    /** The status a failed native call returns; any non-zero value is a failure to the callers. */
    private static final long FAILED = -1L;

    /**
     * Left empty, this replaces the class's static block, so loading ImageProcessEngine never
     * tries to load the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The out param is left untouched. The non-zero status sends the caller down its own failure
     * path.
     */
    @Implementation
    protected static long nativeCalLauncherTitleStyle(ImageProcessEngine.CalLauncherTitleInParam inParam,
                                                      ImageProcessEngine.CalLauncherTitleOutParam outParam) {
        return FAILED;
    }

    @Implementation
    protected static long nativeCalMultiBlock2HistPercent(ImageProcessEngine.CalMultiBlock2HistInParam inParam,
                                                          ImageProcessEngine.CalMultiBlock2HistOutParam outParam) {
        return FAILED;
    }

    @Implementation
    protected static long nativeCalBlockGrayValue(ImageProcessEngine.CalBlockGrayValueInParam inParam,
                                                  ImageProcessEngine.CalBlockGrayValueOutParam outParam) {
        return FAILED;
    }
}
