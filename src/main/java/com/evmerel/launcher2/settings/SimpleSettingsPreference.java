package com.evmerel.launcher2.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import log2.Logger;

/**
 * The simple-mode settings screen (action SIMPLE_SETTINGS_ACTIVITY): it hosts
 * SimplePreferenceFragment, whose content preference switches between the classic and the
 * upgraded simple style, and shows the dialogs those preferences ask for.
 */
public class SimpleSettingsPreference extends BasePreferenceActivity {
    private static final String TAG = "Launcher.SimpleSettingsPreference";
    /** Confirms a switch between the classic and the upgraded simple style. */
    public static final int DIALOG_SWITCH_STYLE = 2;
    /** Offers to pin the simple-mode shortcut when it is not on the home screen. */
    public static final int DIALOG_ADD_SHORTCUT = 3;

    private SimplePreferenceFragment fragment;
    /** Main-thread handler the content preference posts its delayed view updates to. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Style state last reported by the content preference (see updateButtonState). */
    private int checkedItem = -1;
    private boolean doubleStyle;
    private boolean oldStyleExists;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fragment transaction needs a container view id, so the plain frame gets a generated
        // one.
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        // After a recreate, the fragment manager restores the fragment under TAG. Looking it up
        // first avoids adding a second copy.
        fragment = (SimplePreferenceFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SimplePreferenceFragment();
            // commitNow attaches the fragment before onCreate returns, so later calls can use its
            // fields.
            getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment, TAG).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first; only then is the launcher told that its configuration
        // changed.
        super.onBackPressed();
        if (Launcher.getInstance() != null && Launcher.getInstance().configListener() != null) {
            Launcher.getInstance().configListener().notifyConfigChanged(false);
        }
    }

    /** Shows the dialog of the given kind (DIALOG_SWITCH_STYLE or DIALOG_ADD_SHORTCUT). */
    public void showStyleDialog(int type) {
        // A dialog cannot be shown on a finishing or destroyed activity, so the request is
        // dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Logger.d(TAG, "showStyleDialog " + type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pref_simple_mode_title);
        if (type == DIALOG_SWITCH_STYLE) {
            // Captured when the dialog is built and read when OK is tapped. It is null without the
            // fragment, and OK then does nothing.
            final SimpleSettingsContentPreference contentPreference = fragment != null ? fragment.settingsContent : null;
            // The message describes the style being switched to: from the upgraded style (item 0)
            // that is the classic one, otherwise the upgraded one.
            builder.setMessage(doubleStyle && checkedItem == 0 && !oldStyleExists
                    ? R.string.pref_simple_old_style_summary : R.string.pref_simple_upgrade_style_summary);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The tapped style is the one not checked now: checked 1 (classic) moves to the
                // upgraded style, checked 0 (upgraded) moves to the classic one.
                if (contentPreference != null) {
                    contentPreference.changeUiState(contentPreference.mCheckedItem != 0);
                }
            });
        } else if (type == DIALOG_ADD_SHORTCUT) {
            builder.setMessage(R.string.vivo_simple_shortcut);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> requestSimpleShortcut());
        } else {
            // Unknown types show no dialog.
            return;
        }
        // Cancel leaves the style as it is.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** The handler bound to the main thread, for delayed updates of this screen's views. */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Called by the content preference whenever its style radios change: keeps the selected item
     * (0 upgraded, 1 classic), whether both styles are offered and whether the old launcher is still
     * installed, so the switch dialog names the right target style.
     */
    public void updateButtonState(int checkedItem, boolean isDoubleStyle, boolean upgradeStyle, boolean oldStyleExists) {
        Logger.d(TAG, "updateButtonState checked=" + checkedItem + " double=" + isDoubleStyle
                + " upgrade=" + upgradeStyle + " oldExists=" + oldStyleExists);
        this.checkedItem = checkedItem;
        this.doubleStyle = isDoubleStyle;
        this.oldStyleExists = oldStyleExists;
    }

    /** Asks the home screen to pin the shortcut that opens this screen. */
    private void requestSimpleShortcut() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        // Without pin support the request ends silently.
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            return;
        }
        // Without the fragment a fixed id is used. A pin request for an id that is already pinned
        // refers to that same shortcut.
        String shortcutId = fragment != null ? fragment.shortcutId : "launcher_simple_shortcut";
        // A shortcut intent must carry an action, or building the ShortcutInfo fails.
        Intent intent = new Intent(this, SimpleSettingsPreference.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfo info = new ShortcutInfo.Builder(this, shortcutId)
                .setShortLabel(getString(R.string.vivo_simple_shortcut))
                .setIcon(Icon.createWithResource(this, getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        // With no callback, nothing here learns whether the user accepted the pin.
        shortcutManager.requestPinShortcut(info, null);
    }
}
