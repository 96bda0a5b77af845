package com.android.quickstep;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.IOverviewProxy;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: SystemUI binds the overview service, hands it its proxy and state, then toggles the overview over the home
 * screen: the launcher's recents view opens with the recent task the system lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGestureInputMonitor.class)
public class RecentsOverviewTest {
    @Test
    public void systemUiTogglesTheOverviewOverTheHomeScreen() throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
        Callers.installLauncherApp(camera, 10077);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = task.persistentId = 7;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(camera);
        task.baseActivity = task.topActivity = task.realActivity = camera;
        task.isRunning = true;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setRecentTasks(Collections.singletonList(task));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        IOverviewProxy overview = (IOverviewProxy) Robolectric.buildService(TouchInteractionService.class,
                new Intent("android.intent.action.QUICKSTEP_SERVICE")).create().get().onBind(new Intent())
                .queryLocalInterface(IOverviewProxy.DESCRIPTOR);
        Bundle params = new Bundle();
        params.putBinder("extra_sysui_proxy", new ISystemUiProxy.Stub() { });
        overview.onInitialize(params);
        overview.onSystemUiStateChanged(1 << 2); // notification panel expanded
        Wait.until(() -> SystemUiProxy.INSTANCE.get(launcher).isActive());
        assertTrue(SystemUiProxy.INSTANCE.get(launcher).isActive());
        assertTrue(TouchInteractionService.sNofiVisible);

        overview.onSystemUiStateChanged(0);
        overview.onOverviewToggle();
        RecentsView<?> recents = launcher.getOverviewPanel();
        Wait.until(() -> recents.getVisibility() == View.VISIBLE && findTask(recents) != null);
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(camera, findTask(recents).getTask().key.getComponent());
    }

    private static TaskView findTask(View view) {
        if (view instanceof TaskView && ((TaskView) view).getTask() != null) {
            return (TaskView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TaskView found = findTask(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
