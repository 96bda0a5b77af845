/*
 * show and dismiss only toggle visibility and ignore animate. Each skips its work when the view is
 * already in the wanted state, so the icon manager is told once per real change. init reads the
 * feature config once. When dynamic blur is supported, it sets blur type 3 (window | view) and
 * setVivoBlurRadius forwards its values; otherwise the radius calls are ignored.
 */
package com.android.quickstep.vivo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.blur.VivoBlurView;

/**
 * 动态虚化视图，显示和隐藏时同步通知动态图标更新管理
 */
public class VivoDynamicBlurView extends VivoBlurView implements IVivoBlurView {
    public static final String TAG = "VivoDynamicBlurView";

    public int BLUR_TYPE_WINDOW = 1;
    public int BLUR_TYPE_VIEW = 2;

    /**
     * Last radius forwarded; stays 0 when dynamic blur is unsupported.
     */
    private float mVivoBlurRadius = 0;
    private boolean mSupportDynamicBlur;

    public VivoDynamicBlurView(Context context) {
        super(context);
        init();
    }

    public VivoDynamicBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void dismiss(boolean animate, Runnable endAction) {
        // When the view is already GONE, endAction is not run.
        if (getVisibility() == View.GONE) {
            return;
        }
        setVisibility(View.GONE);
        DynamicIconUpdateManager.getInstance().setBlurViewShowing(false);

        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public View getView() {
        return  this;
    }

    public float getVivoBlurRadius() {
        return mVivoBlurRadius;
    }

    public void init() {
        mSupportDynamicBlur =
                LauncherEnvironmentManager.getInstance().getFeatureConfig().isDynamicBlurSupported();
        if (mSupportDynamicBlur) {
            setBlurType(BLUR_TYPE_WINDOW | BLUR_TYPE_VIEW);
        }
    }

    @Override
    public boolean isHidden() {
        // INVISIBLE counts as hidden, as well as GONE.
        return getVisibility() != View.VISIBLE;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
    
    public void setVivoBlurRadius(float sampling) {
        if (!mSupportDynamicBlur) {
            return;
        }
        // Recorded before forwarding, so getVivoBlurRadius returns exactly the value last passed
        // while supported.
        mVivoBlurRadius = sampling;
        super.setBlurRadius(sampling);
    }
    
    @Override
    public void show(boolean animate) {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        DynamicIconUpdateManager.getInstance().setBlurViewShowing(true);
    }
}
