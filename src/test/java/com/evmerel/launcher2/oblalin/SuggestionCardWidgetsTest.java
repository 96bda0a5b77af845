package com.evmerel.launcher2.oblalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.copilot.AieResponseState;
import app.copilot.SuggestWidgetsModel;
import app.suggest.widget.SugWidgetRefreshControl;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity;
import com.evmerel.launcher2.ui.widget.provider.MatchWidgetProvider;
import com.vivo.vipc.producer.provider.VipcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 15: the system's widget broadcasts reach the service card and the suggestion card providers of the manifest;
 * job 34: with the suggestion card on the page, an app's VIPC put and take succeed and the card's refresh runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionCardWidgetsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @Test
    public void serviceCardUpdatePushesItsLayout() {
        ComponentName card = new ComponentName(app, MatchWidgetProvider.class);
        widgets.bindAppWidgetId(41, card);
        sendWidgetBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, card, 41);

        View shown = widgets.getViewFor(41);
        assertTrue(shown instanceof ViewGroup);
        assertEquals("Service card", ((TextView) ((ViewGroup) shown).getChildAt(0)).getText().toString());
    }

    @Test
    public void suggestionCardPushesNothingOnUpdateAndClearsItsDataWhenTheLastIsRemoved() {
        ComponentName card = new ComponentName(app, OblaLinProvider.class);
        widgets.bindAppWidgetId(42, card);
        SuggestWidgetsModel.getInstance().getWidgetStates().put(42, new AieResponseState());

        // The launcher draws the suggestion card itself; the system's periodic update pushes no views.
        sendWidgetBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, card, 42);
        assertNull(widgets.getViewFor(42));
        assertEquals(1, SuggestWidgetsModel.getInstance().getWidgetStates().size());

        sendWidgetBroadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, card);
        assertNull(SuggestWidgetsModel.getInstance().widgetStates);
    }

    @Test
    public void suggestionCardAddedToTheHomeScreenShowsItsOblaLinView() throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, OblaLinProvider.class);
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        info.minWidth = 300;
        info.minHeight = 150;
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(true);
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10001);
        ActivityController<Launcher> started = AddWidgetTest.start();
        Launcher launcher = started.get();

        shadowOf(launcher.getLauncherAppWidgetManager().getAppWidgetHost()).setAppWidgetIdToAllocate(43);
        Robolectric.buildActivity(VivoAddWidgetActivity.class, new Intent().putExtra("packageName", "com.vivo.assistant")
                .putExtra("className", "com.vivo.assistant.Main").putExtra("widgetPackageName", info.provider.getPackageName())
                .putExtra("widgetClassName", info.provider.getClassName())).setup();
        Wait.until(() -> !AddWidgetTest.widgetViews(launcher).isEmpty());
        LauncherAppWidgetView card = AddWidgetTest.widgetViews(launcher).get(0);
        assertEquals(43, card.getAppWidgetId());
        assertTrue(card.getOblaLinView().isShown());

        // Job 34: the home screen that starts with the card on its page starts the VIPC bus and the card's refresh.
        started.pause().stop().destroy();
        Launcher again = AddWidgetTest.start().get();
        Wait.until(() -> SugWidgetRefreshControl.enabled);
        assertTrue(SugWidgetRefreshControl.enabled);
        Robolectric.setupContentProvider(VipcProvider.class, "com.evmerel.launcher2.vipc");
        Uri bus = Uri.parse("content://com.evmerel.launcher2.vipc/memory");
        Bundle entry = new Bundle();
        entry.putString("authority", "com.evmerel.launcher2.vipc");
        entry.putString("schema", "card");
        entry.putString("key", "suggest");
        entry.putByteArray("data", new byte[] {3, 4});
        assertTrue(app.getContentResolver().call(bus, "put", "memory", entry).getBoolean("result"));
        entry.remove("data");
        assertArrayEquals(new byte[] {3, 4}, app.getContentResolver().call(bus, "take", "memory", entry).getByteArray("data"));
        AddWidgetTest.widgetViews(again).get(0).getBindWidgetInfo().deleteItem(app); // removed again, so no card is left for the other tests
    }

    private void sendWidgetBroadcast(String action, ComponentName provider, int... ids) {
        Intent intent = new Intent(action).setComponent(provider);
        if (ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        }
        // The system delivers a widget broadcast to the one provider it names.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().equals(provider.getClassName())) {
                receiver.broadcastReceiver.onReceive(app, intent);
            }
        }
    }
}
