package com.evmerel.launcher2.ui.deformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 24: the desktop style panel (deformer) opens over the home screen and a picked icon style is applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeformerStyleTest {

    @Test
    public void theDeformerOpensOnItsIconStylePanelAndAPickedStyleIsApplied() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Wait.until(launcher::isLauncherReady);

        // The deformer's desktop item (FunctionIcon "com.vivo.deformer") opens the container found on the root.
        DeformerContainerView deformer = launcher.getDeformerContainerView();
        assertNotNull(deformer);
        deformer.open();
        IconStyleDeformPanel panel = deformer.getIconStyleDeformPanel();
        Wait.until(() -> panel.getWidth() > 0);
        assertTrue(deformer.isDeformShown());
        assertEquals(View.VISIBLE, deformer.getVisibility());
        assertEquals(1, panel.getStyleValue()); // nothing stored: shape 0, background 1

        // A tap on the right end of the shape button picks shape 1: with background 1 that is style 2.
        DeformButton shape = panel.findViewById(R.id.double_desktop_icon_style);
        long now = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                shape.getWidth() - shape.getPaddingRight() - 1, shape.getHeight() / 2f, 0));
        assertEquals(2, panel.getStyleValue());
        assertEquals("the picked style is stored under the key the panel reads back", 2,
                Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "theme_icons_style", -1));
        Wait.until(DeformerStyleTest::iconRadiusChangeSent);
        assertTrue("the new style is broadcast to the icon makers", iconRadiusChangeSent());

        // With both desktops set up, a tap on the second desktop item switches to it.
        DesktopSwitchState.getInstance().setSwitchState(2);
        DesktopItem second = deformer.getDoubleDesktopPanel().getSwitchDesktopTwo();
        now = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Wait.until(() -> DesktopSwitchState.getInstance().getCurrentDesktop() == 1);
        assertEquals(1, DesktopSwitchState.getInstance().getCurrentDesktop());
    }

    private static boolean iconRadiusChangeSent() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("vivo.intent.action.ICON_RADUIS_CHANGE".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
