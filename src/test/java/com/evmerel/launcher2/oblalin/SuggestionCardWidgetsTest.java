package com.evmerel.launcher2.oblalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.copilot.AieResponseState;
import app.copilot.SuggestWidgetsModel;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.DesktopIconUpdater;
import app.suggest.widget.SugWidgetRefreshControl;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity;
import com.evmerel.launcher2.ui.widget.provider.MatchWidgetProvider;
import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.utils.ParcelHelp;
import com.vivo.vipc.producer.provider.VipcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system's widget broadcasts reach the service card and the suggestion card providers of the manifest;
 * with the suggestion card on the page, an app's VIPC put and take succeed and the card's refresh sends the
 * page's suggestion request, after the page is bound and after an app is added to it.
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

        // The home screen that starts with the card on its page starts the VIPC bus and the card's refresh,
        // which puts the page's suggestion request for the AI engine on the assistant app's bus ...
        started.pause().stop().destroy();
        // The bus names the assistant's provider with the user id, which a device's resolver strips and this host's keeps.
        Robolectric.setupContentProvider(AssistantBus.class, "0@com.vivo.assistant.vipc");
        ActivityController<Launcher> againStarted = AddWidgetTest.start();
        Launcher again = againStarted.get();
        Wait.until(() -> SugWidgetRefreshControl.enabled);
        assertTrue(SugWidgetRefreshControl.enabled);
        // ... whose data is the JSON of the request data, naming the page's apps ...
        Wait.until(() -> suggestRequestNames(0, "com.android.settings"));
        assertTrue(suggestRequestNames(0, "com.android.settings"));
        // ... and again once an app is added to the card's page, naming it too.
        int sent = AssistantBus.requests.size();
        Callers.installLauncherApp(new ComponentName("com.example.radio", "com.example.radio.Main"), 10002);
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.radio");
        Wait.until(() -> suggestRequestNames(sent, "com.example.radio"));
        assertTrue(suggestRequestNames(sent, "com.example.radio"));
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
        // With the icon titles turned off in the theme app, the card drawn at the next start has the wider padding of title-less cells.
        int titled = AddWidgetTest.widgetViews(again).get(0).getOblaLinView().getPaddingTop();
        PelsaLiaManager.getInstance().pelsaLiaCallback.onItemIconTitleChange(0, 1);
        Wait.until(DesktopIconUpdater.getTasks()::isEmpty);
        againStarted.pause().stop().destroy();
        Launcher untitled = AddWidgetTest.start().get();
        assertTrue(AddWidgetTest.widgetViews(untitled).get(0).getOblaLinView().getPaddingTop() > titled);
        PelsaLiaManager.getInstance().pelsaLiaCallback.onItemIconTitleChange(1, 0);
        Wait.until(DesktopIconUpdater.getTasks()::isEmpty);
        AddWidgetTest.widgetViews(untitled).get(0).getBindWidgetInfo().deleteItem(app); // removed again, so no card is left for the other tests
    }

    private static final String SUGGEST_REQUEST = "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST";

    /** Whether a suggestion request put on the bus from the given one on carries data naming the app. */
    private static boolean suggestRequestNames(int from, String app) {
        return AssistantBus.requests.subList(from, AssistantBus.requests.size()).stream()
                .anyMatch(r -> r.startsWith(SUGGEST_REQUEST + " {") && r.contains("\"" + app));
    }

    /** The assistant app's VIPC bus, which carries the launcher's requests on to the AI engine: the actions put on it, each with its data. */
    public static class AssistantBus extends ContentProvider {
        static final List<String> requests = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("put".equals(method)) {
                Bundle sent = ParcelHelp.getParcelable(Param.class, extras.getByteArray("data")).getBundle();
                sent.setClassLoader(RequestDTO.class.getClassLoader());
                RequestDTO<?> request = sent.getParcelable("data");
                requests.add(request.getAction() + " " + request.getData());
            }
            Bundle result = new Bundle();
            result.putBoolean("result", true);
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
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
