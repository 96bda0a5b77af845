package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import widget2.WidgetsModel;

/** Job 13: the widget upgrade screen lists the launcher widgets that have an upgrade, and without a network it only says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWidgetUpgradeActivityTest {
    @Test
    public void listsUpgradableWidgetsAndNeedsANetworkToUpgrade() {
        WidgetsModel.getInstance().clearLauncherWidgets();
        WidgetsModel.getInstance().addLauncherWidget(new AppInfoItem(null, "Weather", 0, "com.vivo.weather", null,
                null, "com.vivo.widget.weather", 0L, null, null, 2 * 1024 * 1024, 1024 * 1024));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LauncherWidgetUpgradeActivity activity = Robolectric.buildActivity(LauncherWidgetUpgradeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        assertEquals(1, activity.recyclerView.getChildCount());
        assertEquals("Weather", ((TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

        boolean allowed = LauncherWidgetUpgradeActivity.isUpgradeAllowed();
        activity.upgradeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(allowed, LauncherWidgetUpgradeActivity.isUpgradeAllowed());
        assertEquals(activity.getString(R.string.network_status_none), ShadowToast.getTextOfLatestToast());
        assertTrue(LauncherWidgetUpgradeManager.getInstance().activeInfos.isEmpty());
    }
}
