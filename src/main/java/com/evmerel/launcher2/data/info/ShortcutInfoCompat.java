/*
 * Wraps a platform ShortcutInfo and forwards queries to it. On top of that it adds a display title
 * with fallbacks, a check for one launcher category, and the intent used to launch the shortcut
 * from the launcher. Nothing is copied: each forwarding method reads the wrapped object at call
 * time, so it must not be null when those methods run.
 */
package com.evmerel.launcher2.data.info;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;

import java.util.Set;

/**
 * 应用中的桌面快捷方式信息，比如微信扫一扫等
 */
@TargetApi(Build.VERSION_CODES.N)
public class ShortcutInfoCompat  {
    public ShortcutInfo shortcutInfo;

    /**
     * Stores the reference as given, with no null check, so a null ShortcutInfo fails only on
     * first use.
     */
    public ShortcutInfoCompat(ShortcutInfo si) {
        shortcutInfo = si;
    }

    /**
     * @see ShortcutInfo#isDeclaredInManifest
     */
    public boolean isDeclaredInManifest() {
        return shortcutInfo.isDeclaredInManifest();
    }

    /**
     * @see ShortcutInfo#isDynamic
     */
    public boolean isDynamic() {
        return shortcutInfo.isDynamic();
    }

    /**
     * @see ShortcutInfo#getUserHandle
     */
    public UserHandle getUserHandle() {
        return shortcutInfo.getUserHandle();
    }

    /**
     * @see ShortcutInfo#getId
     */
    public String getId() {
        return shortcutInfo.getId();
    }

    /**
     * @see ShortcutInfo#getPackage
     */
    public String getPackage() {
        return shortcutInfo.getPackage();
    }

    /**
     * @see ShortcutInfo#getActivity
     */
    public ComponentName getActivity() {
        return shortcutInfo.getActivity();
    }

    /**
     * @see ShortcutInfo#getShortLabel
     */
    public CharSequence getShortLabel() {
        return shortcutInfo.getShortLabel();
    }

    /**
     * @see ShortcutInfo#getLongLabel
     */
    public CharSequence getLongLabel() {
        return shortcutInfo.getLongLabel();
    }

    /**
     * The name to show for the shortcut: the long label, else the short label, else the id, the
     * one name every shortcut has.
     */
    public CharSequence getTitle() {
        // Blank labels count as missing: a long label of "  " falls through to the short label,
        // and if that is null or blank too, the id is returned.
        CharSequence label = shortcutInfo.getLongLabel();
        if (label == null || label.toString().trim().isEmpty()) {
            label = shortcutInfo.getShortLabel();
        }
        if (label == null || label.toString().trim().isEmpty()) {
            label = shortcutInfo.getId();
        }
        return label;
    }

    /**
     * @see ShortcutInfo#getRank
     */
    public int getRank() {
        return shortcutInfo.getRank();
    }

    /**
     * @see ShortcutInfo#isEnabled()
     */
    public boolean isEnabled() {
        return shortcutInfo.isEnabled();
    }

    /**
     * @see ShortcutInfo#getDisabledMessage()
     */
    public CharSequence getDisabledMessage() {
        return shortcutInfo.getDisabledMessage();
    }


    public boolean hasLauncherCategory() {
        Set<String> categories = shortcutInfo.getCategories();
        // True only when the shortcut declares this exact category string; a shortcut with no
        // categories returns false.
        return (categories != null && categories.contains("vivo.shortcut.component.LAUNCHER"));
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Intent createDeepShortcutIntent() {
        // Builds a MAIN intent with a custom deep-shortcut category, aimed at the shortcut's
        // activity and package, with the shortcut id under the "shortcut_id" extra that
        // ShortcutItemInfo reads back. NEW_TASK is needed to start an activity from outside an
        // activity context, and RESET_TASK_IF_NEEDED is set alongside it.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory("com.evmerel.launcher2.DEEP_SHORTCUT")
                .setComponent(getActivity())
                .setPackage(getPackage())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", getId());
    }

    public ShortcutInfo getShortcutInfo() {
        return shortcutInfo;
    }

    @Override
    public String toString() {
        return shortcutInfo.toString();
    }

}
