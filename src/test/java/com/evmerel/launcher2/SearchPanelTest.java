package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hiboardpopup.MiraFenPopupView;
import com.evmerel.launcher2.search.SearchContainerView;
import com.vivo.jovi.remoteservice.launcherclient.WindowLayoutParams;

import launcher.search.SearchShortCutAndWidgetManager;
import mirafen.MiraFenPopupManager;
import searchdata.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull down on the home screen opens the launcher's search panel; a keyword lists the matching app, a tap starts it.
 * The minus-one screen's popup closes by a tap on its close button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPanelTest {
    @Test
    public void pullDownSearchFindsAndStartsAnInstalledApp() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // the home screen takes gestures once it has loaded
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));

        // a finger pulls down on the workspace and lets go with a fling, as the drag layer gets it
        View dragLayer = launcher.getDragLayer();
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        for (int i = 1; i <= 6; i++) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, 100 + i * 50, 0));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 160, 400, 0));
        SearchContainerView panel = (SearchContainerView) launcher.getSearchContainer();
        Wait.until(panel::isFullyShown);
        assertTrue("search panel open", panel.isFullyShown() && panel.isShown());

        // a keyword, then the search button the panel offers before its first search
        ((TextView) panel.findViewById(R.id.search_edit_text)).setText("calc");
        View search = panel.findViewById(R.id.search);
        assertTrue("search offered", search.isShown());
        search.performClick();

        ListView list = panel.findViewById(R.id.listview);
        int[] row = {-1};
        Wait.until(() -> (row[0] = rowTitled(list, "Calculator")) >= 0);
        assertTrue("Calculator listed", row[0] >= 0);

        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.calculator2", started.getComponent().getPackageName());
    }

    /** The minus-one app's message shows its popup over the home screen; a finger on the popup's close button closes it. */
    @Test
    public void overlayPopupClosesByItsCloseButton() throws Exception {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        env.store("FeatureConfig.SupportMirafen", true);
        env.store("FeatureConfig.MirafenIndependentSupport", true);
        env.store("MirafenEnabled", true);
        Start.installApps();
        // the minus-one app, with its overlay service; it keeps the callback the launcher attaches
        ComponentName overlay = new ComponentName("com.vivo.mirafen", "com.vivo.mirafen.LauncherOverlayService");
        Callers.install("com.vivo.mirafen", 10091);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(overlay);
        pm.addIntentFilterForService(overlay, new IntentFilter("com.vivo.mirafen.LauncherOverlayService"));
        IBinder[] callback = {null};
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.mirafen.LauncherOverlayService").setPackage("com.vivo.mirafen"), overlay, new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        if (code == 4) { // attachWindow: the window's params, then the launcher's callback
                            data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                            if (data.readInt() != 0) {
                                WindowLayoutParams.CREATOR.createFromParcel(data);
                            }
                            callback[0] = data.readStrongBinder();
                        }
                        return true;
                    }
                });
        Launcher launcher = DragIconToFolderTest.startHome();
        Wait.until(() -> callback[0] != null);

        // the minus-one app asks for its popup through the callback (onTitleChanged), as the overlay's message
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
        data.writeString("{\"content\":\"New cards on the minus-one screen\"}");
        callback[0].transact(7, data, Parcel.obtain(), 0);
        Wait.until(() -> MiraFenPopupManager.getInstance().getPopupView() != null
                && MiraFenPopupManager.getInstance().getPopupView().getVisibility() == View.VISIBLE);
        MiraFenPopupView popup = MiraFenPopupManager.getInstance().getPopupView();
        assertTrue("popup shown", popup != null && popup.isShown());
        int[] at = new int[2];
        popup.getLocationInWindow(at);
        View win = launcher.getWindow().getDecorView(); // at the bottom centre of the window, above its bottom margin
        assertEquals(win.getHeight() - ((FrameLayout.LayoutParams) popup.getLayoutParams()).bottomMargin + "," + win.getWidth() / 2,
                at[1] + popup.getHeight() + "," + (at[0] + popup.getWidth() / 2));

        View close = popup.findViewById(R.id.mirafen_popup_view_cancel);
        assertTrue("close button has a size", close.getWidth() > 0 && close.getHeight() > 0);
        DragIconToFolderTest.touch(launcher.getWindow().getDecorView(), DragIconToFolderTest.centre(close), 50);
        Wait.until(() -> popup.getVisibility() == View.GONE);
        assertEquals("closed by its close button", 0, popup.mHideReason);
        assertEquals(View.GONE, popup.getVisibility());
    }

    /** Shortcut and widget searches for one keyword, answered by the search service by type: each gets its own result. */
    @Test
    public void shortcutAndWidgetSearchesEachGetTheResultOfTheirType() throws Exception {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        SearchShortCutAndWidgetManager manager = new SearchShortCutAndWidgetManager();
        List<SearchData> shortcuts = new ArrayList<>();
        List<SearchData> widgets = new ArrayList<>();
        manager.connected = true;
        manager.searchShortCuts("mail", shortcuts::add);
        manager.searchWidgets("mail", widgets::add);
        SearchData shortcutResult = new SearchData("com.evmerel.launcher2", 0);
        SearchData widgetResult = new SearchData("com.evmerel.launcher2", 75);
        manager.searchListener.onSearchSucceeded("mail", 0, null, shortcutResult);
        manager.searchListener.onSearchSucceeded("mail", 75, null, widgetResult);
        assertEquals(List.of(shortcutResult), shortcuts);
        assertEquals(List.of(widgetResult), widgets);
    }

    private static int rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row == null ? null : row.findViewById(android.R.id.text1);
            if (text != null && title.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }
}
