package com.evmerel.launcher2.changed.shortcutchanged;

import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

import java.util.List;

/**
 * LauncherApps as a device answers a home screen that asks for an app's pinned shortcuts: Robolectric answers only
 * queries for dynamic and pinned shortcuts together (and throws for pinned ones alone), so this asks it that way.
 */
@Implements(LauncherApps.class)
public class ShadowPinnedShortcutQuery extends ShadowLauncherApps {
    @Override
    @Implementation
    protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
        // Replaces whatever flags the caller set, so even a query for pinned shortcuts alone
        // returns dynamic ones as well.
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        return super.getShortcuts(query, user);
    }
}
