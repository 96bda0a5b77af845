/*
 * Orders and caps the shortcut list for a popup and builds the runnable that loads it.
 * limitShortcuts sorts the list with SHORTCUT_ORDER and trims it to four entries, while letting up
 * to two dynamic shortcuts displace trailing ones. createShortcutRunnable only packs its arguments
 * into a CreateShortcutRunnable, which later calls limitShortcuts with a null package name.
 */
package com.evmerel.launcher2.popup;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.ui.PopupAnimRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.quadetix.GlobalDragView;

public class PopupPopulator {

    // Manifest shortcuts come first, the rest are ordered by rank
    private static final Comparator<ShortcutInfoCompat> SHORTCUT_ORDER = new Comparator<ShortcutInfoCompat>() {
        @Override
        public int compare(ShortcutInfoCompat lhs, ShortcutInfoCompat rhs) {
            if (lhs.isDeclaredInManifest() && !rhs.isDeclaredInManifest()) {
                return -1;
            }
            if (!lhs.isDeclaredInManifest() && rhs.isDeclaredInManifest()) {
                return 1;
            }
            // Within each group the order is ascending rank; equal ranks compare as 0, so
            // Collections.sort, being stable, keeps their incoming order.
            return Integer.compare(lhs.getRank(), rhs.getRank());
        }
    };

    // Drops the first match, sorts and keeps at most 4 entries; up to 2 dynamic shortcuts may replace trailing ones
    public static List<ShortcutInfoCompat> limitShortcuts(List<ShortcutInfoCompat> shortcuts, @Nullable String packageName) {
        // Only the first shortcut from that package is removed, and the list must be mutable for
        // the iterator's remove to work.
        if (packageName != null) {
            Iterator<ShortcutInfoCompat> it = shortcuts.iterator();
            while (it.hasNext()) {
                if (it.next().getPackage().equals(packageName)) {
                    it.remove();
                    break;
                }
            }
        }
        Collections.sort(shortcuts, SHORTCUT_ORDER);
        // Lists of four or fewer come back as the same sorted list object, not a new one.
        if (shortcuts.size() <= 4) {
            return shortcuts;
        }
        List<ShortcutInfoCompat> result = new ArrayList<>(4);
        int passthroughCount = 0;
        int size = shortcuts.size();
        for (int i = 0; i < size; i++) {
            ShortcutInfoCompat shortcut = shortcuts.get(i);
            int currentSize = result.size();
            if (currentSize < 4) {
                result.add(shortcut);
                if (shortcut.isDynamic()) {
                    passthroughCount++;
                }
            } else if (shortcut.isDynamic() && passthroughCount < 2) {
                passthroughCount++;
                result.remove(currentSize - passthroughCount);
                result.add(shortcut);
            }
        }
        return result;
    }

    public static Runnable createShortcutRunnable(ItemInfo2 itemInfo2, Handler handler,
                                                  PopupContainerWithArrow popupContainerWithArrow, GlobalDragView globalDragView, boolean runPopAnim,
                                                  PopupAnimRunnable popAnimRunnable) {
        // Nothing runs until the caller executes or posts the returned runnable.
        return new CreateShortcutRunnable(runPopAnim, popAnimRunnable, itemInfo2, handler,
                popupContainerWithArrow, globalDragView);
    }

}
