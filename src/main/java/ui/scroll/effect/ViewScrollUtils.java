/*
 * Direction checks and display-size helpers for scroll-effect code. The vertical checks send
 * ListView through ListViewCompat.canScrollList and other views through View.canScrollVertically;
 * the sign is -1 for up or left and 1 for down or right. The screen-size helpers read the default
 * display metrics and fall back to a dp-based size when the reported value is zero.
 */
package ui.scroll.effect;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

public class ViewScrollUtils {
    /**
     * -1 asks whether content can still move toward its top, so false means the view is already at
     * the start.
     */
    public static boolean canScrollUp(View mTarget) {
        return mTarget instanceof ListView
                ? ListViewCompat.canScrollList((ListView) mTarget, -1)
                : mTarget.canScrollVertically(-1);
    }


    public static boolean canScrollRight(View mTarget) {
        return mTarget.canScrollHorizontally(1);
    }

    public static boolean canScrollLeft(View mTarget) {
        return mTarget.canScrollHorizontally(-1);
    }

    public static boolean canScrollDown(View mTarget) {
        return mTarget instanceof ListView
                ? ListViewCompat.canScrollList((ListView) mTarget, 1)
                : mTarget.canScrollVertically(1);
    }

    public static int dpToPx(Context context, int dp) {
        // Uses the application context's resources, so the density is the same whichever context
        // is passed.
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for non-negative values: 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, cast to 26.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Stays all zero when no WindowManager is returned, which triggers the fallback below.
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        }
        // Fallback converts 2400 dp through dpToPx, e.g. at density 3 this gives 7200 px.
        if (localDisplayMetrics.heightPixels == 0) localDisplayMetrics.heightPixels = dpToPx(context, 2400);
        return localDisplayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        }
        // Same fallback rule for width: 1080 dp at density 2 gives 2160 px.
        if (localDisplayMetrics.widthPixels == 0) localDisplayMetrics.widthPixels = dpToPx(context, 1080);
        return localDisplayMetrics.widthPixels;
    }
}
