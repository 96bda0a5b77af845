/*
 * Keeps one shared set of icon-title metrics for the launcher: a scale index, a font scale factor,
 * a title text size and the padding between icon and title. updateIconTitleData reads the
 * launcher's current scale and maps it to an index with sScaleThreshHolds. It then picks a font
 * factor from one of the scale tables by layout type and series, and recomputes the text size and
 * padding from that. The getters return cached values, so they stay at -1 until an update method
 * has run; the lazy padding is the exception and is computed on its first request. The three
 * compute methods read the same dimension resources but branch differently on layout type, icon
 * size from PelsaLiaManager, and mScaleIndex.
 */
package com.evmerel.launcher2.ui;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;
import app.util3.LauncherUtilities;

public class IconTitleManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    public static volatile IconTitleManager sInstance = null;
    /**
     * Each scale table has seven entries and is indexed by mScaleIndex (0 to 6), matching
     * sScaleThreshHolds; a shorter table would throw for high indexes. Note that 1.0 sits at index
     * 2 here but at index 1 in sWideScales and sMediumScales.
     */
    public static final float[] sDefaultScales = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.38f, 1.5f};
    public static final float[] sCompactScales = {0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f};
    public static final float[] sWideScales = {0.9f, 1.0f, 1.12f, 1.22f, 1.32f, 1.42f, 1.5f};
    public static final float[] sMediumScales = {0.9f, 1.0f, 1.08f, 1.16f, 1.24f, 1.32f, 1.4f};
    public static final float[] sLargeScales = {0.9f, 1.0f, 1.14f, 1.3f, 1.5f, 1.72f, 1.85f};
    /**
     * Upper bound for each scale index. updateIconTitleData takes the first index whose bound plus
     * 0.001 is above the current scale. For example, a scale of 1.1 fails 0.801, 0.901 and 1.001
     * and passes 1.121, giving index 3. A scale above 1.881 matches no entry and leaves the
     * previous index in place.
     */
    public static final float[] sScaleThreshHolds =
            {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};

    /**
     * -1 marks padding not computed yet; it is set only by updateIconTitlePadding.
     */
    public int mIconTitlePadding = -1;
    /**
     * Padding for the layout type returned by getLauncherIndexLimit rather than the current one;
     * it is filled on the first getLazyIconTitlePadding call.
     */
    public int mLazyIconTitlePadding = -1;
    public float mTitleTextSize = -1.0f;
    public float mIconScale = -1.0f;
    public int mScaleIndex = 2; // default scale is 1.0, index = 2
    /**
     * Multiplier for title text; stays 1.0 until updateIconTitleData picks a table entry.
     */
    public float mFontScaleValue = 1.0f;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static IconTitleManager getInstance() {
        if (sInstance == null) {
            synchronized (IconTitleManager.class) {
                if (sInstance == null) {
                    sInstance = new IconTitleManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * dimension is sensitive to screen adaptive to series Y.
     */
    public float scaleDimension(int dimension) {
        // Uses the wide table on series Y and the default table otherwise. For example, 100 at
        // index 4 gives 132.0 on series Y and 125.0 elsewhere.
        float result = dimension;
        if (LauncherUtilities.isSeriesY()) {
            result *= sWideScales[mScaleIndex];
        } else {
            result *= sDefaultScales[mScaleIndex];
        }

        return result;
    }

    /**
     * Layout type 6 scales by sDefaultScales even though mFontScaleValue for that type comes from
     * sLargeScales. For example, at index 5 a size of 10 gives 13.8 rather than 17.2. Other types
     * use the cached mFontScaleValue.
     */
    public float scaleFontSize(int fontSize) {
        float result = fontSize;

        if (LayoutMetrics.currentLayoutType() == 6) {
            result *= sDefaultScales[mScaleIndex];
        } else {
            result *= mFontScaleValue;
        }

        return result;
    }

    public int getIconTitlePadding() {
        return mIconTitlePadding;
    }

    public int getLazyIconTitlePadding() {
        // First access computes the value; later calls return the cached pixels until
        // updateLazyIconTitlePadding runs again.
        if (mLazyIconTitlePadding == -1) {
            updateLazyIconTitlePadding();
        }

        return mLazyIconTitlePadding;
    }

    /**
     * Reads the layout type and icon size on every call and returns a pixel value from dimension
     * resources. Type 6 uses getDimensionPixelSize, which rounds and keeps a non-zero size at
     * least 1 px; the others use getDimensionPixelOffset, which truncates. Example trace: type 4,
     * icon size 1, index 6 gives h_content_spacing_v.
     */
    public final int computeIconTitlePaddingCurrent() {
        int tmplt = LayoutMetrics.currentLayoutType();
        int result;
        int iconSize = PelsaLiaManager.getInstance().getIconSize();
        if (tmplt == 6) {
            result = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.icon_title_padding);
        } else if (tmplt == 4) {
            if (iconSize == 0) {
                result = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(
                        R.dimen.i_content_spacing_v);
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                }
            } else {
                int index = mScaleIndex;
                if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.j_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                }
            }
        } else if (tmplt == 5) {
            if (iconSize == 2) {
                int index = mScaleIndex;
                if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else {
                if (iconSize == 1 && mScaleIndex == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            }
        } else {
            if (iconSize == 0) {
                if (mScaleIndex == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else {
                int index = mScaleIndex;
                if (index == 4) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            }
        }
        return result;
    }

    /**
     * Takes the layout type as a parameter and has no branch for type 5, which falls into the
     * final branch. In type 4 it differs from computeIconTitlePaddingCurrent in two ways: icon
     * size 0 depends on the index, and icon size 2 starts from g spacing. It is called with the
     * current type on 1080x2520 screens and with getLauncherIndexLimit() for the lazy padding.
     */
    public final int computeIconTitlePaddingForType(int tmplt) {
        int result;
        int iconSize = PelsaLiaManager.getInstance().getIconSize();
        if (tmplt == 6) {
            result = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.icon_title_padding);
        } else if (tmplt == 4) {
            if (iconSize == 0) {
                if (mScaleIndex == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                }
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                }
            } else {
                // Example: type 4, icon size 2, index 4 gives i_content_spacing_v, index 5 gives h
                // and index 6 gives j; indexes 0 to 3 keep g.
                int index = mScaleIndex;
                if (index == 4) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.j_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                }
            }
        } else {
            // In the final branch, icon size 0 always gets f spacing here, whatever the index.
            if (iconSize == 0) {
                result = LauncherApplication.getInstance().getResources().
                        getDimensionPixelOffset(R.dimen.f_content_spacing_v);
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else {
                int index = mScaleIndex;
                if (index == 4) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            }
        }

        return result;
    }

    public float getTitleTextSize() {
        return mTitleTextSize;
    }

    /**
     * get padding between icon and title
     */
    public final int computeIconTitlePaddingLegacy() {
        // Used on series Y. It differs from computeIconTitlePaddingCurrent at index 4 for the
        // largest icon sizes: in type 4 it gives h instead of i, and in type 5 with icon size 2 it
        // gives g instead of f. In the final branch, only icon size 2 follows the full ladder, and
        // icon size 0 (or any unlisted size) always gets f.
        int result;

        int tmplt = LayoutMetrics.currentLayoutType();

        int iconSize = PelsaLiaManager.getInstance().getIconSize();

        if (tmplt == 6) {
            result = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.icon_title_padding);
        } else if (tmplt == 4) {
            if (iconSize == 0) {
                result = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(
                        R.dimen.i_content_spacing_v);
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                }
            } else {
                int index = mScaleIndex;
                if (index == 4 || index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.h_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.j_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                }
            }
        } else if (tmplt == 5) {
            if (iconSize == 2) {
                int index = mScaleIndex;
                if (index == 4
                        || index == 5) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else if (index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else {
                if (iconSize == 1 && mScaleIndex == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            }
        } else {
            if (iconSize == 2) {
                int index = mScaleIndex;
                if (index == 4) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.i_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else if (iconSize == 1) {
                int index = mScaleIndex;
                if (index == 5 || index == 6) {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.g_content_spacing_v);
                } else {
                    result = LauncherApplication.getInstance().getResources().
                            getDimensionPixelOffset(R.dimen.f_content_spacing_v);
                }
            } else {
                result = LauncherApplication.getInstance().getResources().
                        getDimensionPixelOffset(R.dimen.f_content_spacing_v);
            }
        }

        return result;
    }

    public void updateIconTitleData() {
        // Nothing is updated until a Launcher instance exists, so the cached values keep their
        // previous or -1 state.
        if (Launcher.getInstance() != null) {
            float scale = Launcher.getInstance().getCurrentScale();

            for (int i = 0; i < sScaleThreshHolds.length; i++) {
                // The 0.001 margin lets a float scale that is meant to equal a threshold, such as
                // 1.12 stored slightly high, still select that threshold's index.
                if (scale < sScaleThreshHolds[i] + 0.001f) {
                    mScaleIndex = i;
                    break;
                }
            }

            // Layout type 6 uses the large table on any series. Otherwise series Y picks medium
            // (type 4) or wide, and other devices pick compact (type 4) or default. For example,
            // index 6 gives 1.85, 1.4, 1.5, 1.4 or 1.5.
            if (LayoutMetrics.currentLayoutType() == 6) {
                mFontScaleValue = sLargeScales[mScaleIndex];
            } else if (LauncherUtilities.isSeriesY()) {
                if (LayoutMetrics.currentLayoutType() == 4) {
                    mFontScaleValue = sMediumScales[mScaleIndex];
                } else {
                    mFontScaleValue = sWideScales[mScaleIndex];
                }
            } else {
                if (LayoutMetrics.currentLayoutType() == 4) {
                    mFontScaleValue = sCompactScales[mScaleIndex];
                } else {
                    mFontScaleValue = sDefaultScales[mScaleIndex];
                }
            }

            // Must run after mScaleIndex and mFontScaleValue are set, since the text size
            // multiplies by the factor and every padding branch reads the index.
            updateTitleTextSize();
            updateIconTitlePadding();

            Logger.d("LauncherIconTitleManager", "updateIconTitleData mFontScaleValue: " +
                    mFontScaleValue + ", mIconTitlePadding:" + mIconTitlePadding +
                    ", mTitleTextSize:" + mTitleTextSize);
        }
    }

    /**
     * 1080x2520 screens take the type-parameter variant; other screens choose the legacy table on
     * series Y and the current one elsewhere.
     */
    public final void updateIconTitlePadding() {

        if (ScreenScaler.getInstance().isScreen1080x2520()) {
            mIconTitlePadding = computeIconTitlePaddingForType(
                    LayoutMetrics.currentLayoutType());
        } else {
            mIconTitlePadding = LauncherUtilities.isSeriesY() ? computeIconTitlePaddingLegacy() :
                    computeIconTitlePaddingCurrent();
        }
    }

    public final void updateLazyIconTitlePadding() {
        mLazyIconTitlePadding = computeIconTitlePaddingForType(
                LauncherUtilities.getLauncherIndexLimit());
    }

    /**
     * Uses a medium base size for layout type 4 and the regular base otherwise, then multiplies it
     * by mFontScaleValue. For example, a 36 px base with factor 1.2 gives 43.2. The result is
     * fractional pixels and is not rounded.
     */
    public final void updateTitleTextSize() {
        float baseTitleSize;
        if (LayoutMetrics.currentLayoutType() == 4) {
            baseTitleSize = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.icon_text_size_medium);
            mTitleTextSize = baseTitleSize * mFontScaleValue;
        } else {
            baseTitleSize = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.icon_text_size);
            mTitleTextSize = baseTitleSize * mFontScaleValue;
        }
    }

    public int getScaleIndex() {
        return mScaleIndex;
    }
}
