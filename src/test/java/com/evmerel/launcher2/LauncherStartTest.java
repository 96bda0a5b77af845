package com.evmerel.launcher2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The home activity starts as Android starts it, behind the manifest's application, and shows its home screen views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    @Test
    public void startsBehindTheApplicationAndShowsTheHomeScreen() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Start.settle();

        assertSame(RuntimeEnvironment.getApplication(), LauncherApplication.getInstance());
        assertNotNull(launcher.findViewById(R.id.drag_layer));
        assertNotNull((Workspace) launcher.findViewById(R.id.workspace));
        assertNotNull((Hotseat) launcher.findViewById(R.id.hotseat));
    }
}
