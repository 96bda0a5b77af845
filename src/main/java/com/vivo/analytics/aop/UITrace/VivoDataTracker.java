/*
 * Single entry point for the aspect's advice. Immediate and delayed advice both lead into trace,
 * which picks a handler by the intercepted object's runtime type. The singleton is created in the
 * static initializer. If creation throws, the cause is kept, and aspectOf reports it by throwing
 * NoAspectBoundException.
 */
package com.vivo.analytics.aop.UITrace;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Description：入口 对外界屏蔽了复杂的AOP 切入逻辑
 */
public class VivoDataTracker {
    private static final String TAG = "VivoDataTracker";
    /**
     * Set once by the static block. It stays null if construction failed, which hasAspect and
     * aspectOf both check.
     */
    public static VivoDataTracker ajc$perSingletonInstance = null;
    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new VivoDataTracker();
    }

    public static VivoDataTracker aspectOf() {
        // A null instance means the static initializer failed, so the stored cause is attached to
        // the exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.vivo.analytics.aop.UITrace.VivoDataTracker", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Both advice entry points do the same work. Whether a report is delayed is decided later in
     * TraceUtil from the class's TraceDelay annotation, not by which entry point ran.
     */
    public void ImmediateTrace(JoinPoint joinPoint) {
        trace(joinPoint);
    }

    public void delayTrace(JoinPoint joinPoint) {
        trace(joinPoint);
    }

    private void trace(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        // Check order matters: DialogFragment is a subclass of Fragment in both the platform and
        // androidx libraries, so its test must come before the Fragment tests, or dialog fragments
        // would reach the fragment handlers.
        if (target instanceof Activity) {
            ActivityTrace.trace(joinPoint);
        } else if (target instanceof View) {
            ViewTrace.trace(joinPoint);
        } else if (target instanceof Dialog) {
            DialogTrace.trace(joinPoint);
        } else if (target instanceof DialogFragment
                || target instanceof androidx.fragment.app.DialogFragment){
            DialogFragmentTrace.trace(joinPoint);
        } else if (target instanceof Fragment) {
            FragmentTrace.trace(joinPoint);
        } else if (target instanceof androidx.fragment.app.Fragment) {
            FragmentV4Trace.trace(joinPoint);
        } else {
            // Targets of any other type are only logged with the signature's modifier bits, and
            // nothing is uploaded.
            LogUtil.i(TAG, "trace: " + joinPoint.getSignature().getModifiers());
        }
    }


}
