package launcher.upslide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;

import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.vivo.upslide.recents.aidl.ILauncherServiceForRecents;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The up-slide gesture app's service comes up; the launcher binds it, registers its recents callback, and
 * the gesture app drives the home screen through that callback as an app is swiped home.
 */
@RunWith(RobolectricTestRunner.class)
public class UpSlideGestureTest {
    private ILauncherServiceForRecents callback;
    private int launcherState = -1;

    @Test
    public void gestureAppDrivesTheHomeScreenThroughTheRegisteredCallback() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        ComponentName upSlide = new ComponentName("com.vivo.upslide", "com.vivo.upslide.UpSlideService");
        Callers.install("com.vivo.upslide", 10090);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(upSlide);
        pm.addIntentFilterForService(upSlide, new IntentFilter("vivo.intent.action.LAUNCHER_REQUEST_BINDING"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                UpSlideServiceManager.getInstance().createBindIntent(), upSlide, new UpSlideService());
        Wait.until(() -> callback != null);
        assertNotNull(callback);
        assertEquals(Launcher.LauncherState.WORKSPACE.ordinal(), launcherState);

        // The app window follows the finger home: the home screen grows in and fades in under it.
        callback.setAnimationProgress(0.9f);
        callback.setSwipeProgress(0.4f);
        Wait.until(() -> launcher.getDragLayer().getAlpha() == 0.4f);
        assertEquals(0.9f, launcher.getDragLayer().getScaleX(), 0f);
        assertEquals(0.4f, launcher.getDragLayer().getAlpha(), 0f);
    }

    /** An icon cropped by half-pixel left and top margins for the app's open/close animation stays inside the icon. */
    @Test
    public void iconCroppedByHalfPixelMarginsStaysInsideTheIcon() throws InterruptedException {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap cropped = IconControllerUtils.cropBitmapByFloat(icon, 0.5f, 0f, 0.5f, 0f);
        assertEquals(List.of(99, 99), List.of(cropped.getWidth(), cropped.getHeight()));
    }

    /** The gesture app's side: takes the launcher's callback. */
    private class UpSlideService extends IUpSlideServiceForLauncher.Stub {
        @Override public void registerLauncherService(ILauncherServiceForRecents cb) { callback = cb; }
        @Override public void onTaskRemoved(int state) { launcherState = state; }
        @Override public float getSlideProgress() { return 20f; }
        @Override public void onHomeReturned() { }
        @Override public void setInteractive(boolean interactive) { }
        @Override public void alphaGestureBar(float alpha) { }
        @Override public void onSlideStart() { }
        @Override public void setGestureBarVisible(boolean visible) { }
        @Override public void onRecentsShown() { }
        @Override public void onMotionEvent(MotionEvent event, int position) { }
        @Override public void onOverviewShown() { }
        @Override public void onRecentsHidden() { }
        @Override public void setSlideEnabled(boolean enabled) { }
        @Override public void onAnimationEnd() { }
        @Override public void onTaskSelected(int modeState) { }
        @Override public Bundle sendExtras(int flag, Bundle extras) { return null; }
        @Override public void onPackageChanged(String activityName, int fromSlice) { }
        @Override public boolean canSlideTo(int flag) { return true; }
        @Override public List<String> getSelfPrivacyPkgnames() { return null; }
        @Override public boolean isGestureActive() { return false; }
    }
}
