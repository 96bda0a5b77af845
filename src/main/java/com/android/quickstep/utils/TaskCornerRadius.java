/*
 * Resolves a corner radius in pixels for recents UI elements from the system fillet level reported
 * by ThemeIconManagerWrapper. get reads the current level on each call. It falls back to the small
 * default dimension when the level is -1 or the style is unknown, and otherwise picks one of four
 * level-specific dimensions for the requested style. Resolved values are cached in static
 * per-style arrays indexed by level and shared by all callers and contexts, so a later context
 * with different resources still receives the first value loaded.
 */
package com.android.quickstep.utils;

import android.content.Context;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;

public class TaskCornerRadius {
    private static final String TAG = "TaskCornerRadius";
    /**
     * Style constants passed as radiusStyle to get; DEFAULT (0) and any value other than 1 to 4
     * take the default branch.
     */
    public static final int DEFAULT = 0;
    public static final int THUMBNAIL_VIEW = 1;
    public static final int BOTTOM_ACTION_VIEW = 2;
    public static final int LAND_BOTTOM_ACTION_VIEW = 3;
    public static final int TASK_MENU_VIEW = 4;

    /**
     * Lazily loaded small radius, where 0 means not loaded yet, so a dimension that itself
     * resolves to 0 is read again on every call.
     */
    private static float sDefaultRadius;
    /**
     * Slot count for the per-style caches, one slot per fillet level 0 to 3; get uses the level
     * directly as the index, so the level is expected to be -1 or 0 to 3.
     */
    private static int sRadiusStylesNum = 4;
    /**
     * Each array caches one style's radius per level, and an entry of 0 means that level has not
     * been loaded yet.
     */
    private static float[] sThumbnailRadius = new float[sRadiusStylesNum];
    private static float[] sBottomActionRadius = new float[sRadiusStylesNum];
    private static float[] sLandBottomActionRadius = new float[sRadiusStylesNum];
    private static float[] sTaskMenuRadius = new float[sRadiusStylesNum];

    /**
     * Loads task_corner_radius_small on first use and returns the cached value afterwards.
     */
    private static float getDefaultRadius(Context context) {
        if (sDefaultRadius == 0) {
            sDefaultRadius = context.getResources().getDimension(
                    R.dimen.task_corner_radius_small);
        }
        return sDefaultRadius;
    }

    public static float get(Context context, int radiusStyle) {
        // Because the level is read on every call, a fillet change stored by the wrapper takes
        // effect on the next lookup; for example, level 2 with THUMBNAIL_VIEW loads
        // task_corner_radius_level_three once and then returns it from sThumbnailRadius[2].
        int level = ThemeIconManagerWrapper.getInstance(context).getFilletLevel();
        LogUtils.i(TAG, "level: " + level);
        // A level of -1 means no fillet, so every style shares the small default radius.
        if (level == -1) {
            return getDefaultRadius(context);
        } else {
            switch (radiusStyle) {
                case THUMBNAIL_VIEW:
                    if (sThumbnailRadius[level] == 0) {
                        if (level == 0) {
                            sThumbnailRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_corner_radius_level_one);
                        } else if (level == 1) {
                            sThumbnailRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_corner_radius_level_two);
                        } else if (level == 2) {
                            sThumbnailRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_corner_radius_level_three);
                        } else if (level == 3) {
                            sThumbnailRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_corner_radius_level_four);
                        }
                    }
                    return sThumbnailRadius[level];
                case BOTTOM_ACTION_VIEW:
                    if (sBottomActionRadius[level] == 0) {
                        if (level == 0) {
                            sBottomActionRadius[level] = context.getResources().getDimension(
                                    R.dimen.bottom_action_radius_level_one);
                        } else if (level == 1) {
                            sBottomActionRadius[level] = context.getResources().getDimension(
                                    R.dimen.bottom_action_radius_level_two);
                        } else if (level == 2) {
                            sBottomActionRadius[level] = context.getResources().getDimension(
                                    R.dimen.bottom_action_radius_level_three);
                        } else if (level == 3) {
                            sBottomActionRadius[level] = context.getResources().getDimension(
                                    R.dimen.bottom_action_radius_level_four);
                        }
                    }
                    return sBottomActionRadius[level];
                case LAND_BOTTOM_ACTION_VIEW:
                    // This branch has no zero check, so the landscape dimension is read and stored
                    // again on every call.
                    if (level == 0) {
                        sLandBottomActionRadius[level] = context.getResources().getDimension(
                                R.dimen.land_bottom_action_radius_level_one);
                    } else if (level == 1) {
                        sLandBottomActionRadius[level] = context.getResources().getDimension(
                                R.dimen.land_bottom_action_radius_level_two);
                    } else if (level == 2) {
                        sLandBottomActionRadius[level] = context.getResources().getDimension(
                                R.dimen.land_bottom_action_radius_level_three);
                    } else if (level == 3) {
                        sLandBottomActionRadius[level] = context.getResources().getDimension(
                                R.dimen.land_bottom_action_radius_level_four);
                    }
                    return sLandBottomActionRadius[level];
                case TASK_MENU_VIEW:
                    if (sTaskMenuRadius[level] == 0) {
                        if (level == 0) {
                            sTaskMenuRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_menu_radius_level_one);
                        } else if (level == 1) {
                            sTaskMenuRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_menu_radius_level_two);
                        } else if (level == 2) {
                            sTaskMenuRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_menu_radius_level_three);
                        } else if (level == 3) {
                            sTaskMenuRadius[level] = context.getResources().getDimension(
                                    R.dimen.task_menu_radius_level_four);
                        }
                    }
                    return sTaskMenuRadius[level];
                // DEFAULT and unknown style values fall back to the small radius even when a
                // fillet level is set.
                default:
                    return getDefaultRadius(context);
            }
        }
    }
}
