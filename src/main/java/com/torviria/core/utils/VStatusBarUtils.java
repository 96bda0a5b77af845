/*
 * Reports the status bar height, the full physical screen height, and whether the status bar is
 * hidden, and can set the window's system UI flags to show the status bar. Both heights come from
 * framework resources or display metrics; isShowStatusBar compares them with the decor view's
 * visible frame.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

public class VStatusBarUtils {
    private static final String TAG = "StatusBarUtils";
    private static int sStatusBarHeight; // 状态栏高度

    public static int getRealHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point realPoint = new Point();
        windowManager.getDefaultDisplay().getRealSize(realPoint);
        return realPoint.y;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // The lookup goes through VResUtils, so a missing dimension yields id 0, which is
        // rejected, and the height becomes 0.
        int resourceId = VResUtils.getIdentifier(context, "status_bar_height", "dimen", "android");
        statusBarHeight = VResUtils.getDimensionPixelSize(context, resourceId);
        return statusBarHeight;
    }

    public static boolean isShowStatusBar(Activity activity){
        if(activity == null){
            return false;
        }
        boolean isShowStatusBar = true;
        Rect rect = new Rect();
        try {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }catch (ClassCastException e){
            return false;
        }

        int appContentHeight  = rect.height();
        final int statusBarHeight = getStatusBarHeight(activity);
        int actualAppContentHeight = getRealHeight(activity) - statusBarHeight;
        // The two terms cancel, so the test is whether the visible frame is as tall as the whole
        // real screen. With a real height of 2400, the bar counts as hidden only when the frame is
        // also 2400 tall.
        if (appContentHeight == actualAppContentHeight + statusBarHeight) {//状态栏被隐藏
            isShowStatusBar = false;
        }
        return isShowStatusBar;
    }

    public static void showStatusBar(Activity activity) {
        if(activity == null){
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        final int SYS_UI_ANIM_STYLE = 0x00002000;
        // setSystemUiVisibility replaces the whole flag set, so any flags set before this call,
        // such as fullscreen, are cleared.
        decorView.setSystemUiVisibility(SYS_UI_ANIM_STYLE);
    }
}
