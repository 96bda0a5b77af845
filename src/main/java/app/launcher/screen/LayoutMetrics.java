/*
 * Supplies the workspace layout's size fractions. Each is picked from fixed values by whether a
 * Launcher instance exists, multi-window state, nav key or nav bar state, the layout type from
 * app.launcher.layout.LayoutMetrics.currentLayoutType(), screen scale, and theme or deform
 * settings. Most getters return 0 when no Launcher instance exists; getCorrection, getFixedOffset,
 * getScreenWidth and getScreenOffset do not check it. Some values are built from others:
 * getLeftInset subtracts a scaled getDefaultCellSpacing from getBaseWidth, and getCellGap turns a
 * difference of two getCellSpacing results into pixels using the screen width.
 */
package app.launcher.screen;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.deform.DeformIconStyleManager;
import app.launcher.config.NavBarManager;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;
import app.util3.LauncherUtilities;

public class LayoutMetrics {
    /**
     * Nav key is tested before nav bar, so with both on the nav-key value wins. In multi-window
     * with neither on, the result is 0; outside multi-window one value is used regardless of nav
     * state.
     */
    public static float getSideMargin() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    return 0.05477f;
                } else if (NavBarManager.getInstance().isNavBarOn()) {
                    return 0.03655f;
                }
                return 0.0f;
            }
            return 0.06567f;
        }
        return 0.0f;
    }

    public static float getTopOffset() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.08625f;
            }
            return 0.045f;
        }
        return 0.0f;
    }

    /**
     * Layout type 6 gets 0.16 both in and out of multi-window. Other layouts get 0.15 full-screen,
     * or in multi-window 0.11579 with nav keys and 0.10234 without.
     */
    public static float getBottomPadding() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                if (app.launcher.layout.LayoutMetrics.currentLayoutType() != 6) {
                    if (NavBarManager.getInstance().isNavKeyOn()) {
                        return 0.11579f;
                    } else {
                        return 0.10234f;
                    }
                }
                return 0.16f;
            } else if (app.launcher.layout.LayoutMetrics.currentLayoutType() != 6) {
                return 0.15f;
            }
            return 0.16f;
        }
        return 0.0f;
    }

    /**
     * Without nav keys, the nav-bar test picks between equal values, so the result is 0.79532 in
     * multi-window and 0.7725 otherwise, whatever the nav bar state. With nav keys, the
     * compact-bottom-inset setting selects the smaller value.
     */
    public static float getBottomInset() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return NavBarManager.getInstance().isNavKeyOn()
                        ? (LauncherEnvironmentManager.getInstance().isCompactBottomInset() ? 0.74269f : 0.76462f)
                        : (NavBarManager.getInstance().isNavBarOn() ? 0.79532f : 0.79532f);
            } else {
                return NavBarManager.getInstance().isNavKeyOn()
                        ? (LauncherEnvironmentManager.getInstance().isCompactBottomInset() ? 0.73042f : 0.74917f)
                        : (NavBarManager.getInstance().isNavBarOn() ? 0.7725f : 0.7725f);
            }
        }
        return 0.0f;
    }

    /**
     * Outside multi-window, the inset is the base width minus the default cell spacing scaled by
     * the presenter's cell width ratio, which falls back to 0.8 when no workspace or presenter
     * exists. Example: layout type 4 with deform style zero gives a base of 0.09091. With
     * non-compact spacing on a screen that is not 1080x2520, spacing is 0.0675, so 0.09091 -
     * 0.0675 * 0.8 = 0.03691.
     */
    public static float getLeftInset() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return 0.06092f;
            }
            float fCellWidthWithOutMargin = 0.8f;
            if (Launcher.getInstance().getWorkspace() != null
                    && Launcher.getInstance().getWorkspace().getPresenter() != null) {
                fCellWidthWithOutMargin = Launcher.getInstance().getWorkspace().getPresenter().getCellWidthRatio();
            }
            float diff = LayoutMetrics.getDefaultCellSpacing() * fCellWidthWithOutMargin;
            return LayoutMetrics.getBaseWidth() - diff;
        }
        return 0.0f;
    }

    public static float getLabelMargin() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.0516667f;
            }
            return 0.05525f;
        }
        return 0.0f;
    }

    public static float getWidthOffset() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return 0.25439f;
            }
            return 0.1625f;
        }
        return 0.0f;
    }

    /**
     * Uses isInMultiWindowMode rather than the isInMultiWindow used elsewhere, and returns 0 in
     * multi-window mode. The 1080x2520 check runs after the layout 6 choice but only overrides
     * layouts 4 and 5, so layout 6 keeps 0.26368.
     */
    public static float getCellWidth() {
        if (Launcher.getInstance() != null && !Launcher.getInstance().isInMultiWindowMode()) {
            int layoutType = app.launcher.layout.LayoutMetrics.currentLayoutType();
            float mCellWidth = 0.25631f;
            if (layoutType == 6) {
                mCellWidth = 0.26368f;
            }

            if (ScreenScaler.getInstance().isScreen1080x2520()) {
                switch (layoutType) {
                    case 4:
                        mCellWidth = 0.246f;
                        break;
                    case 5:
                        mCellWidth = 0.236f;
                        break;
                    default:
                        break;
                }
            }
            return mCellWidth;
        }
        return 0.0f;
    }

    /**
     * Layout type 6 is tested first, so it keeps 0.11735 even in multi-window.
     */
    public static float getIconMargin() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            int layoutType = app.launcher.layout.LayoutMetrics.currentLayoutType();
            float mHglSpacing = 0.1f;
            if (layoutType == 6) {
                mHglSpacing = 0.11735f;
            } else if (launcher.isInMultiWindow()) {
                mHglSpacing = 0.11696f;
            }
            return mHglSpacing;
        }
        return 0.0f;
    }

    public static float getIconOffset() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.21f;
            }
            return 0.16875f;
        }
        return 0.0f;
    }

    public static float getTextHeight() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.07416667f;
            }
            return 0.08f;
        }
        return 0.0f;
    }

    /**
     * Returns the same values as getTextHeight.
     */
    public static float getAltTextHeight() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.07416667f;
            }
            return 0.08f;
        }
        return 0.0f;
    }

    /**
     * Both branches return 0.0375, so the result depends only on whether a Launcher instance
     * exists.
     */
    public static float getMinOffset() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.0375f;
            }
            return 0.0375f;
        }
        return 0.0f;
    }

    public static float getCorrection() {
        float correction = 0.05051f;
        return correction;
    }

    /**
     * Multi-window gives 0.01462; full-screen uses 0.05 for layout type 6 and 0.04672 for the
     * rest.
     */
    public static float getDividerSpacing() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return 0.01462f;
            }
            return app.launcher.layout.LayoutMetrics.currentLayoutType() == 6 ? 0.05f : 0.04672f;
        }
        return 0.0f;
    }

    public static float getPaddingWide() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.22375f;
            }
            return 0.22275f;
        }
        return 0.0f;
    }

    public static float getRowSpacing() {
        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.0525f;
            }
            return 0.04981f;
        }
        return 0.0f;
    }

    /**
     * Layout 4 uses 0.09091 when the deform icon style is zero and 0.09343 otherwise. Layouts 6
     * and 1 share 0.085, and any type not listed falls to 0.05208. The multi-window value matches
     * getLeftInset's multi-window value.
     */
    public static float getBaseWidth() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return 0.06092f;
            }
            int layoutType = app.launcher.layout.LayoutMetrics.currentLayoutType();
            DeformIconStyleManager deformStyleManager = DeformIconStyleManager.getInstance();
            float mTopInset = 0.09091f;
            switch (layoutType) {
                case 4:
                    if (!deformStyleManager.isDeformStyleZero()) {
                        mTopInset = 0.09343f;
                    }
                    return mTopInset;
                case 5:
                    mTopInset = 0.08586f;
                    return mTopInset;
                case 6:
                case 1:
                    mTopInset = 0.085f;
                    return mTopInset;
                default:
                    mTopInset = 0.05208f;
                    return mTopInset;
            }
        }
        return 0.0f;
    }

    /**
     * In multi-window with nav keys, LauncherUtilities.isReducedVerticalOffset selects 0.06141
     * over 0.09141.
     */
    public static float getVerticalOffset() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                return (NavBarManager.getInstance().isNavKeyOn())
                        ? (LauncherUtilities.isReducedVerticalOffset() ? 0.06141f : 0.09141f)
                        : 0.09016f;
            } else {
                return (NavBarManager.getInstance().isNavKeyOn()) ? 0.06041f : 0.07042f;
            }
        }
        return 0.0f;
    }

    /**
     * Two cases fall through to the final 0: multi-window with neither nav keys nor nav bar, and
     * full-screen for layouts other than 6 with neither. Full-screen layout 6 takes 0.065 before
     * nav state is read.
     */
    public static float getInnerMargin() {
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isInMultiWindow()) {
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    return 0.05477f;
                } else if (NavBarManager.getInstance().isNavBarOn()) {
                    return 0.03655f;
                }
            } else {
                if (app.launcher.layout.LayoutMetrics.currentLayoutType() == 6) {
                    return 0.065f;
                } else if (NavBarManager.getInstance().isNavKeyOn()) {
                    return 0.05682f;
                } else if (NavBarManager.getInstance().isNavBarOn()) {
                    return 0.05303f;
                }
            }
        }
        return 0.0f;
    }

    /**
     * The screen size is initialised on every call, before the Launcher check, so it runs even
     * when the result is 0. The compact-spacing setting is checked first and overrides layout
     * type. Otherwise, multi-window gives 0.01, then a 1080x2520 screen picks by layout 4, 5 or 6
     * and gives 0 for others. The remaining layouts are chosen by nav keys and, for layout 1, by
     * whether theme icons are used. Example: layout 1, nav keys on, theme icons in use gives 0.09.
     */
    public static float getCellSpacing(int radius) {
        float mCellSpacing;
        LauncherEnvironmentManager.getInstance().initScreenSize();
        int layoutType = app.launcher.layout.LayoutMetrics.currentLayoutType();
        if (Launcher.getInstance() != null) {
            if (LauncherEnvironmentManager.getInstance().isCompactCellSpacing()) {
                if (Launcher.getInstance().isInMultiWindow()) {
                    mCellSpacing = 0.01f;
                } else {
                    if (NavBarManager.getInstance().isNavKeyOn()) {
                        mCellSpacing = 0.0369f;
                    } else {
                        mCellSpacing = 0.05917f;
                    }
                }
            } else {
                if (Launcher.getInstance().isInMultiWindow()) {
                    mCellSpacing = 0.01f;
                } else if (ScreenScaler.getInstance().isScreen1080x2520()) {
                    if (layoutType == 4) {
                        mCellSpacing = 0.06429f;
                    } else if (layoutType == 5) {
                        mCellSpacing = 0.07143f;
                    } else if (layoutType == 6) {
                        mCellSpacing = 0.07262f;
                    } else {
                        mCellSpacing = 0.0f;
                    }
                } else if (layoutType == 5) {
                    mCellSpacing = NavBarManager.getInstance().isNavKeyOn() ? 0.065f : 0.0775f;
                } else if (layoutType == 1) {
                    if (NavBarManager.getInstance().isNavKeyOn()) {
                        if (ThemeUtils.shouldUseThemeIcons()) {
                            mCellSpacing = 0.09f;
                        } else {
                            mCellSpacing = 0.0675f;
                        }
                    } else {
                        if (ThemeUtils.shouldUseThemeIcons()) {
                            mCellSpacing = 0.0975f;
                        } else {
                            mCellSpacing = 0.075f;
                        }
                    }
                } else if (layoutType == 4) {
                    mCellSpacing = 0.0675f;
                } else {
                    mCellSpacing = NavBarManager.getInstance().isNavKeyOn() ? 0.07f : 0.07625f;
                }
            }
        } else {
            mCellSpacing = 0.0f;
        }
        return mCellSpacing;
    }

    /**
     * Feeds the icon radius setting from ThemeUtils into getCellSpacing.
     */
    public static float getDefaultCellSpacing() {
        int radius = ThemeUtils.getIconRadiusSetting();
        return LayoutMetrics.getCellSpacing(radius);
    }

    public static float getFixedOffset() {
        return 0.03333f;
    }

    // The screen's width in pixels, from the environment's display metrics.
    public static int getScreenWidth() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth();
    }

    public static float getDefaultScreenOffset() {
        return getScreenOffset();
    }

    /**
     * Reads columns and rows from the first two entries of the cached activity view size and
     * starts from 0.142. A 3x4 grid ignores multi-window, while 5x9, 4x6 and other grids share the
     * multi-window values 0.1948 with nav keys and 0.1311 without. For 5x9 full-screen, the
     * primary and secondary offset modes are checked before the 1080x2520 screen. Example: 4x6,
     * full-screen, nav keys on gives 0.0993.
     */
    public static float getScreenOffset() {
        int[] size = LauncherUtilities.getCachedActivityViewSize();
        int countX = size[0];
        int countY = size[1];
        float mScreenOffset = 0.142f;
        if (countX == 3 && countY == 4) {
            mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.133f : 0.16063f;
        } else if (countX == 5 && countY == 9) {
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.1948f : 0.1311f;
            } else {
                if (LauncherEnvironmentManager.getInstance().isPrimaryOffsetMode()) {
                    mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.06493f : 0.113f;
                } else if (LauncherEnvironmentManager.getInstance().isSecondaryOffsetMode()) {
                    mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.07634f : 0.13f;
                } else {
                    if (ScreenScaler.getInstance().isScreen1080x2520()) {
                        mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.07634f : 0.1311f;
                    } else {
                        if (NavBarManager.getInstance().isNavKeyOn()) {
                            mScreenOffset = 0.08897f;
                        } else {
                            mScreenOffset = 0.142f;
                        }
                    }
                }
            }
        } else if (countX == 4 && countY == 6) {
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.1948f : 0.1311f;
            } else {
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    mScreenOffset = 0.0993f;
                } else {
                    mScreenOffset = 0.142f;
                }
            }
        } else {
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                mScreenOffset = NavBarManager.getInstance().isNavKeyOn() ? 0.1948f : 0.1311f;
            } else {
                if (ScreenScaler.getInstance().isScreen1080x2520()) {
                    if (NavBarManager.getInstance().isNavKeyOn()) {
                        mScreenOffset = 0.08897f;
                    } else {
                        mScreenOffset = 0.1311f;
                    }
                } else {
                    if (NavBarManager.getInstance().isNavKeyOn()) {
                        mScreenOffset = 0.103f;
                    } else {
                        mScreenOffset = 0.142f;
                    }
                }

            }
        }
        return mScreenOffset;
    }

    /**
     * Returns 0.03501 with nav keys and a negative offset, -0.00791, without.
     */
    public static float getSpecialOffset() {
        int[] cachedActivityViewSize = LauncherUtilities.getCachedActivityViewSize();
        int countX = cachedActivityViewSize[0];
        int countY = cachedActivityViewSize[1];

        if (Launcher.getInstance() != null) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                return 0.03501f;
            }
            return -0.00791f;
        }
        return 0.0f;
    }

    // 两种间距比例之差换算成像素
    public static int getCellGap(int from, int to) {
        float diff = LayoutMetrics.getCellSpacing(from) - LayoutMetrics.getCellSpacing(to);
        float width = LauncherEnvironmentManager.getInstance().getScreenWidth();
        // The cast truncates toward zero: a difference of 0.02 on a 1080-pixel-wide screen gives
        // 21.6, stored as 21, and -21.6 becomes -21.
        return (int)(diff * width);
    }
}
