package com.evmerel.launcher2.ui.deformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.ui.icon.FunctionIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The desktop style panel (deformer) opens over the home screen and a picked icon style is applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DeformerStyleTest {

    @Test
    public void theDeformerOpensOnItsIconStylePanelAndAPickedStyleIsApplied() throws Exception {
        Start.installApps();
        Launcher launcher = DragIconToFolderTest.startHome();
        ItemIcon settings = (ItemIcon) DragIconToFolderTest.find(launcher.getWorkspace(), ItemIcon.class, "Settings");
        Drawable settingsIcon = settings.getIcon();

        // A tap on the deformer's icon, which the default workspace puts on the first page, opens its panel.
        DeformerContainerView deformer = launcher.getDeformerContainerView();
        View decor = launcher.getWindow().getDecorView();
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(
                DragIconToFolderTest.find(launcher.getWorkspace(), FunctionIcon.class, "Desktop style")), 50);
        IconStyleDeformPanel panel = deformer.getIconStyleDeformPanel();
        assertTrue(deformer.isDeformShown());
        assertEquals(View.VISIBLE, deformer.getVisibility());
        assertEquals(1, panel.getStyleValue()); // nothing stored: shape 0, background 1

        // A tap, where the window shows it, on the right end of the shape button picks shape 1: with background 1
        // that is style 2; one on the left end of the background button then picks background 0: style 4.
        DragIconToFolderTest.touch(decor, end(panel.findViewById(R.id.double_desktop_icon_style), true), 50);
        assertEquals(2, panel.getStyleValue());
        DragIconToFolderTest.touch(decor, end(panel.findViewById(R.id.double_desktop_icon_background), false), 50);
        assertEquals(4, panel.getStyleValue());
        assertEquals("the picked style is stored under the key the panel reads back", 4,
                Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "theme_icons_style", -1));
        Wait.until(DeformerStyleTest::iconRadiusChangeSent);
        assertTrue("the new style is broadcast to the icon makers", iconRadiusChangeSent());
        Wait.until(() -> settings.getIcon() != settingsIcon);
        assertNotSame("the page's icons are redrawn in it", settingsIcon, settings.getIcon());

        // With both desktops set up, a tap on the second desktop item switches to it.
        DesktopSwitchState.getInstance().setSwitchState(2);
        DesktopItem second = deformer.getDoubleDesktopPanel().getSwitchDesktopTwo();
        long now = SystemClock.uptimeMillis();
        // A press that the system cancels is no tap: the desktop stays.
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, DesktopSwitchState.getInstance().getCurrentDesktop());
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Wait.until(() -> DesktopSwitchState.getInstance().getCurrentDesktop() == 1);
        assertEquals(1, DesktopSwitchState.getInstance().getCurrentDesktop());
    }

    @Test
    public void aSignSeekBarBuiltInCodeLaysOutAndDraws() throws Exception {
        Wait.forStartUp();
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Launcher);
        for (SeekBar bar : new SeekBar[] {new SignSeekBar(context), new SignSeekBarVirtual(context)}) {
            bar.layout(0, 0, 300, 60);
            bar.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
        }
    }

    /** A point inside the button, at the left or right end of its track, in window coordinates. */
    private static float[] end(View button, boolean right) {
        int[] xy = new int[2];
        button.getLocationInWindow(xy);
        return new float[] {xy[0] + (right ? button.getWidth() - button.getPaddingRight() - 1 : button.getPaddingLeft() + 1),
                xy[1] + button.getHeight() / 2f};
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
