/*
 * Static helpers that pick toolbar dimension resource IDs, gravity values and title typefaces from
 * a ROM version number and a toolbar level, plus lookups that walk a VToolbar's child views. The
 * sizing and style methods hold no state and only branch on version thresholds, returning resource
 * IDs that the caller must resolve. The typeface and text-size helpers also read the running ROM
 * version from VRomVersionUtils themselves. findMenuItemView relies on findActionMenuView, which
 * descends two levels: first to a VToolbarInternal child, then to a VActionMenuViewInternal child
 * inside it.
 */
package app.toolbar.icon;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.VActionMenuItemViewInternal;
import androidx.appcompat.widget.VActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;

@SuppressLint("RestrictedApi")
public class ToolbarViewHelper {

    /**
     * After the default node info is filled, the click action is removed and the node is marked
     * non-clickable, so accessibility services neither announce nor offer a click on this view; a
     * null view is ignored.
     */
    public static void disableAccessibilityClick(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The super call must run first, since it populates the default actions that the
                // next two lines then strip.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }

    /**
     * Thresholds are checked from the highest down, so the first match wins; for example 11.5 with
     * level 1 gives the level-first rom11 height, with any other level the level-second one, and
     * versions below 9 keep the rom4_5 default.
     */
    @DimenRes
    public static int getDefaultHeight(float currentVersion ,int level) {
        int defaultHeightId = R.dimen.torviria_vtoolbar_default_height_rom4_5;
        if (currentVersion >= 13.0f) {
            defaultHeightId = R.dimen.torviria_vtoolbar_default_height_rom13_5;
        } else if (currentVersion >= 12.0f) {
            defaultHeightId = R.dimen.torviria_vtoolbar_default_height_rom12;
        } else if (currentVersion >= 11.0f) {
            defaultHeightId = 1 == level ? R.dimen.torviria_vtoolbar_default_height_level_first_rom11_0 : R.dimen.torviria_vtoolbar_default_height_level_second_rom11_0;
        } else if (currentVersion >= 9.0f) {
            defaultHeightId = R.dimen.torviria_vtoolbar_default_height_rom9;
        }
        return defaultHeightId;
    }

    /**
     * For level 1, only versions in the range 13.0 to 13.5 give true; for other levels, that range
     * or any version of 14 and above gives true. For example 13.8 is false for every level, and
     * 14.0 is true only when level isn't 1.
     */
    public static boolean isLevelTwoStyle(float currentVersion ,int level) {
        boolean isLevelTwoStyle;
        if (level == 1) {
            isLevelTwoStyle = (currentVersion < 14.0f) && (currentVersion <= 13.5f && currentVersion >= 13.0f);
        } else {
            isLevelTwoStyle = (currentVersion >= 14.0f) || (currentVersion <= 13.5f && currentVersion >= 13.0f);
        }
        return isLevelTwoStyle;
    }

    /**
     * Level 1 is compact only at versions up to 4.5. Other levels need no subtitle and a version
     * below 14, and then reduce to versions below 11 or from 13 up to below 14; for example 12.0
     * without a subtitle gives false, 13.8 gives true, and any subtitle gives false.
     */
    public static boolean isCompactLayout(float currentVersion, int level, boolean hasSubTitle) {
            return level == 1 ?
            !(currentVersion > 4.5f)
            : (!hasSubTitle && !(currentVersion >= 14.0f)
                    && (((currentVersion <= 13.5f) && (currentVersion >= 13.0f))
                    || !(11.0 <= currentVersion) || !(currentVersion < 13.0f)));
    }

    /**
     * Versions of 11 and above, and those from 2.6 to below 3.0, get 48; versions from 3.0 to
     * below 11, and those below 2.6, get 54.
     */
    public static int getTitleGravity(float currentVersion) {
        int gravity;
        if (currentVersion >= 11.0f) {
            gravity = 48;
        } else if (currentVersion >= 3.0) {
            gravity = 54;
        } else if (currentVersion >= 2.6) {
            gravity = 48;
        } else {
            gravity = 54;
        }
        return gravity;
    }

    /**
     * Only 14 separates the two offsets; every lower version, including ones below 13, gets the
     * rom13_5 resource.
     */
    public static int getFirstTitleOffset(float currentVersion) {
        int titleOffsetId;
        if (currentVersion >= 14.0f) {
            titleOffsetId = R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom14_0;
        } else {
            titleOffsetId = R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom13_5;
        }
        return titleOffsetId;
    }

    /**
     * Returns the same resource for every version; the argument is not read.
     */
    public static int getSecondTitleOffset(float currentVersion) {
        return R.dimen.torviria_vtoolbar_second_title_and_subtitle_offset_rom13_5;
    }

    /**
     * If the default font check fails, plain bold is used whatever the version. Otherwise the
     * version is re-read from VRomVersionUtils, replacing the passed value: 14 and above gets text
     * weight 70, 13 to below 14 gets the typeface from getHanYiLiLiang, and anything older gets
     * bold.
     */
    public static void applyTitleTypeface(TextView textView, float curRomVersion) {
        if (!VTextWeightUtils.verifyDefaultFont()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        curRomVersion = VRomVersionUtils.getCurrentRomVersion();
        if (curRomVersion >= 14.0f) {
            VTextWeightUtils.setTextWeightRom14(textView, 70);
        } else if (curRomVersion >= 13.0f) {
            Typeface tf = VTextWeightUtils.getHanYiLiLiang(textView.getContext());
            // getHanYiLiLiang may return null, in which case plain bold is used instead.
            textView.setTypeface(tf == null ? Typeface.DEFAULT_BOLD : tf);
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Decides from the current ROM version in VRomVersionUtils, not from the argument: 14 and
     * above selects the rom14_0 size, and anything else selects rom13_5.
     */
    public static int getFirstTitleTextSize(float curRomVersion) {
        int sizeId;
        if(VRomVersionUtils.getCurrentRomVersion() >= 14) {
            sizeId = R.dimen.torviria_vtoolbar_first_title_text_size_rom14_0;
        } else {
            sizeId = R.dimen.torviria_vtoolbar_first_title_text_size_rom13_5;
        }
        return sizeId;
    }

    /**
     * Also reads the current version itself rather than using romVersion. Land style and normal
     * style have the same shape: at 14 and above, isTitleLatest picks the with-subtitle variant,
     * and below 14 a single rom13_5 size is used. For example, not land style, version 14 and
     * isTitleLatest true give second_title_text_size_with_subtitle_rom14_0.
     */
    public static int getSecondTitleTextSize(float romVersion,boolean isTitleLatest, boolean isLandStyle) {
        float curRomVersion = VRomVersionUtils.getCurrentRomVersion();
        int secondTitleTextSizeResId;
        if (isLandStyle) {
            if (curRomVersion >= 14.0f) {
                secondTitleTextSizeResId = isTitleLatest ? R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_with_subtitle_rom14_0 : R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom14_0;
            } else {
                secondTitleTextSizeResId = R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom13_5;
            }
        } else if (curRomVersion >= 14.0f) {
            secondTitleTextSizeResId = isTitleLatest ? R.dimen.torviria_vtoolbar_second_title_text_size_with_subtitle_rom14_0 : R.dimen.torviria_vtoolbar_second_title_text_size_rom14_0;
        } else {
            secondTitleTextSizeResId = R.dimen.torviria_vtoolbar_second_title_text_size_rom13_5;
        }
        return secondTitleTextSizeResId;
    }

    /**
     * Only isLandStyle affects the result; the version argument is not read.
     */
    public static int getSubtitleTextSize(float curRomVersion, boolean isLandStyle) {
        int subtitleTextSize;
        if (isLandStyle) {
            subtitleTextSize = R.dimen.torviria_vtoolbar_landstyle_second_subtitle_textSize_rom13_5;
        } else {
            subtitleTextSize = R.dimen.torviria_vtoolbar_subtitle_text_size_rom13_5;
        }
        return subtitleTextSize;
    }

    /**
     * First scans the action menu view's direct children and takes the first
     * VActionMenuItemViewInternal whose item ID matches. If none matches, it falls back to the
     * menu's items and returns the first matching item's action view, which may itself be null. It
     * returns null when no action menu view is found.
     */
    @Nullable
    public static View findMenuItemView(@NonNull VToolbar toolbar, @IdRes int menuItemId) {
        VActionMenuViewInternal actionMenuView = findActionMenuView(toolbar);
        if (actionMenuView == null) {
            return null;
        }
        VActionMenuItemViewInternal targetView = null;
        for (int i = 0; i < actionMenuView.getChildCount(); i++) {
            View child = actionMenuView.getChildAt(i);
            if (child instanceof VActionMenuItemViewInternal) {
                VActionMenuItemViewInternal menuItem = (VActionMenuItemViewInternal) child;
                if (menuItem.getItemData().getItemId() == menuItemId) {
                    targetView = menuItem;
                    break;
                }
            }
        }
        if (targetView == null) {
            Menu menu = actionMenuView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == menuItemId) {
                    return item.getActionView();
                }
            }
        }
        return targetView;
    }

    /**
     * At each of the two levels only direct children are checked and the first match is taken, so
     * a menu view nested any deeper is not found.
     */
    @Nullable
    public static VActionMenuViewInternal findActionMenuView(@NonNull VToolbar toolbar) {
        VToolbarInternal internal = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof VToolbarInternal) {
                internal = (VToolbarInternal) child;
                break;
            }
        }
        if (internal == null) {
            return null;
        }
        for (int i = 0; i < internal.getChildCount(); i++) {
            View child = internal.getChildAt(i);
            if (child instanceof VActionMenuViewInternal) {
                return (VActionMenuViewInternal) child;
            }
        }
        return null;
    }
}
