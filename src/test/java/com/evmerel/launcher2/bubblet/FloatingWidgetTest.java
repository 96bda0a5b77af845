package com.evmerel.launcher2.bubblet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.view.MotionEvent;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.provider.BubbleProvider;
import com.evmerel.launcher2.event.WidgetColorParams;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.launcher.util.LightThread;
import app.util3.LauncherUtilities;
import launcher.event.IComponentEventProcessCallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A floating-widget app binds the launcher's widget server and registers its callback; the bubble provider takes its window size. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    private static final ComponentName WIDGET = new ComponentName("com.vivo.widget.music", "com.vivo.widget.music.Provider");

    /** The widget app's side: answers the launcher's request for the widget's shortcut list. */
    static class WidgetApp extends IComponentEventProcessCallback.Stub {
        public IBinder asBinder() { return this; }
        public void onComponentEvent(int type, ComponentName c, int[] ids, Bundle data) { }
        public boolean dispatchTouchEvent(ComponentName c, int action, MotionEvent e) { return false; }
        public List<String> getCallbackList(ComponentName c, int type, ComponentName source) {
            return Collections.singletonList("shortcut:" + c.getClassName());
        }
        public void notifyWidgetState(ComponentName c, int[] ids, boolean state, int type, int color) { }
        public void updateWidgetColor(WidgetColorParams params) { }
    }

    @Test
    public void aWidgetAppRegistersItsCallbackThroughTheService() throws Exception {
        IBinder server = Robolectric.buildService(LauncherWidgetService.class).create().get()
                .onBind(new Intent("vivo.intent.component.server.action").putExtra("package", WIDGET.getPackageName()));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.evmerel.launcher2.event.IWidgetServer");
        data.writeString(WIDGET.getPackageName());
        data.writeStrongBinder(new WidgetApp());
        server.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
        WidgetServerManager manager = WidgetServerManager.getInstance();
        shadowOf(manager.handlerThread.getLooper()).idle();

        assertEquals(Collections.singletonList("shortcut:" + WIDGET.getClassName()),
                manager.getDeepShortcutData(WIDGET, 7, null));
        // From another process the app's binder has no local interface: the call crosses as a transaction.
        IComponentEventProcessCallback remote = IComponentEventProcessCallback.Stub.asInterface(new WidgetApp() {
            @Override public IInterface queryLocalInterface(String descriptor) { return null; }
        });
        assertEquals(Collections.singletonList("shortcut:" + WIDGET.getClassName()), remote.getCallbackList(WIDGET, 7, null));
        assertNull(Robolectric.buildService(LauncherWidgetService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void aFloatingWidgetJumpsBackToItsWidgetInTheDrawer() throws Exception {
        AddWidgetTest.installSingleWidgetProvider(WIDGET).providerInfo.metaData.putString("vivo.widget.ui.version", "2.0");
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001);
        Launcher launcher = AddWidgetTest.start().get();
        Wait.until(() -> !launcher.getAllWidgetContainerView().isLoading()); // the home screen is idle
        Intent back = new Intent().putExtra("pkg", WIDGET.getPackageName()).putExtra("classname", WIDGET.getClassName());
        Activity jump = Robolectric.buildActivity(JumpOriginWidgetActivity.class, back).setup().get();
        assertEquals("wait for loading data,try again later", shadowOf(jump).getResultIntent().getStringExtra("error_msg"));
        jump = Robolectric.buildActivity(JumpOriginWidgetActivity.class, back).setup().get();
        Wait.until(jump::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(jump).getResultCode());
        // A jump back for an app with no such widget answers why: not found in the drawer (3).
        jump = Robolectric.buildActivity(JumpOriginWidgetActivity.class, new Intent().putExtra("pkg", "com.example.nowidget")).setup().get();
        assertEquals(3, shadowOf(jump).getResultIntent().getIntExtra("error_code", 0));
    }

    @Test
    public void theFullScreenWindowOpensOnce() throws Exception {
        Wait.forStartUp();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WindowExpander expander = new WindowExpander.Builder(host, null).setOptions(new Bundle()).build();
        expander.component = new ComponentName(WIDGET.getPackageName(), "com.evmerel.widget.common.FullScreenActivity");
        expander.provider = WIDGET;
        expander.open();
        shadowOf(LightThread.handler.getLooper()).idle();
        assertEquals(expander.component, shadowOf(host).getNextStartedActivity().getComponent());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theBubbleProviderStoresTheWindowSizeAndTakesCameraVisibility() {
        BubbleProvider provider = Robolectric.setupContentProvider(BubbleProvider.class, "com.evmerel.launcher2.activityview");
        ContentValues size = new ContentValues();
        size.put("packageName", "com.android.camera");
        size.put("className", "com.android.camera.CameraActivity");
        size.put("width", 720);
        size.put("height", 1280);
        provider.update(Uri.parse("content://com.evmerel.launcher2.activityview"), size, null, null);
        int[] stored = {-1, -1};
        LauncherUtilities.loadActivityViewSize("com.android.camera", stored);
        assertArrayEquals(new int[]{720, 1280}, stored);

        Bundle visible = new Bundle();
        visible.putBoolean("visibility", true);
        visible.putParcelable("component", new ComponentName("com.android.camera", "com.android.camera.CameraActivity"));
        assertEquals(1, provider.call("setCameraPacketVisibility", null, visible).getInt("result"));
        assertEquals(0, provider.call("setCameraPacketVisibility", null, null).getInt("result"));
    }
}
