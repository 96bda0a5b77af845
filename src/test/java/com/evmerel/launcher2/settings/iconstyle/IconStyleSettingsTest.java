package com.evmerel.launcher2.settings.iconstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.quickstep.recents.settings.RecentSettingsTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.ThemeIconStyleFragment;
import com.evmerel.launcher2.settings.ThemeIconStyleSetting;
import com.evmerel.launcher2.settings.iconsize.LauncherSettingsIconSizePreference;
import com.evmerel.launcher2.settings.officialtheme.OfficialThemeSetting;
import com.evmerel.launcher2.theme.LauncherThemeServiceV2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.style.PelsaLiaManager;
import app.launcher.util.DesktopIconUpdater;
import app.suggest.widget.SugUiUpdateController;
import app.theme.ThemeUtils;
import app.util3.SpProxy;
import dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import iconstyle.IconStyleChangeTask;
import launcher.aidl.LauncherCallback;

/**
 * The icon settings: the icon style, theme and size screens show their controls and store what the user picks; the
 * home screen's icons are redrawn after a size or radius change, at the size chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconStyleSettingsTest {
    @Test
    public void iconScreensShowTheirControlsAndStoreTheChoices() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Wait.until(launcher::isLauncherReady);
        assertNotNull(LauncherSettingsTest.open(IconStyleDeformSetting.class).findPreference("pre_key_iconstyle_panel"));
        // On a known theme version the panel shows its system on/off radios, off as stored. A tap on "on", once the
        // panel shows its preview icons and the radio is scrolled into view, turns the system style on: the panel
        // brings in its simple colour list.
        long themeId = ThemeUtils.sThemeId;
        ThemeUtils.sThemeId = 21;
        PreferenceFragmentCompat deformSettings = LauncherSettingsTest.open(IconStyleDeformSetting.class);
        IconStylePanelPreference panel = deformSettings.findPreference("pre_key_iconstyle_panel");
        Wait.until(() -> !panel.mIconList.isEmpty());
        assertFalse("the panel shows its preview icons", panel.mIconList.isEmpty());
        assertTrue(panel.mOffRadio.isChecked());
        assertEquals(View.GONE, panel.mSimpleColorList.getVisibility());
        int[] xy = new int[2];
        panel.mOnRadio.getLocationInWindow(xy);
        deformSettings.getListView().scrollBy(0, xy[1] - deformSettings.getListView().getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        RecentSettingsTest.tap(deformSettings.requireActivity(), panel.mOnRadio);
        assertEquals(View.VISIBLE, panel.mSimpleColorList.getVisibility());
        ThemeUtils.sThemeId = themeId;
        assertNotNull(LauncherSettingsTest.open(OfficialThemeSetting.class).findPreference("pre_key_official_theme"));
        assertNotNull(Robolectric.buildActivity(LauncherSettingsIconSizePreference.class).setup().get()
                .findViewById(R.id.launcher_settings_icon_size_fragment));

        // Turning the deformed icon style off asks first; confirming stores it off.
        ThemeIconStyleFragment theme = (ThemeIconStyleFragment) LauncherSettingsTest.open(ThemeIconStyleSetting.class);
        CheckBoxPreference deform = theme.findPreference("pref_deform_icon_style");
        deform.performClick();
        ((VDialog) theme.showingDialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpProxy.isDeformIconStyle(true));

        // The radius range is measured on the system theme's icon mask, a rounded square on a device.
        ThemeUtils.sThemeRootPath = themeWithIconMask();
        // That theme is the phone's own, whose icons are cut by the outer masks at the chosen size: its
        // launcher/iconsize.xml says originostheme 1; this test's theme folder holds only the mask.
        ThemeUtils.sOriginOsTheme = 1;
        // The icon type screen opens from its action; releasing the size and radius bars stores each choice
        // and redraws the home screen's icons (the one in the folder among them) with no exception.
        Intent intent = new Intent("com.evmerel.launcher2.action.LAUNCHER_ICON_TYPE_ACTIVITY");
        LauncherSettingsIconTypePreference type = Robolectric.buildActivity(LauncherSettingsIconTypePreference.class, intent).setup().get();
        LauncherSettingsIconStyleFragment style = (LauncherSettingsIconStyleFragment)
                type.getFragmentManager().findFragmentById(R.id.launcher_settings_icon_style_fragment);
        ItemInfo2 inFolder = ((FolderInfo) find(launcher.findViewById(R.id.workspace), "Tools").getPresenter().getInfo()).getContents().get(0);
        ItemIcon settings = find(launcher.findViewById(R.id.workspace), "Settings");
        Wait.until(() -> inFolder.getItemIcon() != null);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int[] sizes = {2, 1};
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            int size = sizes[i];
            Drawable before = release(style.iconSizeSeekBar, size, inFolder);
            Wait.until(() -> Settings.Global.getInt(resolver, "current_desktop_iconsize", -1) == size);
            assertEquals(size, Settings.Global.getInt(resolver, "current_desktop_iconsize", -1));
            assertEquals(size, LauncherEnvironmentManager.getInstance().getCurrentIconSize());
            assertEquals(size, ThemeUtils.getIconSizeSetting()); // the size the redraw reads
            assertNotSame(before, inFolder.getItemIcon().getIcon());
            Wait.until(DesktopIconUpdater.getTasks()::isEmpty);
            shadowOf(Looper.getMainLooper()).idle();
            widths[i] = ((BitmapDrawable) settings.getIcon()).getBitmap().getWidth();
        }
        assertTrue(widths[0] > widths[1]); // the home screen's icon is drawn smaller at the smaller size
        assertTrue(style.radiusSeekBar.getMin() < style.radiusSeekBar.getMax());
        for (int radius : new int[]{style.radiusSeekBar.getMin(), style.radiusSeekBar.getMax()}) {
            Drawable before = release(style.radiusSeekBar, radius, inFolder);
            assertEquals(radius, IconStyleSettings.getInstance().getSavedRadius());
            assertNotSame(before, inFolder.getItemIcon().getIcon());
        }

        // With round icons saved the screen shows its round-icon switch, on. A tap turns it off, freeing the radius
        // bar and the reset; a second tap turns round icons on again: the bar locks at 0 and the reset turns off.
        IconStyleSettings.getInstance().saveRadius(IconStyleSettings.DEFAULT_RADIUS);
        LauncherSettingsIconTypePreference round = Robolectric.buildActivity(LauncherSettingsIconTypePreference.class, intent).setup().get();
        LauncherSettingsIconStyleFragment roundStyle = (LauncherSettingsIconStyleFragment)
                round.getFragmentManager().findFragmentById(R.id.launcher_settings_icon_style_fragment);
        for (boolean on : new boolean[] {false, true}) {
            int sent = radiusChanges();
            RecentSettingsTest.tap(round, round.findViewById(R.id.open_icon_switch));
            Wait.until(() -> radiusChanges() > sent); // the listener's last step
            assertEquals(on, IconStyleSettings.getInstance().isRoundIconEnabled());
            assertEquals(!on, roundStyle.radiusSeekBar.isEnabled());
            assertEquals(!on, round.findViewById(R.id.btn_reverse).isEnabled());
        }
        assertEquals(roundStyle.radiusSeekBar.getMin(), roundStyle.radiusSeekBar.getProgress()); // 0, held at the bar's lowest
    }

    /** A redraw of the hotseat's icons alone, without animation, ends: its task leaves and suggestions update again. */
    @Test
    public void aHotseatOnlyRedrawEnds() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(Wait.forLoadEnd(launcher));
        PelsaLiaManager.updateDesktopIcon(IconStyleChangeTask.TYPE_ICON_SIZE, 0, 2);
        CountDownLatch ran = new CountDownLatch(1);
        DesktopIconUpdater.getHandler().post(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertTrue(DesktopIconUpdater.getTasks().isEmpty());
        assertFalse(SugUiUpdateController.getInstance().isPaused());
    }

    /** The theme app registers its callback with the launcher's theme service and is told once the first screen is drawn. */
    @Test
    public void theThemeAppIsToldWhenTheFirstScreenIsDrawn() throws Exception {
        int[] told = {0};
        LauncherCallback.LauncherCallbackStub themeApp = new LauncherCallback.LauncherCallbackStub() {
            public IBinder asBinder() { return this; }
            public void notifyDone() { told[0]++; }
            // It lives in the theme app's process: the launcher holds a proxy and calls it by transactions.
            @Override public IInterface queryLocalInterface(String descriptor) { return null; }
        };
        IBinder service = Robolectric.buildService(LauncherThemeServiceV2.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.evmerel.theme.launcher.ILauncherAbility");
        data.writeStrongBinder(themeApp);
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0);
        reply.readException();
        assertEquals(1, reply.readInt());
        Start.installApps();
        assertTrue(Wait.forLoadEnd(Robolectric.buildActivity(Launcher.class).setup().get()));
        Wait.until(() -> told[0] > 0);
        assertEquals(1, told[0]);
    }

    /** How many icon radius changes the settings have broadcast. */
    private static int radiusChanges() {
        int n = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "vivo.intent.action.ICON_RADUIS_CHANGE".equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Moves the bar to the value and lets go, then waits for the item's icon to be redrawn; gives the old icon. */
    private static Drawable release(SeekBar bar, int value, ItemInfo2 item) throws InterruptedException {
        Drawable before = item.getItemIcon().getIcon();
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Wait.until(() -> item.getItemIcon().getIcon() != before);
        return before;
    }

    /** The icon under the view whose title is the label. */
    private static ItemIcon find(View v, String label) {
        if (v instanceof ItemIcon && label.contentEquals(((ItemIcon) v).getText())) {
            return (ItemIcon) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ItemIcon found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A theme folder whose launcher/icon_mask.png is a rounded square, as the device's theme has it. */
    private static String themeWithIconMask() throws Exception {
        File dir = Files.createTempDirectory("theme").toFile();
        new File(dir, "launcher").mkdirs();
        Bitmap mask = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        new Canvas(mask).drawRoundRect(0, 0, 192, 192, 48, 48, new Paint(Paint.ANTI_ALIAS_FLAG));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "launcher/icon_mask.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir.getPath() + "/";
    }
}
