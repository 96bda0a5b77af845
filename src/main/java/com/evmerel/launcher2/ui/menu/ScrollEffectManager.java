/*
 * Keeps the list of workspace page-scroll effects, remembers which one is chosen for each launcher
 * type through SpProxy, and applies a choice to EffectManager and the Workspace. loadItems builds
 * the items from parallel static arrays and sorts them by sortOrder. selectEffect either applies a
 * choice at once and starts a demo scroll with this object as its SplineScroller callback, or
 * parks the choice in pendingEffect or deferredEffect. onHalfway and onScrollEnd then finish a
 * parked choice. The fields selected, pendingEffect and deferredEffect are the state these calls
 * share.
 */
package com.evmerel.launcher2.ui.menu;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.Workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.grid.SplineScroller;
import app.util3.SpProxy;
import effect.EffectManager;

public class ScrollEffectManager implements SplineScroller.ScrollCallback {
    /**
     * Effect id by array position. Position i also indexes effectSortOrder, effectIconRes,
     * effectIconSelectedRes and the title resource array, so loadItems needs them in the same
     * order and at least as long as effectIconRes.
     */
    public static final int[] effectIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12};
    /**
     * Display position of the effect at the same index. After sorting, id 11 (order 1) comes
     * second and id 2 (order 11) comes last.
     */
    public static final int[] effectSortOrder = {0, 4, 11, 3, 10, 5, 8, 7, 6, 9, 1, 2};
    public static final int[] effectSortOrderExt = {0, 4, 11, 3, 10, 5, 8, 7, 6, 9, 12, 1, 2};
    public static final int[] effectIconRes = {
            R.drawable.effect_classic,
            R.drawable.effect_freedom,
            R.drawable.effect_puzzle,
            R.drawable.effect_carousel,
            R.drawable.effect_jenga,
            R.drawable.effect_cube,
            R.drawable.effect_slipper,
            R.drawable.effect_pokerdrop,
            R.drawable.effect_bounce,
            R.drawable.effect_bloom,
            R.drawable.effect_spring,
            R.drawable.effect_bouquet
    };
    public static final int[] effectIconSelectedRes = {
            R.drawable.effect_classic_selected,
            R.drawable.effect_freedom_selected,
            R.drawable.effect_puzzle_selected,
            R.drawable.effect_carousel_selected,
            R.drawable.effect_jenga_selected,
            R.drawable.effect_cube_selected,
            R.drawable.effect_slipper_selected,
            R.drawable.effect_pokerdrop_selected,
            R.drawable.effect_bounce_selected,
            R.drawable.effect_bloom_selected,
            R.drawable.effect_spring_selected,
            R.drawable.effect_bouquet_selected
    };

    public ArrayList<EffectItem> items = new ArrayList<EffectItem>();
    public EffectItem selected = null;
    public EffectItem pendingEffect = null;
    public EffectItem deferredEffect = null;
    /**
     * Orders items by ascending sortOrder for the Collections.sort call in loadItems.
     */
    public Comparator<EffectItem> itemComparator = new Comparator<EffectItem>() {
        @Override
        public int compare(EffectItem item1, EffectItem item2) {
            return item1.sortOrder > item2.sortOrder ? 1 : -1;
        }
    };

    public static class EffectItem implements Comparable<EffectItem> {
        public int effectId;
        public int iconRes;
        public int iconSelectedRes;
        public String title;
        public boolean selected;
        public int sortOrder;

        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int compareTo(EffectItem compareItem) {
            int compareSortOrder = compareItem.sortOrder;
            return this.sortOrder < compareSortOrder ? -1 : this.sortOrder > compareSortOrder ? 1 : 0;
        }
    }

    public ScrollEffectManager() {
        loadItems();
    }

    public ArrayList<EffectItem> getItems() {
        return items;
    }

    public void loadItems() {
        int defaultEffectId = 0;
        // The remembered id is read from a separate key for launcher type 0 than for any other
        // type, with 0 as the fallback.
        if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
            defaultEffectId = SpProxy.getLauncherScrollEffect(0);
        } else {
            defaultEffectId = SpProxy.getLauncherTwoScrollEffect(0);
        }

        // Only ids above effectIds.length are reset to 0. A stored id in range that matches no
        // entry, such as 10, leaves every item unselected.
        if (defaultEffectId > effectIds.length){
            defaultEffectId = 0;
        }

        String[] titles = LauncherApplication.getInstance().getResources().getStringArray(R.array.scroller_effect_title);

        // Clearing first lets loadItems run again without duplicating items.
        items.clear();
        int itemCount = effectIconRes.length;
        for (int i = 0; i < itemCount; i++) {

            int effectId = effectIds[i];
            int sortOrder = effectSortOrder[i];
            int iconNormalId = effectIconRes[i];
            int iconSelectedId = effectIconSelectedRes[i];
            String title = titles[i];

            if (effectId != -1 && iconNormalId != 0 && title != null) {
                EffectItem item = new EffectItem();
                item.effectId = effectId;
                item.iconRes = iconNormalId;
                item.iconSelectedRes = iconSelectedId;
                item.title = title;
                item.sortOrder = sortOrder;
                items.add(item);
                // Only the item whose id equals the stored one is marked and assigned to selected.
                if (effectId == defaultEffectId) {
                    item.setSelected(true);
                    selected = item;
                }
                else {
                    item.setSelected(false);
                }
            }
        }
        // Sorting after marking keeps selected valid, because it refers to the object and not to a
        // list position.
        Collections.sort(items, itemComparator);
    }

    /**
     * Sets the effect on EffectManager and the Workspace without storing it or starting a demo
     * scroll. Nothing happens when no Launcher instance exists.
     */
    public void applyEffect(EffectItem item) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) return;
        Workspace workSpace = launcher.getWorkspace();
        EffectManager.getInstance().setEffect(item.effectId);
        workSpace.setScrollEffect(item.effectId);
    }

    /**
     * There are three cases. With no demo scroll running, the choice is stored, applied and
     * demonstrated at once, and any parked choice is cleared. While a demo scroll runs but is not
     * active, the choice waits in pendingEffect for onHalfway. While it is active, the choice
     * waits in deferredEffect for onScrollEnd. A later call in the same case replaces the parked
     * item. The old selection is unmarked first, even when no Launcher exists and the method
     * returns early.
     */
    public void selectEffect(EffectItem item) {
        if (selected != null) {
            selected.setSelected(false);
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) return;

        Workspace workSpace = launcher.getWorkspace();

        if (!workSpace.isDemoScrolling()) {
            pendingEffect = null;
            deferredEffect = null;
            selected = item;

            if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                SpProxy.setLauncherScrollEffect(item.effectId);
            } else {
                SpProxy.setLauncherTwoScrollEffect(item.effectId);
            }

            EffectManager.getInstance().setEffect(item.effectId);
            workSpace.setScrollEffect(item.effectId);
            // Passing this registers onHalfway and onScrollEnd as the callbacks that finish any
            // choice made during the demo.
            workSpace.startDemoScroll(this);
        } else
        if (!workSpace.isDemoScrollActive()) {
            pendingEffect = item;
        }
        else {
            deferredEffect = item;
        }
    }

    @Override
    public void onScrollEnd() {
        // When the demo ends, a deferred choice is replayed through selectEffect after the page
        // transforms are reset, so it goes through the same three cases again. deferredEffect is
        // cleared before that call so the call can park a new one.
        pendingEffect = null;
        if (deferredEffect != null) {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                deferredEffect = null;
                return;
            }

            Workspace workSpace = launcher.getWorkspace();
            workSpace.resetAllPageTransforms();
            EffectItem item = deferredEffect;
            deferredEffect = null;

            selectEffect(item);
        }
    }

    @Override
    public void onHalfway() {
        // Reaching halfway drops any deferred choice and commits a pending one: it becomes
        // selected, is stored for the current launcher type and is set on EffectManager. The
        // Workspace effect is set only when a Launcher exists.
        deferredEffect = null;

        if (pendingEffect != null) {
            selected = pendingEffect;
            if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                SpProxy.setLauncherScrollEffect(selected.effectId);
            } else {
                SpProxy.setLauncherTwoScrollEffect(selected.effectId);
            }
            EffectManager.getInstance().setEffect(selected.effectId);
            Launcher launcher = Launcher.getInstance();

            if (launcher == null) {
                pendingEffect = null;
                return;
            }
            Workspace workSpace = launcher.getWorkspace();
            workSpace.setScrollEffect(selected.effectId);
            pendingEffect = null;
        }
    }
}
