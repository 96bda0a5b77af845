package com.evmerel.launcher2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1: the home activity starts as Android starts it, behind the manifest's application; the loader fills its
 * pages and hotseat with the icons of the installed apps that the default workspace places there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    /** The number of icons under the view whose title is the label. */
    private static int icons(View v, String label) {
        int n = v instanceof ItemIcon && label.contentEquals(((TextView) v).getText()) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += icons(((ViewGroup) v).getChildAt(i), label);
            }
        }
        return n;
    }

    @Test
    public void startsBehindTheApplicationAndShowsTheInstalledAppsOnTheHomeScreen() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Start.settle();

        assertSame(RuntimeEnvironment.getApplication(), LauncherApplication.getInstance());
        Workspace workspace = launcher.findViewById(R.id.workspace);
        assertTrue(icons(workspace, "Settings") == 1 && icons(workspace, "Gallery") == 1);
        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        assertTrue(hotseat.getContent().getShortcutAndWidgetContainer().getChildCount() >= 3);
    }
}
