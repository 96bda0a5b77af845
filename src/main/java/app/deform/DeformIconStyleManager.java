/*
 * Computes, caches and applies the geometry used when launcher icons, folders and widgets are
 * redrawn at a new span size or icon style. One shared instance from getInstance holds public
 * fields and string-keyed maps. initFolderLayout reads dimension resources and LauncherConfig
 * metrics to fill the icon offset tables, and from them the folder preview size, inset, point and
 * clip maps. initAllOriginFolderMap fills folderStyleMap with one OriginFolderParams per
 * combination, and getters return 0 or null for keys never built. The bitmap methods are a chain
 * of overloads ending in createScaleBitmap, which scales, masks and optionally badges an icon,
 * while applyWidgetSize moves widgets and activity views to a new widget plan, with or without
 * snapshot animation.
 */
package app.deform;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util3.LauncherUtilities;

import folder.OriginFolderParams;

import app.grid.CellLayout2;

import app.iconcache.DialerBitmapHolder;

import app.iconmask.IconMaskData;
import app.iconmask.IconMaskManager;

import iconstyle.IconStyleChangeTask;

import app.launcher.layout.LayoutMetrics;

import log2.Logger;

import app.launcher.settings.ScreenScaler;

import app.launcher.style.PelsaLiaManager;

import app.theme.ThemeUtils;

import app.util3.BitmapUtils;
import app.util3.CalendarIconHelper;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;

/**
 * Nearly all state is public and mutable, and is rewritten in place by the two init methods. Only
 * initFolderLayout is synchronized. The maps are plain HashMap instances that the getters hand out
 * directly, so callers see later rebuilds through the same objects.
 */
public class DeformIconStyleManager  {
  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully
   * constructed object to threads that skip the synchronized block.
   */
  public static volatile DeformIconStyleManager instance;

  /**
   * folderTitleTop, folderTitleLeft, folderTitleSize and folderTitleBottom are set only by
   * initAllOriginFolderMap. There they become the base preview width and height passed to
   * OriginFolderParams: Size and Bottom for 1x1 folders, Top and Left for larger spans.
   */
  public int folderTitleTop;

  public int folderTitleBottom;

  public int folderTitleLeft;

  /**
   * Subtracted from both preview dimensions of 1x1 folders unless the icon shape is 2. It must be
   * loaded before the style loop in initAllOriginFolderMap reads it.
   */
  public int folderBadgeSize;

  public int folderBadgeOffset;

  /**
   * Margin handed to OriginFolderParams for 1x1 folders only. It is forced to 0 when the
   * environment reports the hotseat as hidden.
   */
  public int folderBadgeMargin;

  /**
   * folderMaskWidth and folderMaskHeight are passed to every OriginFolderParams, swapped in order
   * when the folder content is wider than tall.
   */
  public int folderMaskWidth;

  public int folderMaskHeight;

  public int iconPaddingBottom;

  public int folderTitleSize;

  /**
   * The four arguments are the two control points (0.35, 0) and (0.1, 1) of a cubic Bezier curve
   * running from (0,0) to (1,1).
   */
  public PathInterpolator interpolator = new PathInterpolator(0.35f, 0.0f, 0.1f, 1.0f);

  public final int ICON_SIZE_MEDIUM = 0;

  public final int ICON_SIZE_BIG = 1;

  public int columnCount = 1;

  public boolean needsRefresh = false;

  /**
   * Keyed by buildIconSizeKey and filled by initFolderLayout. Each value is the span width of a
   * run of preview cells: cell width times count, minus two horizontal icon gaps, plus the inner
   * cell gaps.
   */
  public Map<String, Float> iconXOffsets = new HashMap<String, Float>();

  /**
   * Same keys as iconXOffsets, holding the matching height: cell height times count, minus the
   * vertical gap and padding, plus the inner vertical cell gaps.
   */
  public Map<String, Float> iconYOffsets = new HashMap<String, Float>();

  /**
   * previewSizes, previewRects, previewPoints and previewClipRects share keys built by
   * buildPreviewKey. They are written together at the end of each initFolderIconPreview call, so
   * an entry present in one is present in all four.
   */
  public Map<String, Integer> previewSizes = new HashMap<String, Integer>();

  /**
   * Each Rect stores four insets measured inward from the edges of the folder content area, not
   * absolute coordinates. The preview builders compute top as contentHeight minus bottom minus
   * preview height.
   */
  public Map<String, Rect> previewRects = new HashMap<String, Rect>();

  public Map<String, Point> previewPoints = new HashMap<String, Point>();

  public Map<String, Point> folderPoints = new HashMap<String, Point>();

  public Map<String, Rect> previewClipRects = new HashMap<String, Rect>();

  /**
   * Ratio of a workspace dimension to the usable workspace mask width (mask width minus both
   * paddings), recomputed by initFolderLayout.
   */
  public float workspaceScaleX = 0.0f;

  public int folderPaddingLeft = 0;

  public int folderPaddingTop = 0;

  public int folderPaddingRight = 0;

  public int folderPaddingBottom = 0;

  public int folderGapX = 0;

  public int folderGapY = 0;

  public int folderTitleGap = 0;

  public int folderTitleMargin = 0;

  public float folderScale = 0.0f;

  public int folderIconWidth = 0;

  public int folderIconHeight = 0;

  public int folderTitleWidth = 0;

  public int folderTitleHeight = 0;

  public int folderRowGap = 0;

  public int folderColGap = 0;

  public int folderHalfGap = 0;

  public int folderOuterGap = 0;

  public float folderRatio = 0.0f;

  public int folderPreviewWidth = 0;

  public int folderPreviewHeight = 0;

  public int folderCellWidth = 0;

  public int folderCellHeight = 0;

  public int folderCellPadding = 0;

  public int folderCellInset = 0;

  public int folderCellOffset = 0;

  public int folderCellMargin = 0;

  public float folderAlpha = 0.0f;

  public float folderRatioY = 0.0f;

  public int folderLeft = 0;

  public int folderRight = 0;

  public int folderTop = 0;

  public int folderBottom = 0;

  public float folderTitleRatio = 0.0f;

  public float folderTitleScale = 0.0f;

  public int folderBorder = 0;

  public int folderBorderWidth = 0;

  public int folderBorderHeight = 0;

  public int folderBorderInset = 0;

  public float folderTitleRatioX = 0.0f;

  /**
   * The iconCell*, iconBadge*, hotseat* and title* fields are all reloaded by initFolderLayout.
   * Several of them have a second resource variant used when the style is not the standard one.
   */
  public int iconCellWidth = 0;

  public int iconCellHeight = 0;

  public int iconCellGap = 0;

  public int iconCellInset = 0;

  public float iconCellRatioX = 0.0f;

  public float iconCellRatioY = 0.0f;

  public int iconBadgeLeft = 0;

  public int iconBadgeTop = 0;

  public int iconBadgeRight = 0;

  public int iconBadgeBottom = 0;

  public float iconTitleRatio = 0.0f;

  public float iconTitleScale = 0.0f;

  public int hotseatLeft = 0;

  public int hotseatTop = 0;

  public int hotseatRight = 0;

  public int hotseatBottom = 0;

  public float hotseatRatio = 0.0f;

  public int titleOffsetX = 0;

  public int titleOffsetY = 0;

  public int titleGapX = 0;

  public int titleGapY = 0;

  public float titleRatio = 0.0f;

  public int titleWidth = 0;

  public int titleHeight = 0;

  public int titleInset = 0;

  public List<Object> widgetListA = new ArrayList<Object>();

  public List<Object> widgetListB = new ArrayList<Object>();

  public Object lock = new Object();

  public boolean enabled = true;

  /**
   * Keyed by buildFolderStyleKey. Unknown layout, size, shape and morph codes collapse to default
   * names in that key, so distinct inputs can share one entry.
   */
  public Map<String, OriginFolderParams> folderStyleMap = new HashMap<String, OriginFolderParams>();

  public DeformIconStyleManager() {
  }

  /**
   * Lazily creates the shared instance. The outer null check avoids locking on every call, and the
   * inner check stops two threads that both saw null from each creating an instance.
   */
  public static DeformIconStyleManager getInstance() {
    if (instance == null) {
      synchronized (DeformIconStyleManager.class) {
        if (instance == null) {
          instance = new DeformIconStyleManager();
        }
      }
    }

    return instance;
  }

  /**
   * Returns the cached vertical offset for the size, title flag and row count. An absent key, for
   * example before initFolderLayout has run, yields 0.0 rather than null.
   */
  public float getIconYOffset(int iconSize, boolean showTitle, int rows) {
    String key = this.buildIconSizeKey(iconSize, showTitle, rows);
    Float offset = this.iconYOffsets.get(key);
    return offset != null ? offset.floatValue() : 0.0f;
  }

  /**
   * Horizontal counterpart of getIconYOffset. The preview builders divide by and multiply with
   * these values, so a missing entry turns into a zero preview size.
   */
  public float getIconXOffset(int iconSize, boolean showTitle, int rows) {
    String key = this.buildIconSizeKey(iconSize, showTitle, rows);
    Float offset = this.iconXOffsets.get(key);
    return offset != null ? offset.floatValue() : 0.0f;
  }

  /**
   * Chooses a per-screen-class, per-layout vertical shift from dimension resources. When no branch
   * matches, the caller's translateY comes back unchanged, and it is also returned untouched when
   * there is no Launcher instance.
   */
  public int getGlobalTranslateY(int layoutType, int translateY, int iconSize) {
    Launcher launcher = Launcher.getInstance();
    if (launcher == null) {
      Logger.debug("DeformIconSizeStyleManager", "getGlobalTranslateY: launcher is null.");
      return translateY;
    }
    // The 720 check wins first. The else-if below is entered only for screens that are neither
    // 1080 nor 1260, where just the 1440 class gets a table. The final else branch covers 1080 and
    // 1260 together.
    if (ScreenScaler.getInstance().isScreen720()) {
      if (layoutType == 6) {
        translateY = launcher.getResources().getDimensionPixelSize(2131166874);
      } else if (layoutType == 5) {
        translateY = launcher.getResources().getDimensionPixelSize(2131166876);
      } else if (layoutType == 1) {
        translateY = launcher.getResources().getDimensionPixelSize(2131166875);
      } else if (layoutType == 4 && iconSize == 2) {
        translateY = launcher.getResources().getDimensionPixelSize(2131166878);
      } else if (layoutType == 4) {
        translateY = launcher.getResources().getDimensionPixelSize(2131166877);
      }
    } else if ((!ScreenScaler.getInstance().isScreen1080()) && (!ScreenScaler.getInstance().isScreen1260())) {
      if (ScreenScaler.getInstance().isScreen1440()) {
        if (layoutType == 6) {
          translateY = launcher.getResources().getDimensionPixelSize(2131166869);
        } else if (layoutType == 5) {
          translateY = launcher.getResources().getDimensionPixelSize(2131166871);
        } else if (layoutType == 1) {
          translateY = launcher.getResources().getDimensionPixelSize(2131166870);
        } else if (layoutType == 4 && iconSize == 2) {
          translateY = launcher.getResources().getDimensionPixelSize(2131166873);
        } else if (layoutType == 4) {
          translateY = launcher.getResources().getDimensionPixelSize(2131166872);
        }
      }
    } else if (layoutType == 6) {
      translateY = launcher.getResources().getDimensionPixelSize(2131166864);
    } else if (layoutType == 5) {
      translateY = launcher.getResources().getDimensionPixelSize(2131166866);
    } else if (layoutType == 1) {
      translateY = launcher.getResources().getDimensionPixelSize(2131166865);
    } else if (layoutType == 4 && iconSize == 2) {
      translateY = launcher.getResources().getDimensionPixelSize(2131166868);
    } else if (layoutType == 4) {
      translateY = launcher.getResources().getDimensionPixelSize(2131166867);
    }

    // The 1260 class reuses the 1080 table, then stretches it. For example 40 px becomes (int)(40
    // * 1.17) = 46, with the fractional 0.8 dropped by the cast.
    if (ScreenScaler.getInstance().isScreen1260()) {
      translateY = (int)(translateY * 1.17f);
    }

    return translateY;
  }

  /**
   * Title visibility counts as false whenever there is no Launcher instance. The animation flag
   * always comes from the environment manager.
   */
  public int getDeformTranslateX(int iconSize, int layoutType) {
    return this.computeTranslateX(iconSize, layoutType, Launcher.getInstance() == null ? false : LauncherEnvironmentManager.getInstance().isShowTitle(), LauncherEnvironmentManager.getInstance().isAnimDisabled());
  }

  /**
   * Same as getDeformTranslateX, except that the caller supplies the animation-disabled flag
   * instead of reading it from the environment.
   */
  public int getDeformTranslateXFor(int iconSize, int layoutType, boolean animDisabled) {
    return this.computeTranslateX(iconSize, layoutType, Launcher.getInstance() == null ? false : LauncherEnvironmentManager.getInstance().isShowTitle(), animDisabled);
  }

  /**
   * The preview height and offset come from LauncherConfig, with the A getters used when theme
   * icons are active and the B getters otherwise. iconSize and layoutType are not read here.
   */
  public int computeTranslateX(int iconSize, int layoutType, boolean titleVisible, boolean animDisabled) {
    LauncherConfig config = LauncherConfig.getInstance();
    int previewHeight;
    int previewOffset;
    if (ThemeUtils.shouldUseThemeIcons()) {
      previewHeight = config.getPreviewHeightA(titleVisible, animDisabled);
      previewOffset = config.getPreviewOffsetA(titleVisible, animDisabled);
    } else {
      previewHeight = config.getPreviewHeightB(titleVisible, animDisabled);
      previewOffset = config.getPreviewOffsetB(titleVisible, animDisabled);
    }

    // Equals roughly half of height minus offset, using integer division. Height 100 and offset 20
    // give 100 - 120/2 = 40; height 101 and offset 20 give 101 - 121/2 = 101 - 60 = 41.
    return previewHeight - (previewOffset + previewHeight) / 2;
  }

  /**
   * With theme icons the formula matches computeTranslateX. Otherwise it uses the icon gap and
   * padding for icon size 0 in the current layout type, with the same h - (p + h) / 2 integer
   * arithmetic.
   */
  public int computeTranslateXForLayout(boolean titleVisible) {
    LauncherConfig config = LauncherConfig.getInstance();
    boolean animDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
    int gap;
    int padding;
    if (ThemeUtils.shouldUseThemeIcons()) {
      gap = config.getPreviewHeightA(titleVisible, animDisabled);
      padding = config.getPreviewOffsetA(titleVisible, animDisabled);
    } else {
      gap = config.getIconGapY(0, LayoutMetrics.currentLayoutType(), titleVisible, animDisabled);
      padding = config.getIconPaddingY(0, LayoutMetrics.currentLayoutType(), titleVisible, animDisabled);
    }

    return gap - (padding + gap) / 2;
  }

  /**
   * Delegates to computeScaleFactor and supplies the environment's animation-disabled flag as the
   * final boolean, which computeScaleFactor treats as its showTitle branch selector.
   */
  public float getScaleFactor(int spanX, int spanY, int iconSize, int layoutType) {
    return this.computeScaleFactor(spanX, spanY, iconSize, layoutType, LauncherEnvironmentManager.getInstance().isAnimDisabled());
  }

  /**
   * A constant lookup table keyed by layout type, icon size, the title flag, the span and whether
   * the screen is the 1080x2520 class. Most cells return immediately. Combinations no branch
   * returns for drop through to fallbackScale at the end.
   */
  public float computeScaleFactor(int spanX, int spanY, int iconSize, int layoutType, boolean showTitle) {
    boolean wideScreen = ScreenScaler.getInstance().isScreen1080x2520();
    float scale;
    // Layout 6 is never scaled: every span and size yields exactly 1.0.
    if (layoutType == 6) {
      scale = 1.0f;
    } else {
      // These locals are defaults for layout 1 and for other layouts. The layout 4 branch
      // overwrites all of them, so the shared names hold different numbers depending on the
      // layout.
      float narrowScale = 0.9255319f;
      float wideScale = 0.975f;
      float fallbackScale = 0.9787234f;
      // scale doubles as a table value. It is returned directly in some layout 1 cells as 0.825,
      // and the non-1, non-4 branch later reassigns it to 0.875.
      scale = 0.825f;
      float singleScale;
      if (layoutType != 1) {
        float altScale;
        if (layoutType == 4) {
          singleScale = 0.7f;
          altScale = 0.675f;
          narrowScale = 0.6968085f;
          wideScale = 0.725f;
          fallbackScale = 0.69148934f;
          // Layout 4, size 0. For example, with a title, a 1x1 span and a non-wide screen, this
          // returns 0.65. With a title on a wide screen, any span other than 1x1 or 2x2 falls
          // through and ends as 0.69148934.
          if (iconSize == 0) {
            if (showTitle) {
              if (spanX == 1 && spanY == 1) {
                if (wideScreen) {
                  return singleScale;
                }
                return 0.65f;
              }
              if (spanX == 2 && spanY == 2) {
                if (wideScreen) {
                  return 0.68085104f;
                }
                return 0.64893615f;
              }
              if (!wideScreen) {
                return 0.65425533f;
              }
            } else {
              if (spanX == 1 && spanY == 1) {
                if (wideScreen) {
                  return wideScale;
                }
                return altScale;
              }
              if (spanX == 2 && spanY == 2) {
                if (wideScreen) {
                  return 0.71276593f;
                }
                return 0.64893615f;
              }
              if (!wideScreen) {
                return narrowScale;
              }
            }
          } else if (iconSize == 1) {
            if (!showTitle) {
              if (spanX != 1 || spanY != 1) {
                if (spanX == 2 && spanY == 2) {
                  if (wideScreen) {
                    return 0.70212764f;
                  }
                  return 0.67021275f;
                }
                if (wideScreen) {
                  return 0.7446808f;
                }
                return 0.7287234f;
              }
              if (!wideScreen) {
                return singleScale;
              }
              return 0.75f;
            }
            if (spanX == 1 && spanY == 1) {
              if (wideScreen) {
                return wideScale;
              }
              return altScale;
            }
            if (spanX != 2 || spanY != 2) {
              if (wideScreen) {
                return 0.71276593f;
              }
              return narrowScale;
            }
            if (!wideScreen) {
              return 0.65957445f;
            }
          } else {
            if (showTitle) {
              if (spanX != 1 || spanY != 1) {
                if (spanX == 2 && spanY == 2) {
                  if (wideScreen) {
                    return 0.70212764f;
                  }
                  return 0.68085104f;
                }
                if (wideScreen) {
                  return 0.7446808f;
                }
                return 0.7287234f;
              }
              if (!wideScreen) {
                return wideScale;
              }
              return 0.75f;
            }
            if (spanX == 1 && spanY == 1) {
              if (wideScreen) {
                return scale;
              }
              return 0.775f;
            }
            if (spanX != 2 || spanY != 2) {
              if (wideScreen) {
                return 0.80851066f;
              }
              return 0.7819149f;
            }
            if (wideScreen) {
              return 0.7234042f;
            }
          }
        } else {
          // Covers every layout that is neither 1, 4 nor 6. Here singleScale and altScale are
          // reassigned to 0.85 and 0.84042555.
          singleScale = 0.85f;
          altScale = 0.84042555f;
          if (iconSize == 0) {
            if (showTitle) {
              if (spanX == 1 && spanY == 1) {
                if (wideScreen) {
                  return singleScale;
                }
                return 0.775f;
              }
              if (spanX == 2 && spanY == 2) {
                if (wideScreen) {
                  return altScale;
                }
                return 0.7765958f;
              }
              if (wideScreen) {
                return altScale;
              }
              return 0.80851066f;
            }
            if (spanX == 1 && spanY == 1) {
              if (wideScreen) {
                return singleScale;
              }
              return 0.8f;
            }
            if (spanX != 2 || spanY != 2) {
              if (wideScreen) {
                return altScale;
              }
              return 0.85106385f;
            }
            if (wideScreen) {
              return altScale;
            }
            return 0.78723407f;
          }
          // From here on, iconSize is anything but 0. scale becomes 0.875, used for 1x1 spans of
          // size 1 without a title on wide screens, and for 1x1 spans of larger sizes with a title
          // on narrow screens.
          scale = 0.875f;
          if (iconSize == 1) {
            if (!showTitle) {
              if (spanX == 1 && spanY == 1) {
                if (wideScreen) {
                  return scale;
                }
                return 0.9f;
              }
              if (spanX == 2 && spanY == 2) {
                if (wideScreen) {
                  return 0.87234044f;
                }
                return 0.80851066f;
              }
              if (wideScreen) {
                return 0.87234044f;
              }
              return 0.9468085f;
            }
            if (spanX == 1 && spanY == 1) {
              if (wideScreen) {
                return singleScale;
              }
              return 0.8f;
            }
            // One test covers three cases. Any span other than 2x2, or a 2x2 span on a wide
            // screen, returns altScale 0.84042555; only a narrow-screen 2x2 gets 0.78723407.
            if (spanX != 2 || spanY != 2 || wideScreen) {
              return altScale;
            }
            return 0.78723407f;
          }
          if (showTitle) {
            if (spanX == 1 && spanY == 1) {
              if (wideScreen) {
                return 0.9f;
              }
              return scale;
            }
            if (spanX == 2 && spanY == 2) {
              if (wideScreen) {
                return 0.87234044f;
              }
              return 0.80851066f;
            }
            if (!wideScreen) {
              return 0.9148936f;
            }
            if (spanX == 1 && spanY == 2) {
              return narrowScale;
            }
            return 0.89361703f;
          }
          // No title and a larger size: 1x1 returns wideScale 0.975 on every screen. A non-2x2
          // span on a narrow screen falls through to the fallback 0.9787234.
          if (spanX == 1 && spanY == 1) {
            return wideScale;
          }
          if (spanX == 2 && spanY == 2) {
            if (!wideScreen) {
              return altScale;
            }
            return 0.89361703f;
          }
          if (wideScreen) {
            return 0.9574468f;
          }
        }
      } else {
        // Layout 1 ignores the wide-screen flag entirely. Its table depends only on size, the
        // title flag and the span.
        singleScale = 0.88297874f;
        if (iconSize == 0) {
          if (showTitle) {
            if (spanX == 1 && spanY == 1) {
              return 0.8f;
            }
            return 0.87234044f;
          }
          if (spanX == 1 && spanY == 1) {
            return scale;
          }
          // The first clause is implied by the next two, so this reduces to spanX == 2 && spanY ==
          // 1. A 2x1 span gives 0.87234044, and 1x2 or 2x2 get singleScale 0.88297874.
          if ((spanX != 1 || spanY != 2) && spanX == 2 && spanY == 1) {
            return 0.87234044f;
          }
          return singleScale;
        }
        if (iconSize == 1) {
          if (!showTitle) {
            if (spanX == 1 && spanY == 1) {
              return 0.9f;
            }
            if (spanX == 2 && spanY == 2) {
              return 0.9148936f;
            }
            return 0.9361702f;
          }
          if (spanX == 1 && spanY == 1) {
            return scale;
          }
          return singleScale;
        }
        if (showTitle) {
          if (spanX == 1 && spanY == 1) {
            return 0.9f;
          }
          if (spanX == 2 && spanY == 2) {
            return 0.9148936f;
          }
          return narrowScale;
        }
        if (spanX == 1 && spanY == 1) {
          return wideScale;
        }
        if (spanX == 2 && spanY == 2) {
          return 0.9574468f;
        }
      }
      // Reached only by combinations that no branch returned for. Layout 4 leaves 0.69148934 here,
      // and other layouts leave 0.9787234.
      scale = fallbackScale;
    }

    return scale;
  }

  /**
   * Returns null when initAllOriginFolderMap has not run, or when it has not run since
   * folderStyleMap was last cleared.
   */
  public OriginFolderParams getFolderIconStyle(int layoutType, int iconSize, boolean showTitle, int morphState, int iconShape) {
    String key = this.buildFolderStyleKey(layoutType, iconSize, showTitle, morphState, iconShape);
    return this.folderStyleMap.get(key);
  }

  /**
   * Layout codes other than 1, 4 and 5 (including 6) map to LAYOUT_TYPE_3_4. Sizes other than 0
   * and 1 map to BIG, shapes other than 0 and 1 to MELLOW, and morph states other than 4, 5 and 6
   * to DEFAULT_SQUARE.
   */
  public String buildFolderStyleKey(int layoutType, int iconSize, boolean showTitle, int morphState, int iconShape) {
    String layoutName;
    if (layoutType == 1) {
      layoutName = "LAYOUT_TYPE_4_6";
    } else if (layoutType == 4) {
      layoutName = "LAYOUT_TYPE_5_9";
    } else if (layoutType == 5) {
      layoutName = "LAYOUT_TYPE_4_7";
    } else {
      layoutName = "LAYOUT_TYPE_3_4";
    }

    String sizeName;
    if (iconSize == 0) {
      sizeName = "ICON_SIZE_SMALL";
    } else if (iconSize == 1) {
      sizeName = "ICON_SIZE_MEDIUM";
    } else {
      sizeName = "ICON_SIZE_BIG";
    }

    String shapeName;
    if (iconShape == 0) {
      shapeName = "ICON_SHAPE_OPEN";
    } else if (iconShape == 1) {
      shapeName = "ICON_SHAPE_RECTANGLE";
    } else {
      shapeName = "ICON_SHAPE_MELLOW";
    }

    String morphName = "DEFAULT_SQUARE";
    if (morphState != 3) {
      if (morphState == 4) {
        morphName = "HORIZONTAL_RECTANGLE";
      } else if (morphState == 5) {
        morphName = "VERTICAL_RECTANGLE";
      } else if (morphState == 6) {
        morphName = "BIGGER_SQUARE";
      }
    }

    // Layout 5, size 1, shape 2, title shown and morph 4 produce
    // folder_standard_layoutType_LAYOUT_TYPE_4_7_iconSize_ICON_SIZE_MEDIUM_iconShape_ICON_SHAPE_MELLOW_showTitle_true_morphState_HORIZONTAL_RECTANGLE.
    return new StringBuffer("folder_standard").append("_layoutType_").append(layoutName).append("_iconSize_").append(sizeName).append("_iconShape_").append(shapeName).append("_showTitle_").append(showTitle).append("_morphState_").append(morphName).toString();
  }

  /**
   * The row count is appended as a raw number, so each distinct count gets its own key. Only size
   * codes are folded: 2 and any other value share the BIG name.
   */
  public final String buildIconSizeKey(int iconSize, boolean showTitle, int rows) {
    String sizeName;
    if (iconSize == 0) {
      sizeName = "ICON_SIZE_SMALL";
    } else if (iconSize == 1) {
      sizeName = "ICON_SIZE_MEDIUM";
    } else {
      sizeName = "ICON_SIZE_BIG";
    }

    // The segments are joined without separators. Size 0, no title and 3 rows produce
    // folder_standard_iconSize_ICON_SIZE_SMALLshowTitle_falserows_3.
    return new StringBuffer("folder_standard_").append("iconSize_").append(sizeName).append("showTitle_").append(showTitle).append("rows_").append(rows).toString();
  }

  /**
   * Recomputes every cached metric from resources for the current style. It uses the Launcher when
   * one exists and the application context otherwise, and does nothing if neither is available.
   * The reason argument is not read.
   */
  public synchronized void initFolderLayout(String reason) {
    Context context;
    if (Launcher.getInstance() == null) {
      context = LauncherApplication.getInstance();
    } else {
      context = Launcher.getInstance();
    }
    if (context == null) {
      return;
    }
    boolean animDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
    // When the style is not standard, every ratio below takes its numerator from the second
    // resource of each pair. Later, a block of pixel fields is overwritten with their alternates.
    boolean standardStyle = LauncherEnvironmentManager.getInstance().isStandardStyle(animDisabled);
    Resources resources = context.getResources();
    this.titleWidth = resources.getDimensionPixelSize(2131166685);
    this.titleHeight = resources.getDimensionPixelSize(2131166684);
    float workspaceDimension = resources.getDimension(2131166540);
    // Each ratio divides a dimension by the mask width minus both side paddings. For example 90 /
    // (120 - 2 * 10) = 0.9. Because the numerator is a float, a zero denominator gives Infinity or
    // NaN instead of throwing.
    this.workspaceScaleX = (!standardStyle ? resources.getDimension(2131166541) : workspaceDimension) / (LauncherConfig.getInstance().getWorkspaceMaskWidth(animDisabled) - LauncherConfig.getInstance().getWorkspaceMaskPadding(animDisabled) * 2);
    // Cell width for fixed size 2 and layout 5. titleInset multiplies it by PREVIEW_COUNT_Y,
    // removes two icon gaps and adds the inner cell gaps. With width 50, 3 cells, gap 5 and cell
    // gap 4 that is 150 - 10 + 8 = 148.
    float cellWidth = FolderIconUtilities.getCellWidth(2, 5, LauncherEnvironmentManager.getInstance().isAnimDisabled());
    int rows = FolderIcon.PREVIEW_COUNT_Y;
    this.titleInset = (int) (cellWidth * rows - LauncherConfig.getInstance().getIconGapX(2, 5, false, animDisabled) * 2 + LauncherEnvironmentManager.getInstance().getCellGapX(5) * (rows - 1));
    float folderTitleDimension = resources.getDimension(2131166576);
    this.folderTitleScale = (!standardStyle ? resources.getDimension(2131166577) : folderTitleDimension) / (LauncherConfig.getInstance().getFolderTitleMaskWidth(animDisabled) - LauncherConfig.getInstance().getFolderTitleMaskPadding(animDisabled) * 2);
    float folderDimension = resources.getDimension(2131166538);
    this.folderRatioY = (!standardStyle ? resources.getDimension(2131166539) : folderDimension) / (LauncherConfig.getInstance().getFolderMaskWidth(animDisabled) - LauncherConfig.getInstance().getFolderMaskPadding(animDisabled) * 2);
    float hotseatDimension = resources.getDimension(2131166601);
    this.iconTitleScale = (!standardStyle ? resources.getDimension(2131166602) : hotseatDimension) / (LauncherConfig.getInstance().getHotseatMaskWidth(animDisabled) - LauncherConfig.getInstance().getHotseatMaskPadding(animDisabled) * 2);
    float iconCellDimension = resources.getDimension(2131166565);
    this.iconCellRatioY = (!standardStyle ? resources.getDimension(2131166566) : iconCellDimension) / (LauncherConfig.getInstance().getIconCellMaskWidth(animDisabled) - LauncherConfig.getInstance().getIconCellMaskPadding(animDisabled) * 2);
    // Both offset maps are cleared and refilled: 3 sizes x 2 title flags x 3 counts. If
    // PREVIEW_COUNT_Y equals 3 or 2, one count repeats, the same key is written twice with the
    // same value, and fewer distinct entries remain.
    boolean[] showTitles = {false, true};
    this.iconXOffsets.clear();
    this.iconYOffsets.clear();
    int[] iconSizes = {0, 1, 2};
    int[] rowCounts = {rows, 3, 2};
    for (int sizeIndex = 0; sizeIndex < 3; sizeIndex++) {
      for (int titleIndex = 0; titleIndex < 2; titleIndex++) {
        for (int rowIndex = 0; rowIndex < 3; rowIndex++) {
          // Metrics always come from getDefaultLayoutType(), currently 5, because the offset keys
          // do not carry a layout type and every layout shares these values.
          int layoutType = this.getDefaultLayoutType();
          int iconSize = this.getSizeIndex(iconSizes[sizeIndex]);
          boolean titleShown = this.isShowTitle(showTitles[titleIndex]);
          int iconWidth = (int) FolderIconUtilities.getCellWidth(iconSize, layoutType, titleShown);
          int iconHeight = (int) FolderIconUtilities.getCellHeight(iconSize, layoutType, titleShown);
          int gapX = LauncherConfig.getInstance().getIconGapX(iconSize, layoutType, false, titleShown);
          int gapY = LauncherConfig.getInstance().getIconGapY(iconSize, layoutType, false, titleShown);
          int paddingY = LauncherConfig.getInstance().getIconPaddingY(iconSize, layoutType, false, titleShown);
          int cellGapX = LauncherEnvironmentManager.getInstance().getCellGapX(layoutType);
          int cellGapY = LauncherEnvironmentManager.getInstance().getCellGapY(layoutType);
          String key = this.buildIconSizeKey(iconSizes[sizeIndex], showTitles[titleIndex], rowCounts[rowIndex]);
          int columns = rowCounts[rowIndex];
          // Width 60, 3 columns, icon gap 6 and cell gap 10 give 60*3 - 6*2 + 10*2 = 188.
          this.iconXOffsets.put(key, (float) (iconWidth * columns - gapX * 2 + cellGapX * (columns - 1)));
          int count = rowCounts[rowIndex];
          this.iconYOffsets.put(key, (float) (iconHeight * count - gapY - paddingY + cellGapY * (count - 1)));
        }
      }
    }
    // The preview maps are rebuilt only after the offset loop, because both preview builders read
    // iconXOffsets and iconYOffsets. Run in the other order, they would read zeros or, in the 21:9
    // variant, missing entries.
    this.previewSizes.clear();
    this.previewClipRects.clear();
    this.previewRects.clear();
    this.previewPoints.clear();
    this.folderPoints.clear();
    // Previews cover layouts 5, 4 and 1 across 3 sizes, 4 morph states and 2 x 2 title flags,
    // which is 144 calls. The 36 calls with both title flags true return early and store nothing.
    int[] layoutTypes = {5, 4, 1};
    int[] morphStates = {3, 5, 4, 6};
    boolean[] showFolderTitles = {false, true};
    // One Paint is reused by all calls, which only set its text size before measuring font
    // metrics.
    Paint paint = new Paint();
    for (int sizeIndex = 0; sizeIndex < 3; sizeIndex++) {
      for (int layoutIndex = 0; layoutIndex < 3; layoutIndex++) {
        for (int morphIndex = 0; morphIndex < 4; morphIndex++) {
          for (int titleIndex = 0; titleIndex < 2; titleIndex++) {
            for (int folderTitleIndex = 0; folderTitleIndex < 2; folderTitleIndex++) {
              // The screen class is checked on every iteration. 1080x2520 screens use the variant
              // that sizes previews from content width and offset aspect ratios.
              if (ScreenScaler.getInstance().isScreen1080x2520()) {
                this.initFolderIconPreviewFor21To9(showTitles[titleIndex], showFolderTitles[folderTitleIndex], morphStates[morphIndex], iconSizes[sizeIndex], layoutTypes[layoutIndex], paint);
              } else {
                this.initFolderIconPreview(showTitles[titleIndex], showFolderTitles[folderTitleIndex], morphStates[morphIndex], iconSizes[sizeIndex], layoutTypes[layoutIndex], paint);
              }
            }
          }
        }
      }
    }
    // Standard-style pixel values are loaded first. For the fields that have a non-standard
    // variant, the block below overwrites them, so these first reads only survive when
    // standardStyle is true.
    this.folderPreviewWidth = resources.getDimensionPixelSize(2131166745);
    this.folderPreviewHeight = resources.getDimensionPixelSize(2131166744);
    this.folderCellWidth = resources.getDimensionPixelSize(2131166747);
    this.folderCellHeight = resources.getDimensionPixelSize(2131166746);
    this.folderCellPadding = resources.getDimensionPixelSize(2131166749);
    this.folderCellInset = resources.getDimensionPixelSize(2131166748);
    this.folderCellOffset = resources.getDimensionPixelSize(2131166751);
    this.folderCellMargin = resources.getDimensionPixelSize(2131166750);
    this.folderIconWidth = resources.getDimensionPixelSize(2131166580);
    this.folderIconHeight = resources.getDimensionPixelSize(2131166578);
    this.folderTitleWidth = resources.getDimensionPixelSize(2131166584);
    this.folderTitleHeight = resources.getDimensionPixelSize(2131166582);
    this.folderRowGap = resources.getDimensionPixelSize(2131166588);
    this.folderColGap = resources.getDimensionPixelSize(2131166586);
    this.folderHalfGap = resources.getDimensionPixelSize(2131166592);
    this.folderOuterGap = resources.getDimensionPixelSize(2131166590);
    this.folderPaddingLeft = resources.getDimensionPixelSize(2131166544);
    this.folderPaddingTop = resources.getDimensionPixelSize(2131166542);
    this.folderPaddingRight = resources.getDimensionPixelSize(2131166548);
    this.folderPaddingBottom = resources.getDimensionPixelSize(2131166546);
    this.folderGapX = resources.getDimensionPixelSize(2131166552);
    this.folderGapY = resources.getDimensionPixelSize(2131166550);
    this.folderTitleGap = resources.getDimensionPixelSize(2131166556);
    this.folderTitleMargin = resources.getDimensionPixelSize(2131166554);
    this.iconCellHeight = resources.getDimensionPixelSize(2131166752);
    this.iconCellGap = resources.getDimensionPixelSize(2131166753);
    this.iconCellInset = resources.getDimensionPixelSize(2131166754);
    this.folderBorderWidth = resources.getDimensionPixelSize(2131166594);
    this.folderBorderHeight = resources.getDimensionPixelSize(2131166596);
    this.folderBorderInset = resources.getDimensionPixelSize(2131166598);
    this.folderRight = resources.getDimensionPixelSize(2131166558);
    this.folderTop = resources.getDimensionPixelSize(2131166560);
    this.folderBottom = resources.getDimensionPixelSize(2131166562);
    this.titleOffsetY = resources.getDimensionPixelSize(2131166756);
    this.titleGapX = resources.getDimensionPixelSize(2131166757);
    this.titleGapY = resources.getDimensionPixelSize(2131166758);
    this.hotseatTop = resources.getDimensionPixelSize(2131166603);
    this.hotseatRight = resources.getDimensionPixelSize(2131166605);
    this.hotseatBottom = resources.getDimensionPixelSize(2131166607);
    this.iconBadgeTop = resources.getDimensionPixelSize(2131166567);
    this.iconBadgeRight = resources.getDimensionPixelSize(2131166569);
    this.iconBadgeBottom = resources.getDimensionPixelSize(2131166571);
    // Only the fields with a second resource are replaced. Fields such as folderPreviewWidth,
    // folderCellWidth and iconCellHeight keep their single value in both styles.
    if (!standardStyle) {
      this.folderBorderWidth = resources.getDimensionPixelSize(2131166595);
      this.folderBorderHeight = resources.getDimensionPixelSize(2131166597);
      this.folderBorderInset = resources.getDimensionPixelSize(2131166599);
      this.folderRight = resources.getDimensionPixelSize(2131166559);
      this.folderTop = resources.getDimensionPixelSize(2131166561);
      this.folderBottom = resources.getDimensionPixelSize(2131166563);
      this.hotseatTop = resources.getDimensionPixelSize(2131166604);
      this.hotseatRight = resources.getDimensionPixelSize(2131166606);
      this.hotseatBottom = resources.getDimensionPixelSize(2131166608);
      this.iconBadgeTop = resources.getDimensionPixelSize(2131166568);
      this.iconBadgeRight = resources.getDimensionPixelSize(2131166570);
      this.iconBadgeBottom = resources.getDimensionPixelSize(2131166572);
      this.folderIconWidth = resources.getDimensionPixelSize(2131166581);
      this.folderIconHeight = resources.getDimensionPixelSize(2131166579);
      this.folderTitleWidth = resources.getDimensionPixelSize(2131166585);
      this.folderTitleHeight = resources.getDimensionPixelSize(2131166583);
      this.folderRowGap = resources.getDimensionPixelSize(2131166589);
      this.folderColGap = resources.getDimensionPixelSize(2131166587);
      this.folderHalfGap = resources.getDimensionPixelSize(2131166593);
      this.folderOuterGap = resources.getDimensionPixelSize(2131166591);
      this.folderPaddingLeft = resources.getDimensionPixelSize(2131166545);
      this.folderPaddingTop = resources.getDimensionPixelSize(2131166543);
      this.folderPaddingRight = resources.getDimensionPixelSize(2131166549);
      this.folderPaddingBottom = resources.getDimensionPixelSize(2131166547);
      this.folderGapX = resources.getDimensionPixelSize(2131166553);
      this.folderGapY = resources.getDimensionPixelSize(2131166551);
      this.folderTitleGap = resources.getDimensionPixelSize(2131166557);
      this.folderTitleMargin = resources.getDimensionPixelSize(2131166555);
    }
    // Same ratio pattern as above, but the numerators use getDimensionPixelSize, so they are
    // rounded to whole pixels before the division, and there is no standard or non-standard
    // choice.
    this.iconCellRatioX = (float) resources.getDimensionPixelSize(2131166755) / (LauncherConfig.getInstance().getCellMaskWidth(animDisabled) - LauncherConfig.getInstance().getCellMaskPadding(animDisabled) * 2);
    this.folderTitleRatioX = (float) resources.getDimensionPixelSize(2131166600) / (LauncherConfig.getInstance().getFolderTitleMaskWidth(animDisabled) - LauncherConfig.getInstance().getFolderTitleMaskPadding(animDisabled) * 2);
    this.folderTitleRatio = (float) resources.getDimensionPixelSize(2131166564) / (LauncherConfig.getInstance().getFolderMaskWidth(animDisabled) - LauncherConfig.getInstance().getFolderMaskPadding(animDisabled) * 2);
    this.titleRatio = (float) resources.getDimensionPixelSize(2131166759) / (LauncherConfig.getInstance().getTitleMaskWidth(animDisabled) - LauncherConfig.getInstance().getTitleMaskPadding(animDisabled) * 2);
    this.hotseatRatio = (float) resources.getDimensionPixelSize(2131166609) / (LauncherConfig.getInstance().getHotseatMaskWidth(animDisabled) - LauncherConfig.getInstance().getHotseatMaskPadding(animDisabled) * 2);
    this.iconTitleRatio = (float) resources.getDimensionPixelSize(2131166573) / (LauncherConfig.getInstance().getIconCellMaskWidth(animDisabled) - LauncherConfig.getInstance().getIconCellMaskPadding(animDisabled) * 2);
  }

  /**
   * Computes one folder preview layout. The content box comes from the icon mask, or from cell
   * sizes and gaps when no mask exists, minus the icon gaps. It then derives a preview size, an
   * inset Rect, a clip Rect and a top-left point, and stores all four under buildPreviewKey.
   */
  public final void initFolderIconPreview(boolean showTitle, boolean showFolderTitle, int morphState, int iconSize, int layoutType, Paint paint) {
    // This title combination is not laid out: nothing is stored for it, so lookups with both flags
    // true find no entry.
    if (showTitle && showFolderTitle) {
      Logger.error("DeformIconSizeStyleManager", "initAllFolderIconPreviewIcon  showTitle && showFolderTitle no this scene continue");
      return;
    }
    Rect previewRect = new Rect();
    Rect clipRect = new Rect();
    Point point = new Point();
    int spanX = CellLayout2.getSpanX(morphState);
    int spanY = CellLayout2.getSpanY(morphState);
    IconMaskData maskData = LauncherConfig.getInstance().getIconMaskData(spanX, spanY, iconSize, 1, layoutType, 1, showTitle);
    int width;
    int height;
    // Without mask data, the box spans the cells plus the inner gaps. With cell width 100, gap 20
    // and spanX 2 the width is 220.
    if (maskData == null) {
      width = LauncherEnvironmentManager.getInstance().getCellWidthOf(layoutType) * spanX + LauncherEnvironmentManager.getInstance().getCellGapX(layoutType) * (spanX - 1);
      height = LauncherEnvironmentManager.getInstance().getCellHeightOf(layoutType) * spanY + LauncherEnvironmentManager.getInstance().getCellGapY(layoutType) * (spanY - 1);
    } else {
      width = maskData.getWidth();
      height = maskData.getHeight();
    }

    int gapX = LauncherConfig.getInstance().getIconGapX(iconSize, layoutType, false, showTitle);
    int gapY = LauncherConfig.getInstance().getIconGapY(iconSize, layoutType, false, showTitle);
    int paddingY = LauncherConfig.getInstance().getIconPaddingY(iconSize, layoutType, false, showTitle);
    // Content width loses a gap on both sides. Content height loses one vertical gap plus the
    // bottom padding. Both feed the padding helpers and every branch below.
    int contentWidth = width - gapX * 2;
    int contentHeight = height - gapY - paddingY;
    int min = Math.min(contentWidth, contentHeight);
    float padding = this.computePreviewPadding(showFolderTitle, morphState, contentWidth, contentHeight);
    float[] paddings = this.computePreviewPaddings(showFolderTitle, morphState, contentWidth, contentHeight);
    int previewSize;
    if (morphState == 3) {
      if (!showFolderTitle) {
        // Scales the padded square side by the ratio of the rows-4 and rows-3 X offsets. For
        // example min 200 and padding 24 give 152; with offsets 188 and 252 that is 152 / 188 *
        // 252 = 203. The rows-4 key exists only if PREVIEW_COUNT_Y is 4; otherwise it reads as 0
        // and the size is 0.
        previewSize = (int) ((min - 2.0f * padding) / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
        int inset = (int) padding;
        previewRect.bottom = inset;
        previewRect.top = inset;
        previewRect.right = inset;
        previewRect.left = inset;
        clipRect.bottom = inset;
        clipRect.top = inset;
        clipRect.right = inset;
        clipRect.left = inset;
      } else {
        previewSize = (int) (min - 2.0f * padding);
        // With a folder title, the preview is laid out by the rows-2 width and pinned above a
        // bottom inset of paddings[0]. Content height 200, bottom 28 and preview height 100 give a
        // top inset of 72.
        float previewHeight = previewSize / this.getIconXOffset(iconSize, showTitle, 4) * this.getIconXOffset(iconSize, showTitle, 2);
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        float titlePadding = paddings[0];
        previewRect.bottom = (int) titlePadding;
        previewRect.top = (int) (contentHeight - previewRect.bottom - previewHeight);
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (morphState == 5) {
      if (!showFolderTitle) {
        previewSize = (int) ((min - 2.0f * padding) / this.getIconXOffset(iconSize, showTitle, 2) * this.getIconXOffset(iconSize, showTitle, 4));
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        int vertical = (contentHeight - previewSize) / 2;
        previewRect.bottom = vertical;
        previewRect.top = vertical;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.bottom = vertical;
        clipRect.top = vertical;
      } else {
        previewSize = (int) ((min - 2.0f * padding) / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        float titlePadding = paddings[0];
        previewRect.top = contentHeight - (int) titlePadding - previewSize;
        previewRect.bottom = (int) titlePadding;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (morphState == 4) {
      if (!showFolderTitle) {
        // Morph state 4 is wider than tall. The size is driven by paddings[0] on the short side,
        // and the preview is centred horizontally with equal left and right insets.
        previewSize = (int) ((min - paddings[0] * 2.0f) / this.getIconXOffset(iconSize, showTitle, 2) * this.getIconXOffset(iconSize, showTitle, 4));
        int horizontal = (contentWidth - previewSize) / 2;
        previewRect.right = horizontal;
        previewRect.left = horizontal;
        float titlePadding = paddings[0];
        previewRect.top = previewRect.bottom = (int) titlePadding;
        clipRect.right = horizontal;
        clipRect.left = horizontal;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      } else {
        previewSize = (int) ((min - paddings[0] * 2.0f) / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
        // With a title, the preview is pushed to the right, ending one padding from the right
        // edge. The left inset takes the remaining width.
        previewRect.left = (int) (contentWidth - previewSize - padding);
        int inset = (int) padding;
        previewRect.right = inset;
        float titlePadding = paddings[0];
        previewRect.top = previewRect.bottom = (int) titlePadding;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (!showFolderTitle) {
      previewSize = (int) (min - 2.0f * padding);
      if (contentWidth < contentHeight) {
        previewRect.left = previewRect.right = (int) padding;
        previewRect.top = previewRect.bottom = (contentHeight - previewSize) / 2;
      } else if (contentWidth > contentHeight) {
        previewRect.top = previewRect.bottom = (int) paddings[0];
        previewRect.left = previewRect.right = (contentWidth - previewSize) / 2;
      } else {
        int inset = (int) padding;
        previewRect.bottom = inset;
        previewRect.top = inset;
        previewRect.right = inset;
        previewRect.left = inset;
      }
      clipRect.left = previewRect.left;
      clipRect.right = previewRect.right;
      clipRect.top = previewRect.top;
      clipRect.bottom = previewRect.bottom;
    } else if (contentWidth < contentHeight) {
      previewSize = (int) (min - 2.0f * padding);
      float previewHeight = previewSize / this.getIconXOffset(iconSize, showTitle, 4) * this.getIconXOffset(iconSize, showTitle, 3);
      int inset = (int) padding;
      previewRect.right = inset;
      previewRect.left = inset;
      paint.setTextSize(FolderIconUtilities.getFolderTitleTextSize(morphState, iconSize, layoutType));
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      int vertical = (int) (contentHeight - Math.round(fontMetrics.descent - fontMetrics.ascent) - previewHeight - paddings[1]) / 2;
      previewRect.bottom = vertical;
      previewRect.top = (int) (contentHeight - vertical - previewHeight);
      clipRect.right = inset;
      clipRect.left = inset;
      clipRect.bottom = vertical;
      clipRect.top = vertical;
    } else if (contentWidth > contentHeight) {
      paint.setTextSize(FolderIconUtilities.getFolderTitleTextSize(morphState, iconSize, layoutType));
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      int textHeight = Math.round(fontMetrics.descent - fontMetrics.ascent);
      float available = contentHeight - paddings[0] * 2.0f - paddings[1];
      float titleSize = textHeight;
      float previewHeight = available - titleSize;
      previewSize = (int) (previewHeight / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
      int horizontal = (int) ((contentWidth - previewHeight / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4)) / 2.0f);
      previewRect.right = horizontal;
      previewRect.left = horizontal;
      float titlePadding = paddings[0];
      // The top inset skips the title text, the edge padding and the gap, so the preview starts
      // directly below the title band.
      previewRect.top = (int) (titleSize + titlePadding + paddings[1]);
      previewRect.bottom = (int) titlePadding;
      clipRect.right = horizontal;
      clipRect.left = horizontal;
      clipRect.top = clipRect.bottom = (int) titlePadding;
    } else {
      previewSize = (int) (min - 2.0f * padding);
      float previewHeight = previewSize / this.getIconXOffset(iconSize, showTitle, 4) * this.getIconXOffset(iconSize, showTitle, 3);
      int inset = (int) padding;
      previewRect.right = inset;
      previewRect.left = inset;
      previewRect.top = (int) (contentHeight - padding - previewHeight);
      previewRect.bottom = inset;
      clipRect.right = inset;
      clipRect.left = inset;
      clipRect.bottom = inset;
      clipRect.top = inset;
    }

    String key = this.buildPreviewKey(morphState, iconSize, layoutType, showTitle, showFolderTitle);
    this.previewSizes.put(key, previewSize);
    this.previewRects.put(key, previewRect);
    // The stored point is the preview's top-left offset inside the content box, taken from the
    // left and top insets. A new Point and new Rects are created per call, so entries never share
    // objects.
    point.x = previewRect.left;
    point.y = previewRect.top;
    this.previewPoints.put(key, point);
    this.previewClipRects.put(key, clipRect);
    Logger.debug("DeformIconSizeStyleManager", "initAllFolderIconPreviewIcon =" + key + "_previewSize =" + previewSize + "_previewPoint =" + point.toString() + "_previewAndTitleClipRect =" + clipRect.toString());
  }

  /**
   * 1080x2520 counterpart of initFolderIconPreview. Sizes are driven by content width rather than
   * the shorter side, and heights are derived from the width through the aspect ratio of the
   * PREVIEW_COUNT_Y offsets. Only the branch arithmetic differs; the storage is the same.
   */
  public final void initFolderIconPreviewFor21To9(boolean showTitle, boolean showFolderTitle, int morphState, int iconSize, int layoutType, Paint paint) {
    if (showTitle && showFolderTitle) {
      Logger.error("DeformIconSizeStyleManager", "initAllFolderIconPreviewIconFor21To9Screen  showTitle && showFolderTitle no this scene continue");
      return;
    }
    Rect previewRect = new Rect();
    Rect clipRect = new Rect();
    Point point = new Point();
    int spanX = CellLayout2.getSpanX(morphState);
    int spanY = CellLayout2.getSpanY(morphState);
    IconMaskData maskData = LauncherConfig.getInstance().getIconMaskData(spanX, spanY, iconSize, 1, layoutType, 1, showTitle);
    String sizeKey = this.buildIconSizeKey(iconSize, showTitle, FolderIcon.PREVIEW_COUNT_Y);
    // Requires the PREVIEW_COUNT_Y entry for this size and title flag to exist. A missing entry
    // unboxes null and throws a NullPointerException, which is why initFolderLayout fills the
    // offset maps first.
    float folderWidth = this.iconXOffsets.get(sizeKey).floatValue();
    float folderHeight = this.iconYOffsets.get(sizeKey).floatValue();
    int width;
    int height;
    if (maskData == null) {
      width = LauncherEnvironmentManager.getInstance().getCellWidthOf(layoutType) * spanX + LauncherEnvironmentManager.getInstance().getCellGapX(layoutType) * (spanX - 1);
      height = LauncherEnvironmentManager.getInstance().getCellHeightOf(layoutType) * spanY + LauncherEnvironmentManager.getInstance().getCellGapY(layoutType) * (spanY - 1);
    } else {
      width = maskData.getWidth();
      height = maskData.getHeight();
    }

    int gapX = LauncherConfig.getInstance().getIconGapX(iconSize, layoutType, false, showTitle);
    int gapY = LauncherConfig.getInstance().getIconGapY(iconSize, layoutType, false, showTitle);
    int paddingY = LauncherConfig.getInstance().getIconPaddingY(iconSize, layoutType, false, showTitle);
    int contentWidth = width - gapX * 2;
    int contentHeight = height - gapY - paddingY;
    float padding = this.computePreviewPadding(showFolderTitle, morphState, contentWidth, contentHeight);
    float[] paddings = this.computePreviewPaddings(showFolderTitle, morphState, contentWidth, contentHeight);
    int previewWidth;
    if (morphState == 3) {
      if (!showFolderTitle) {
        previewWidth = (int) ((contentWidth - padding * 2.0f) / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
        // Width is turned into height with the folder aspect (width / folderWidth * folderHeight,
        // truncated), then rescaled by the Y offset ratio for rows 3 and 4. The box is centred
        // vertically.
        float previewHeight = (int) (previewWidth / folderWidth * folderHeight) / this.getIconYOffset(iconSize, showTitle, 4) * this.getIconYOffset(iconSize, showTitle, 3);
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        int vertical = (int) ((contentHeight - previewHeight) / 2.0f);
        previewRect.bottom = vertical;
        previewRect.top = vertical;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.bottom = vertical;
        clipRect.top = vertical;
      } else {
        previewWidth = (int) (contentWidth - 2.0f * padding);
        float previewHeight = (int) (previewWidth / folderWidth * folderHeight) / this.getIconYOffset(iconSize, showTitle, 4) * this.getIconYOffset(iconSize, showTitle, 2);
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        float titlePadding = paddings[0];
        previewRect.bottom = (int) titlePadding;
        previewRect.top = (int) (contentHeight - previewRect.bottom - previewHeight);
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (morphState == 5) {
      if (!showFolderTitle) {
        previewWidth = (int) ((contentWidth - padding * 2.0f) / this.getIconXOffset(iconSize, showTitle, 2) * this.getIconXOffset(iconSize, showTitle, 4));
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        int vertical = (int) ((contentHeight - (int) (previewWidth / folderWidth * folderHeight)) / 2.0f);
        previewRect.bottom = vertical;
        previewRect.top = vertical;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.bottom = vertical;
        clipRect.top = vertical;
      } else {
        previewWidth = (int) ((contentWidth - 2.0f * padding) / this.getIconXOffset(iconSize, showTitle, 3) * this.getIconXOffset(iconSize, showTitle, 4));
        int inset = (int) padding;
        previewRect.right = inset;
        previewRect.left = inset;
        float titlePadding = paddings[0];
        previewRect.top = contentHeight - (int) titlePadding - (int) (previewWidth / folderWidth * folderHeight);
        previewRect.bottom = (int) titlePadding;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (morphState == 4) {
      if (!showFolderTitle) {
        // Here the height drives the size. Padded height is scaled by the rows-4 to rows-2 Y
        // ratio, truncated, then converted to width via folderWidth / folderHeight and centred
        // horizontally.
        previewWidth = (int) ((int) ((contentHeight - paddings[0] * 2.0f) / this.getIconYOffset(iconSize, showTitle, 2) * this.getIconYOffset(iconSize, showTitle, 4)) / folderHeight * folderWidth);
        int horizontal = (contentWidth - previewWidth) / 2;
        previewRect.right = horizontal;
        previewRect.left = horizontal;
        float titlePadding = paddings[0];
        previewRect.top = previewRect.bottom = (int) titlePadding;
        clipRect.right = horizontal;
        clipRect.left = horizontal;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      } else {
        previewWidth = (int) ((int) ((contentHeight - paddings[0] * 2.0f) / this.getIconYOffset(iconSize, showTitle, 3) * this.getIconYOffset(iconSize, showTitle, 4)) / folderHeight * folderWidth);
        previewRect.left = (int) (contentWidth - previewWidth - padding);
        int inset = (int) padding;
        previewRect.right = inset;
        float titlePadding = paddings[0];
        previewRect.top = previewRect.bottom = (int) titlePadding;
        clipRect.right = inset;
        clipRect.left = inset;
        clipRect.top = clipRect.bottom = (int) titlePadding;
      }
    } else if (!showFolderTitle) {
      // Uses <=, so square boxes are also handled here, with side padding and vertical centring
      // from the aspect-derived height.
      if (contentWidth <= contentHeight) {
        previewWidth = (int) (contentWidth - 2.0f * padding);
        previewRect.left = previewRect.right = (int) padding;
        previewRect.top = previewRect.bottom = (contentHeight - (int) (previewWidth / folderWidth * folderHeight)) / 2;
      } else if (contentWidth > contentHeight) {
        float titlePadding = paddings[0];
        // Wide boxes without a title take their width from the padded height and the folder aspect
        // ratio, then centre horizontally.
        previewWidth = (int) ((int) (contentHeight - 2.0f * titlePadding) / folderHeight * folderWidth);
        previewRect.top = previewRect.bottom = (int) titlePadding;
        previewRect.left = previewRect.right = (contentWidth - previewWidth) / 2;
      } else {
        previewWidth = 0;
      }
      clipRect.left = previewRect.left;
      clipRect.right = previewRect.right;
      clipRect.top = previewRect.top;
      clipRect.bottom = previewRect.bottom;
    } else if (contentWidth < contentHeight) {
      previewWidth = (int) (contentWidth - 2.0f * padding);
      float previewHeight = (int) (previewWidth / folderWidth * folderHeight) / this.getIconYOffset(iconSize, showTitle, 4) * this.getIconYOffset(iconSize, showTitle, 3);
      int inset = (int) padding;
      previewRect.right = inset;
      previewRect.left = inset;
      paint.setTextSize(FolderIconUtilities.getFolderTitleTextSize(morphState, iconSize, layoutType));
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      int vertical = (int) (contentHeight - Math.round(fontMetrics.descent - fontMetrics.ascent) - previewHeight - paddings[1]) / 2;
      previewRect.bottom = vertical;
      previewRect.top = (int) (contentHeight - vertical - previewHeight);
      clipRect.right = inset;
      clipRect.left = inset;
      clipRect.bottom = vertical;
      clipRect.top = vertical;
    } else if (contentWidth > contentHeight) {
      paint.setTextSize(FolderIconUtilities.getFolderTitleTextSize(morphState, iconSize, layoutType));
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      int textHeight = Math.round(fontMetrics.descent - fontMetrics.ascent);
      float available = contentHeight - paddings[0] * 2.0f - paddings[1];
      float titleSize = textHeight;
      // The height left after the title band is mapped through the Y offset ratio and then the
      // folder aspect to give the preview width.
      previewWidth = (int) ((int) ((available - titleSize) / this.getIconYOffset(iconSize, showTitle, 3) * this.getIconYOffset(iconSize, showTitle, 4)) / folderHeight * folderWidth);
      int horizontal = (int) ((contentWidth - previewWidth) / 2.0f);
      previewRect.right = horizontal;
      previewRect.left = horizontal;
      float titlePadding = paddings[0];
      previewRect.top = (int) (titleSize + titlePadding + paddings[1]);
      previewRect.bottom = (int) titlePadding;
      clipRect.right = horizontal;
      clipRect.left = horizontal;
      clipRect.top = clipRect.bottom = (int) titlePadding;
    } else {
      previewWidth = (int) (contentWidth - 2.0f * padding);
      float previewHeight = (int) (previewWidth / folderWidth * folderHeight) / this.getIconYOffset(iconSize, showTitle, 4) * this.getIconYOffset(iconSize, showTitle, 3);
      int inset = (int) padding;
      previewRect.right = inset;
      previewRect.left = inset;
      float titlePadding = paddings[0];
      // The square, titled case anchors the preview to a bottom inset of paddings[0], not padding
      // as the non-21:9 builder does. Top and clip insets follow that value.
      previewRect.top = (int) (contentHeight - titlePadding - previewHeight);
      previewRect.bottom = (int) titlePadding;
      clipRect.right = inset;
      clipRect.left = inset;
      clipRect.top = clipRect.bottom = (int) titlePadding;
    }

    String key = this.buildPreviewKey(morphState, iconSize, layoutType, showTitle, showFolderTitle);
    // The value stored in previewSizes is the preview width. The keys match the other builder, so
    // consumers read either variant the same way.
    this.previewSizes.put(key, previewWidth);
    this.previewRects.put(key, previewRect);
    point.x = previewRect.left;
    point.y = previewRect.top;
    this.previewPoints.put(key, point);
    this.previewClipRects.put(key, clipRect);
    Logger.debug("DeformIconSizeStyleManager", "initAllFolderIconPreviewIconFor21To9Screen =" + key + "_previewWidth =" + previewWidth + "_previewPoint =" + point.toString() + "_previewAndTitleClipRect =" + clipRect.toString());
  }

  /**
   * Builds an OriginFolderParams for every layout, size, morph state, title and shape combination.
   * Layout 6 is included here but not in the preview maps. Existing styles are dropped first.
   */
  public void initAllOriginFolderMap() {
    // Uses the Launcher when available, else the application context, and returns without touching
    // folderStyleMap when neither exists.
    Context context;
    if (Launcher.getInstance() == null) {
      context = LauncherApplication.getInstance();
    } else {
      context = Launcher.getInstance();
    }

    if (context == null) {
      return;
    }
    this.folderStyleMap.clear();
    Resources resources = context.getResources();
    this.folderTitleSize = resources.getDimensionPixelSize(2131165727);
    this.folderTitleBottom = resources.getDimensionPixelSize(2131165724);
    this.folderTitleTop = resources.getDimensionPixelSize(2131165728);
    this.folderTitleLeft = resources.getDimensionPixelSize(2131165725);
    this.iconPaddingBottom = resources.getDimensionPixelSize(2131165726);
    this.folderMaskWidth = resources.getDimensionPixelSize(2131168585);
    this.folderMaskHeight = resources.getDimensionPixelSize(2131168584);
    this.folderBadgeSize = resources.getDimensionPixelSize(2131167301);
    this.folderBadgeOffset = resources.getDimensionPixelSize(2131167301);
    // Badge margin is dropped entirely when the environment reports a hidden hotseat. Otherwise it
    // uses the badge dimension.
    if (LauncherEnvironmentManager.getInstance().isHotseatHidden()) {
      this.folderBadgeMargin = 0;
    } else {
      this.folderBadgeMargin = resources.getDimensionPixelSize(2131167301);
    }

    int[] layoutTypes = new int[]{5, 4, 1, 6};
    int[] iconSizes = new int[]{0, 1, 2};
    int[] morphStates = new int[]{3, 5, 4, 6};
    boolean[] showTitles = new boolean[]{false, true};
    int[] iconShapes = new int[]{0, 1, 2};

    // 3 sizes x 4 layouts x 4 morph states x 2 title flags x 3 shapes is 288 iterations, each
    // storing one OriginFolderParams.
    for (int sizeIndex = 0; sizeIndex < 3; ++sizeIndex) {
      for (int layoutIndex = 0; layoutIndex < 4; ++layoutIndex) {
        for (int morphIndex = 0; morphIndex < 4; ++morphIndex) {
          for (int titleIndex = 0; titleIndex < 2; ++titleIndex) {
            for (int shapeIndex = 0; shapeIndex < 3; ++shapeIndex) {
              int spanX = CellLayout2.getSpanX(morphStates[morphIndex]);
              int spanY = CellLayout2.getSpanY(morphStates[morphIndex]);
              // The origin mask depends only on size, layout and title flag, so the same lookup
              // repeats across morph states and shapes. maskScale is the share of the mask width
              // left after both side paddings: (120 - 2*12) / 120 = 0.8. A missing mask gives 1.0.
              IconMaskData originMask = LauncherConfig.getInstance().getOriginMaskData(iconSizes[sizeIndex], layoutTypes[layoutIndex], 1, 1, showTitles[titleIndex]);
              float maskScale;
              if (originMask != null) {
                int originWidth = originMask.getWidth();
                maskScale = (float) (originWidth - (int) originMask.mPaddingLeft * 2) / originWidth;
              } else {
                Logger.debug("DeformIconSizeStyleManager", "initAllOriginFolderMap iconMaskDataOrigin is null");
                maskScale = 1.0f;
              }

              IconMaskData maskData = LauncherConfig.getInstance().getIconMaskData(spanX, spanY, iconSizes[sizeIndex], 1, layoutTypes[layoutIndex], 1, showTitles[titleIndex]);
              int width;
              int height;
              // Same content box rule as the preview builders: mask size when available, otherwise
              // cells plus inner gaps. The icon gaps and bottom padding are then removed.
              if (maskData == null) {
                width = LauncherEnvironmentManager.getInstance().getCellWidthOf(layoutTypes[layoutIndex]) * spanX + LauncherEnvironmentManager.getInstance().getCellGapX(layoutTypes[layoutIndex]) * (spanX - 1);
                height = LauncherEnvironmentManager.getInstance().getCellHeightOf(layoutTypes[layoutIndex]) * spanY + LauncherEnvironmentManager.getInstance().getCellGapY(layoutTypes[layoutIndex]) * (spanY - 1);
              } else {
                width = maskData.getWidth();
                height = maskData.getHeight();
              }

              int gapX = LauncherConfig.getInstance().getIconGapX(iconSizes[sizeIndex], layoutTypes[layoutIndex], false, showTitles[titleIndex]);
              int gapY = LauncherConfig.getInstance().getIconGapY(iconSizes[sizeIndex], layoutTypes[layoutIndex], false, showTitles[titleIndex]);
              int paddingY = LauncherConfig.getInstance().getIconPaddingY(iconSizes[sizeIndex], layoutTypes[layoutIndex], false, showTitles[titleIndex]);
              int contentWidth = width - gapX * 2;
              int contentHeight = height - gapY - paddingY;
              int previewWidth;
              boolean singleCell;
              int previewHeight;
              int badgeMargin;
              int rows;
              int columns;
              // A 1x1 folder always gets a 3x3 grid. Base size 100 with badge 10 on a non-mellow
              // shape in layout 4 with offset 6 gives 100 - 10 - 6 = 84 on each side.
              if (spanX == 1 && spanY == 1) {
                previewWidth = this.folderTitleSize;
                previewHeight = this.folderTitleBottom;
                if (iconShapes[shapeIndex] != 2) {
                  int badgeSize = this.folderBadgeSize;
                  previewWidth -= badgeSize;
                  previewHeight -= badgeSize;
                }
                if (layoutTypes[layoutIndex] == 4) {
                  int badgeOffset = this.folderBadgeOffset;
                  previewWidth -= badgeOffset;
                  previewHeight -= badgeOffset;
                }
                badgeMargin = this.folderBadgeMargin;
                singleCell = true;
                rows = 3;
                columns = 3;
              } else {
                previewWidth = this.folderTitleTop;
                previewHeight = this.folderTitleLeft;
                // Larger spans use 1 column for single-width spans and 3 otherwise, and 1 row for
                // single-height spans and 3 otherwise. A 2x1 span gets 3 columns and 1 row. No
                // badge margin applies.
                columns = spanX == 1 ? 1 : 3;
                if (spanY == 1) {
                  rows = 1;
                } else {
                  rows = 3;
                }
                singleCell = false;
                badgeMargin = 0;
              }
              int maskHeight = this.folderMaskHeight;
              int maskWidth = this.folderMaskWidth;
              OriginFolderParams style;
              // the longer side of the folder content is always passed second
              if (contentWidth <= contentHeight) {
                style = new OriginFolderParams(contentWidth, contentHeight, columns, rows, previewHeight, previewWidth, maskHeight, maskWidth, singleCell, maskScale, badgeMargin);
                style.calculate();
                style.setOrientation(0);
              } else {
                // Besides the two content lengths, the rows and columns, the preview width and
                // height and the mask width and height all trade places. calculate() then sees one
                // consistent rotated frame, and setOrientation(1) records the swap.
                style = new OriginFolderParams(contentHeight, contentWidth, rows, columns, previewWidth, previewHeight, maskWidth, maskHeight, singleCell, maskScale, badgeMargin);
                style.calculate();
                style.setOrientation(1);
              }
              Logger.debug("DeformIconSizeStyleManager.initAllOriginFolderMap", "layoutType: " + layoutTypes[layoutIndex] + " showTitle: " + showTitles[titleIndex] + " iconSize: " + iconSizes[sizeIndex] + " morphState: " + morphStates[morphIndex] + style);
              // Keys come from buildFolderStyleKey, so layout 6 is stored under the
              // LAYOUT_TYPE_3_4 name.
              this.putFolderStyle(layoutTypes[layoutIndex], iconSizes[sizeIndex], showTitles[titleIndex], morphStates[morphIndex], iconShapes[shapeIndex], style);
            }
          }
        }
      }
    }
  }

  public boolean isDeformModeAllowed() {
    return this.isNormalDeform();
  }

  /**
   * True when either the PelsaLiaManager icon size or the theme icon size setting is 1.
   */
  public boolean isDeformStyleOne() {
    return PelsaLiaManager.getInstance().getIconSize() == 1 || ThemeUtils.getIconSizeSetting() == 1;
  }

  /**
   * Deform mode is allowed when the PelsaLiaManager icon size is 0 or 1. The theme setting is not
   * consulted here.
   */
  public boolean isNormalDeform() {
    return PelsaLiaManager.getInstance().getIconSize() == 1 || PelsaLiaManager.getInstance().getIconSize() == 0;
  }

  /**
   * Null info yields false. Otherwise a redraw is needed when deform mode is allowed and the order
   * index is -100 or non-negative, or a FolderInfo reports its icon animating. Index -101 with no
   * animation gives false.
   */
  public boolean needRedrawExploreIcon(ItemInfo2 info) {
    boolean result = false;
    if (info == null) {
      Logger.debug("DeformIconSizeStyleManager", "isNeedRedrawWorkspaceExploreIcon info is null");
      return false;
    }
    boolean iconAnimating = info instanceof FolderInfo ? ((FolderInfo) info).isIconAnimating() : false;
    return this.isDeformModeAllowed() && (info.getOrderIndex() == -100L || info.getOrderIndex() >= 0L || iconAnimating) ? true : result;
  }

  public boolean isDeformStyleZero() {
    return PelsaLiaManager.getInstance().getIconSize() == 0 || ThemeUtils.getIconSizeSetting() == 0;
  }

  /**
   * Overwrites any previous style under the same key, including ones from other inputs that
   * collapse to that key name.
   */
  public final void putFolderStyle(int layoutType, int iconSize, boolean showTitle, int morphState, int iconShape, OriginFolderParams style) {
    String key = this.buildFolderStyleKey(layoutType, iconSize, showTitle, morphState, iconShape);
    this.folderStyleMap.put(key, style);
  }

  /**
   * Non-animated entry point: forwards everything with isAnim set to false.
   */
  public void setWidgetSize(List<LauncherActivityViewContainer> otherPagedActivityViews, List<LauncherActivityViewContainer> activityViews, List<LauncherAppWidgetHostView> otherPagedWidgets, List<LauncherAppWidgetHostView> oldPlanWidgets, int widgetPlan, boolean styleChanged, IconStyleInfo styleInfo, long duration) {
    this.applyWidgetSize(otherPagedActivityViews, activityViews, otherPagedWidgets, oldPlanWidgets, widgetPlan, false, styleChanged, styleInfo, duration);
  }

  /**
   * Processes four groups in order: old-plan widgets, widgets on other pages, activity views, then
   * activity views on other pages. Each group is skipped when null or empty. Processed lists are
   * cleared, except that activityViews is cleared only on the animated path.
   */
  public void applyWidgetSize(List<LauncherActivityViewContainer> otherPagedActivityViews, List<LauncherActivityViewContainer> activityViews, List<LauncherAppWidgetHostView> otherPagedWidgets, List<LauncherAppWidgetHostView> oldPlanWidgets, int widgetPlan, boolean isAnim, boolean styleChanged, IconStyleInfo styleInfo, long duration) {
    Logger.debug("DeformIconSizeStyleManager", "setWidgetSize. isAnim " + isAnim);
    if (oldPlanWidgets != null && oldPlanWidgets.size() > 0) {
      // Before-state snapshots are taken here, before refreshWidgetPlan changes the layout, so
      // each style animation starts from the old look. The snapshot source depends on the widget
      // kind: new-style, icon-aligned or fallback.
      if (isAnim) {
        DeformAnimHelper.prepareWidgets(oldPlanWidgets);
        for (LauncherAppWidgetHostView view : oldPlanWidgets) {
          if (view != null && view.getLauncherAppWidgetView() != null && view.getLauncherAppWidgetView().getParent() != null) {
            boolean titleShown;
            if (view.getTag() instanceof LauncherAppWidgetInfo) {
              titleShown = ((LauncherAppWidgetInfo) view.getTag()).isTitleShown();
            } else {
              titleShown = false;
            }
            if (view.getLauncherAppWidgetView().isNewStyle()) {
              ImageView animView = view.getAnimView();
              Bitmap bitmap = view.getSnapshotBitmap(false, true);
              animView.setImageBitmap(bitmap);
              view.getLauncherAppWidgetView().setStyleAnim(bitmap, styleChanged, styleInfo, true, titleShown, duration, animView);
              continue;
            }
            if (LauncherEnvironmentManager.getInstance().isWidgetAlignIcon(view.getWidgetType())) {
              Bitmap bitmap = view.getAnimSnapshot(false);
              ImageView animView = view.getAnimView();
              animView.setImageBitmap(bitmap);
              view.getLauncherAppWidgetView().setStyleAnim(bitmap, styleChanged, styleInfo, false, titleShown, duration, animView);
              continue;
            }
            Bitmap bitmap = view.getFallbackSnapshot(false, true);
            ImageView animView = view.getAnimView();
            animView.setImageBitmap(bitmap);
            view.getLauncherAppWidgetView().setStyleAnim(bitmap, styleChanged, styleInfo, false, titleShown, duration, animView);
          }
        }
      }
      // Switches to the new plan, then resets scale to 1 and requests layout so each widget
      // measures itself under the new plan before the after-state is captured.
      LauncherEnvironmentManager.getInstance().refreshWidgetPlan(widgetPlan);
      Logger.debug("DeformIconSizeStyleManager", "setWidgetSize. oldPlanWidgets.size(): " + oldPlanWidgets.size());
      for (LauncherAppWidgetHostView view : oldPlanWidgets) {
        if (view != null && view.getLauncherAppWidgetView() != null) {
          if (view.getLauncherAppWidgetView().isNewStyle()) {
            view.getLauncherAppWidgetView().requestLayout();
          } else {
            view.getLauncherAppWidgetView().setScaleX(1.0f);
            view.getLauncherAppWidgetView().setScaleY(1.0f);
            view.getLauncherAppWidgetView().requestLayout();
          }
        }
        if (view != null) {
          view.refreshTitle();
        }
      }
      // After-state pass. Widget id -1001 only has its title forced visible. Other widgets get the
      // new style applied, then a fresh snapshot, and prepareDraw and applyBitmap install it as
      // the end frame.
      if (isAnim) {
        for (LauncherAppWidgetHostView view : oldPlanWidgets) {
          if (view != null && view.getInfo() != null && view.getInfo().getWidgetId() == -1001) {
            view.setTitleAlpha(true);
            view.refreshTitle();
            continue;
          }
          if (view != null && view.getLauncherAppWidgetView() != null) {
            if (view.getLauncherAppWidgetView().isNewStyle()) {
              view.applyIconStyle(styleInfo);
              Bitmap bitmap = view.getSnapshotBitmap(true, true);
              view.getLauncherAppWidgetView().setClipToOutline(true);
              view.getLauncherAppWidgetView().prepareDraw();
              view.getLauncherAppWidgetView().applyBitmap(bitmap, view);
              if (view.getLauncherAppWidgetView().hasBackground()) {
                view.getLauncherAppWidgetView().setBackgroundColor(0);
              }
              view.getLauncherAppWidgetView().invalidate();
              continue;
            }
            if (LauncherEnvironmentManager.getInstance().isWidgetAlignIcon(view.getWidgetType())) {
              view.applyIconStyle(styleInfo);
              Bitmap bitmap = view.getSnapshotBitmap(true, true);
              view.getLauncherAppWidgetView().setBackgroundColor(0);
              view.getLauncherAppWidgetView().prepareDraw();
              view.getLauncherAppWidgetView().applyBitmap(bitmap, view);
              view.getLauncherAppWidgetView().invalidate();
              continue;
            }
            view.applyIconStyle(styleInfo);
            Bitmap bitmap = view.getFallbackSnapshot(true, true);
            view.getLauncherAppWidgetView().prepareDraw();
            view.getLauncherAppWidgetView().applyBitmap(bitmap, view);
            view.getLauncherAppWidgetView().invalidate();
          }
        }
      } else {
        // Without animation, each old-plan widget just sets title alpha from the
        // animation-disabled flag and its info, then takes the new style directly.
        for (LauncherAppWidgetHostView view : oldPlanWidgets) {
          if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && view.getTag() instanceof LauncherAppWidgetInfo) {
            view.setTitleAlpha(((LauncherAppWidgetInfo) view.getTag()).isTitleShown());
          } else {
            view.setTitleAlpha(false);
          }
          view.applyIconStyle(styleInfo);
        }
      }
      oldPlanWidgets.clear();
    }
    // Widgets on other pages are restyled only on the non-animated path. New-style and
    // icon-aligned widgets relayout, and when styleChanged they also reapply the style for the
    // current icon size setting.
    if (!isAnim && otherPagedWidgets != null && otherPagedWidgets.size() > 0) {
      Logger.debug("DeformIconSizeStyleManager", "setWidgetSize otherPagedWidgets.size() " + otherPagedWidgets.size());
      for (LauncherAppWidgetHostView view : otherPagedWidgets) {
        if (view != null && view.getLauncherAppWidgetView() != null && view.getLauncherAppWidgetView().isNewStyle()) {
          view.getLauncherAppWidgetView().requestLayout();
          if (styleChanged) {
            view.applyWidgetStyle(ThemeUtils.getIconSizeSetting(), view.getInfo());
          }
        } else if (view != null && view.getLauncherAppWidgetView() != null && LauncherEnvironmentManager.getInstance().isWidgetAlignIcon(view.getWidgetType())) {
          view.getLauncherAppWidgetView().requestLayout();
          if (styleChanged) {
            view.applyWidgetStyle(ThemeUtils.getIconSizeSetting(), view.getInfo());
          }
        }
        // The title stays visible only when animation is disabled and the tag is a LauncherAppWidgetInfo
        // whose title is shown.
        if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && view.getTag() instanceof LauncherAppWidgetInfo) {
          view.setTitleAlpha(((LauncherAppWidgetInfo) view.getTag()).isTitleShown());
        } else {
          view.setTitleAlpha(false);
        }
        view.applyIconStyle(styleInfo);
      }
      otherPagedWidgets.clear();
    }
    // Activity views snapshot their current bitmap at unit scale to start the style animation.
    // Then the plan refreshes, and each container receives the new parameters before any animated
    // drawable swap.
    if (activityViews != null && activityViews.size() > 0) {
      DeformAnimHelper.prepareActivityViews(activityViews);
      for (LauncherActivityViewContainer container : activityViews) {
        container.getLauncherActivityViewParent().setScaleX(1.0f);
        container.getLauncherActivityViewParent().setScaleY(1.0f);
        Bitmap bitmap = container.getBitmap();
        container.getLauncherActivityViewParent().setIconStyleAnim(bitmap, styleChanged, styleInfo, duration);
        container.refreshTitleStyle();
      }
      Logger.debug("DeformIconSizeStyleManager", "setWidgetSize widgets size: " + activityViews.size());
      LauncherEnvironmentManager.getInstance().refreshWidgetPlan(widgetPlan);
      for (LauncherActivityViewContainer container : activityViews) {
        if (container != null && container.getLauncherActivityViewParent() != null) {
          container.getLauncherActivityViewParent().setWidgetParameter(styleChanged, styleInfo);
        }
      }
      // Animated path only: the views restart their style animation with a bitmap taken after the
      // parameter change, and the list is cleared here. The non-animated path leaves activityViews
      // as it is.
      if (isAnim) {
        for (LauncherActivityViewContainer container : activityViews) {
          container.getLauncherActivityViewParent().setScaleX(1.0f);
          container.getLauncherActivityViewParent().setScaleY(1.0f);
          Bitmap bitmap = container.getBitmap();
          container.getLauncherActivityViewParent().setClipToOutline(false);
          container.getLauncherActivityViewParent().startStyleAnim();
          container.getLauncherActivityViewParent().setNewDrawable(bitmap, container, container.getLauncherActivityViewParent().getStandardPadding());
          container.getLauncherActivityViewParent().invalidate();
        }
        activityViews.clear();
      }
    }
    // Activity views on other pages. With animation disabled, an info that is a
    // LauncherActivityViewInfo with a provider component takes its title alpha from isResizable. A
    // null presenter clears it, any other info leaves it untouched, and enabled animation always
    // clears it.
    if (!isAnim && otherPagedActivityViews != null && otherPagedActivityViews.size() > 0) {
      Logger.debug("DeformIconSizeStyleManager", "setWidgetSize launcherActivityVieOtherPagedWidgets.size() " + otherPagedActivityViews.size());
      for (LauncherActivityViewContainer container : otherPagedActivityViews) {
        if (container != null && container.getLauncherActivityViewParent() != null) {
          if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
            if (container.getPresenter() != null) {
              ItemInfo2 info = container.getPresenter().getInfo();
              if (info != null && info instanceof LauncherActivityViewInfo) {
                LauncherActivityViewInfo viewInfo = (LauncherActivityViewInfo) info;
                if (viewInfo.getProviderComponent() != null) {
                  String packageName = viewInfo.getProviderComponent().getPackageName();
                  String className = viewInfo.getProviderComponent().getClassName();
                  new ComponentName(packageName, className);
                  container.setTitleAlpha(viewInfo.isResizable());
                }
              }
            } else {
              container.setTitleAlpha(false);
            }
          } else {
            container.setTitleAlpha(false);
          }
          container.getLauncherActivityViewParent().requestLayout();
        }
      }
      otherPagedActivityViews.clear();
    }
  }

  /**
   * Same as setWidgetSize but passes the caller's isAnim through, so the snapshot animation
   * branches can run.
   */
  public void applyWidgetSizeWithAnim(List<LauncherActivityViewContainer> otherPagedActivityViews, List<LauncherActivityViewContainer> activityViews, List<LauncherAppWidgetHostView> otherPagedWidgets, List<LauncherAppWidgetHostView> oldPlanWidgets, int widgetPlan, boolean isAnim, boolean styleChanged, IconStyleInfo styleInfo, long duration) {
    this.applyWidgetSize(otherPagedActivityViews, activityViews, otherPagedWidgets, oldPlanWidgets, widgetPlan, isAnim, styleChanged, styleInfo, duration);
  }

  /**
   * Returns null for a null drawable. The component flag is true only when theme icons are active
   * and the info is a ComponentGroupInfo. The result wraps the processed bitmap with the
   * application's resources.
   */
  public BitmapDrawable createThemeDrawable(BitmapDrawable drawable, int morphState, int iconSize, int layoutType, boolean scaleUp, boolean applyScale, int iconShape, int iconStyle, String packageName, String className, ItemInfo2 info, boolean showTitle) {
    if (drawable == null) {
      return null;
    }
    Bitmap bitmap = this.createScaledIcon(drawable.getBitmap(), morphState, iconSize, scaleUp, applyScale, layoutType, iconShape, iconStyle, packageName, className, ThemeUtils.shouldUseThemeIcons() && info instanceof ComponentGroupInfo, false, 0, info, showTitle);
    return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
  }

  /**
   * Uses the current icon size setting, no scale-up, and the theme's current shape and style
   * through createBitmapWithDefaults.
   */
  public BitmapDrawable createIconDrawable(BitmapDrawable drawable, int morphState, int layoutType, String packageName, String className, ItemInfo2 info) {
    if (drawable == null) {
      return null;
    }
    Bitmap bitmap = this.createBitmapWithDefaults(drawable.getBitmap(), morphState, ThemeUtils.getIconSizeSetting(), false, layoutType, packageName, className, info);
    return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
  }

  /**
   * Builds a theme icon for a span larger than one cell. The icon is cropped to its opaque box,
   * scaled to fill the scaled mask's content, clipped to the mask with SRC_IN, and drawn over a
   * scaled shadow. It returns null when Launcher, source, mask or the scaled source is missing,
   * and the source unchanged when no shadow exists.
   */
  public final Bitmap createGlobalThemeScaleBitmap(int spanX, int spanY, int iconSize, int layoutType, boolean showTitle, Bitmap orgSrc, Bitmap fallback, int morphState, int cellWidth, int cellHeight, int gapX, int gapY, ItemInfo2 info) {
    if (Launcher.getInstance() == null) {
      Logger.debug("DeformIconSizeStyleManager", "createGlobalThemeScaleBitmap. Launcher.getLauncher() is null. ");
      return null;
    }
    if (orgSrc == null) {
      Logger.debug("DeformIconSizeStyleManager", "createGlobalThemeScaleBitmap. orgSrc is null. ");
      return null;
    }
    float scale = this.getScaleRatio(spanX, iconSize, layoutType, morphState, false);
    int translateY = this.getGlobalTranslateY(layoutType, 0, iconSize);
    // The mask is looked up by span with fixed remaining key parts, then scaled by the same screen
    // ratio as the icon. Its transparent margins define the content box the icon must fill.
    Bitmap mask = (Bitmap) LauncherConfig.getInstance().getMaskBitmapMap().get(LauncherConfig.getInstance().buildMaskBitmapKey(spanX, spanY, 2, 5, 1, true));
    if (mask == null) {
      Logger.error("DeformIconSizeStyleManager", "mask == null");
      return null;
    }
    int maskWidth = (int) (mask.getWidth() * scale);
    int maskHeight = (int) (mask.getHeight() * scale);
    Bitmap scaledMask = BitmapUtils.resizeBitmap(mask, maskWidth, maskHeight);
    LauncherConfig.getInstance();
    int maskLeft = LauncherConfig.getTransparentLeft(scaledMask);
    LauncherConfig.getInstance();
    int maskTop = LauncherConfig.getTransparentTop(scaledMask);
    LauncherConfig.getInstance();
    int contentWidth = maskWidth - maskLeft - LauncherConfig.getTransparentRight(scaledMask);
    LauncherConfig.getInstance();
    int contentHeight = maskHeight - maskTop - LauncherConfig.getTransparentBottom(scaledMask);
    LauncherConfig.getInstance();
    // Crops the equal transparent border from each side. A 192 px source with inset 16 becomes
    // 160x160. A negative inset skips cropping and uses the fallback bitmap, and a null fallback
    // ends in the null return below.
    int inset = LauncherConfig.getTransparentPadding(orgSrc, false);
    int width = orgSrc.getWidth();
    int doubleInset = inset * 2;
    int cropWidth = width - doubleInset;
    int cropHeight = orgSrc.getHeight() - doubleInset;
    Bitmap src;
    if (inset >= 0) {
      Bitmap cropped = Bitmap.createBitmap(orgSrc, inset, inset, cropWidth, cropHeight);
      float target;
      int size;
      // Square and tall spans match the content width. Wide spans match the content height so the
      // icon covers the shorter side. A 160 px crop filling 120 px scales by 0.75.
      if (spanX == spanY) {
        target = contentWidth;
        size = cropped.getWidth();
      } else if (spanX > spanY) {
        target = contentHeight;
        size = cropped.getHeight();
      } else {
        target = contentWidth;
        size = cropped.getWidth();
      }
      src = this.scaleBitmap(cropped, target / size);
    } else {
      src = fallback;
    }
    if (src == null) {
      Logger.debug("DeformIconSizeStyleManager", "createGlobalThemeScaleBitmap src is null. ");
      return null;
    }
    Bitmap shadow = (Bitmap) LauncherConfig.getInstance().getMaskShadowMap().get(LauncherConfig.getInstance().buildMaskShadowKey(spanX, spanY, 5));
    if (shadow == null) {
      Logger.debug("DeformIconSizeStyleManager", "createGlobalThemeScaleBitmap maskBitmap is null. return orgsrc");
      return orgSrc;
    }
    int shadowWidth = (int) (shadow.getWidth() * scale);
    int shadowHeight = (int) (shadow.getHeight() * scale);
    Bitmap scaledShadow = BitmapUtils.resizeBitmap(shadow, shadowWidth, shadowHeight);
    Logger.debug("DeformIconSizeStyleManager", "createGlobalThemeScaleBitmap src: " + src + ", mask: " + scaledMask + ", morphState: " + morphState);
    // The output canvas covers the spanned cells plus the gaps between them: 2 cells of 100 with
    // gap 20 give 220.
    int totalWidth = spanX * cellWidth + (spanX - 1) * gapX;
    int totalHeight = spanY * cellHeight + (spanY - 1) * gapY;
    Bitmap clipped = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(clipped);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID));
    // The mask is centred on the canvas and shifted down by translateY. The source is then centred
    // on the mask's content box: maskLeft + contentWidth/2 - srcWidth/2, plus the same offsets.
    int offsetX = (totalWidth - maskWidth) / 2;
    int offsetY = (totalHeight - maskHeight) / 2 + translateY;
    canvas.drawBitmap(scaledMask, offsetX, offsetY, paint);
    int srcLeft = maskLeft - src.getWidth() / 2 + contentWidth / 2;
    int srcTop = maskTop - src.getHeight() / 2 + contentHeight / 2;
    // SRC_IN keeps source pixels only where the mask was drawn, so the icon takes the mask's
    // outline. The blur filter set earlier gives the mask edge a one-pixel solid blur.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(src, srcLeft + offsetX, srcTop + offsetY, paint);
    canvas.save();
    paint.setXfermode(null);
    Bitmap result = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
    Canvas resultCanvas = new Canvas(result);
    Paint resultPaint = new Paint();
    // The shadow goes down first, centred with the same vertical shift, and the masked icon is
    // drawn over it at the origin.
    resultCanvas.drawBitmap(scaledShadow, (totalWidth - shadowWidth) / 2, (totalHeight - shadowHeight) / 2 + translateY, resultPaint);
    resultCanvas.drawBitmap(clipped, 0.0f, 0.0f, resultPaint);
    return result;
  }

  /**
   * Same as createIconDrawable but reads the layout type from the current layout metrics.
   */
  public BitmapDrawable createDefaultIconDrawable(BitmapDrawable drawable, int morphState, String packageName, String className, ItemInfo2 info) {
    return this.createIconDrawable(drawable, morphState, LayoutMetrics.currentLayoutType(), packageName, className, info);
  }

  /**
   * Fixes applyScale to true and forwards to the animation overload.
   */
  public Bitmap createIconBitmap(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, int layoutType, int iconShape, int iconStyle, String packageName, String className, ItemInfo2 info) {
    return this.createBitmapWithAnim(bitmap, morphState, iconSize, scaleUp, true, layoutType, iconShape, iconStyle, packageName, className, info);
  }

  /**
   * Reorders the arguments into createIconBitmap. The sizeStyle argument is not forwarded.
   */
  public Bitmap createBitmapWithMorph(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, int layoutType, String packageName, String className, int sizeStyle, int iconStyle, int iconShape, ItemInfo2 info) {
    return this.createIconBitmap(bitmap, morphState, iconSize, scaleUp, layoutType, iconShape, iconStyle, packageName, className, info);
  }

  /**
   * Fills in the icon shape and theme style from the current theme settings.
   */
  public Bitmap createBitmapWithDefaults(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, int layoutType, String packageName, String className, ItemInfo2 info) {
    return this.createIconBitmap(bitmap, morphState, iconSize, scaleUp, layoutType, ThemeUtils.getIconShapeSetting(), ThemeUtils.getCurrentThemeStyle(), packageName, className, info);
  }

  /**
   * Takes shape and style from the theme, forces applyScale to true, and passes the environment's
   * animation-disabled flag as showTitle.
   */
  public Bitmap createBitmapWithMask(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, int layoutType, String packageName, String className, boolean isComponent, ItemInfo2 info) {
    return this.createBitmapWithSize(bitmap, morphState, iconSize, scaleUp, true, layoutType, ThemeUtils.getIconShapeSetting(), ThemeUtils.getCurrentThemeStyle(), packageName, className, isComponent, info, LauncherEnvironmentManager.getInstance().isAnimDisabled());
  }

  /**
   * Forwards with component, noTranslate and cellMode all cleared.
   */
  public Bitmap createBitmapWithAnim(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, boolean applyScale, int layoutType, int iconShape, int iconStyle, String packageName, String className, ItemInfo2 info) {
    return this.createBitmapWithCorners(bitmap, morphState, iconSize, scaleUp, applyScale, layoutType, iconShape, iconStyle, packageName, className, false, false, 0, info);
  }

  public Bitmap createBitmapWithSize(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, boolean applyScale, int layoutType, int iconShape, int iconStyle, String packageName, String className, boolean isComponent, ItemInfo2 info, boolean showTitle) {
    return this.createScaledIcon(bitmap, morphState, iconSize, scaleUp, applyScale, layoutType, iconShape, iconStyle, packageName, className, isComponent, false, 0, info, showTitle);
  }

  /**
   * Adds the environment's animation-disabled flag as the showTitle argument before reaching
   * createScaledIcon.
   */
  public Bitmap createBitmapWithCorners(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, boolean applyScale, int layoutType, int iconShape, int iconStyle, String packageName, String className, boolean isComponent, boolean noTranslate, int cellMode, ItemInfo2 info) {
    return this.createScaledIcon(bitmap, morphState, iconSize, scaleUp, applyScale, layoutType, iconShape, iconStyle, packageName, className, isComponent, noTranslate, cellMode, info, LauncherEnvironmentManager.getInstance().isAnimDisabled());
  }

  /**
   * The last overload before the worker: both badge flags are false, so the full badge logic can
   * run.
   */
  public Bitmap createScaledIcon(Bitmap bitmap, int morphState, int iconSize, boolean scaleUp, boolean applyScale, int layoutType, int iconShape, int iconStyle, String packageName, String className, boolean isComponent, boolean noTranslate, int cellMode, ItemInfo2 info, boolean showTitle) {
    return this.createScaleBitmap(bitmap, morphState, iconSize, scaleUp, applyScale, layoutType, iconShape, iconStyle, packageName, className, isComponent, noTranslate, cellMode, info, showTitle, false, false);
  }

  /**
   * Central icon builder. It maps morph state to a span, picks cell metrics, routes eligible theme
   * icons to createGlobalThemeScaleBitmap, and otherwise scales the source. It then masks or
   * centres it on a canvas sized to the mask or the span, and composes an app badge when the item
   * qualifies.
   */
  public Bitmap createScaleBitmap(Bitmap src, int morphState, int iconSize, boolean scaleUp, boolean applyScale, int layoutType, int iconShape, int iconStyle, String packageName, String className, boolean isComponent, boolean noTranslate, int cellMode, ItemInfo2 info, boolean showTitle, boolean isBadge, boolean skipBadge) {
    // A null source is returned as is, so callers receive null. A missing Launcher instance also
    // yields null.
    if (src == null) {
      Logger.debug("DeformIconSizeStyleManager", "createScaleBitmap. src is null.");
      return src;
    }
    Context context = Launcher.getInstance();
    if (context == null) {
      return null;
    }
    int spanX;
    int spanY;
    // Morph 4 gives 2x1, 5 gives 1x2 and 6 gives 2x2. 3 and any other value give 1x1.
    if (morphState != 3) {
      if (morphState == 4) {
        spanY = 1;
        spanX = 2;
      } else if (morphState == 5) {
        spanX = 1;
        spanY = 2;
      } else if (morphState != 6) {
        spanX = 1;
        spanY = 1;
      } else {
        spanX = 2;
        spanY = 2;
      }
    } else {
      spanX = 1;
      spanY = 1;
    }
    LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
    int gapYTotal;
    int gapXTotal;
    int cellHeight;
    int cellWidth;
    // Items with a non-negative order index use the environment's icon metrics, alternate or
    // default. Others use layout cell metrics when cellMode is 1, or the current cell size with
    // page spacing. The gap totals are already multiplied by the inner gap count.
    if (info != null && info.getOrderIndex() >= 0L) {
      int gapY;
      if (manager.isAlternateLayout()) {
        cellWidth = manager.getAltIconWidth();
        cellHeight = manager.getAltIconHeight();
        gapXTotal = manager.getAltGapX() * (spanX - 1);
        gapY = manager.getAltGapY();
      } else {
        cellWidth = manager.getIconWidthDefault();
        cellHeight = manager.getIconHeightDefault();
        gapXTotal = manager.getGapXDefault() * (spanX - 1);
        gapY = manager.getGapYDefault();
      }
      gapYTotal = gapY * (spanY - 1);
    } else {
      int gapY;
      if (cellMode == 1) {
        cellWidth = manager.getCellWidthOf(layoutType);
        cellHeight = manager.getCellHeightOf(layoutType);
        gapXTotal = manager.getCellGapX(layoutType) * (spanX - 1);
        gapY = manager.getCellGapY(layoutType);
      } else {
        cellWidth = manager.getCellWidth();
        cellHeight = manager.getCellHeight();
        gapXTotal = manager.getPageMarginStart() * (spanX - 1);
        gapY = manager.getPageGapY();
      }
      gapYTotal = gapY * (spanY - 1);
    }
    boolean themeIcons = ThemeUtils.shouldUseThemeIcons();
    boolean hasSpanIcon;
    // With theme icons and a non-square span, checks whether the theme ships a dedicated file for
    // this span. The file name is built from the package, or from the class name for the listed
    // component classes, plus the span.
    if (themeIcons && morphState != 3) {
      String fileName = packageName + "_" + spanX + "x" + spanY + ".png";
      // the theme may ship a dedicated icon for this span size
      if (BitmapUtils.decodeFileScaled("/data/bbkcore/theme/icons/" + (!LauncherSpecialConstants.CLASS_ICON_COMPONENT.getClassName().equals(className)
          && (!LauncherUtilities.isFeatureSwitchOn() || !LauncherSpecialConstants.ALT_CLASS_ICON_COMPONENT.getClassName().equals(className)) ? fileName : className + "_" + spanX + "x" + spanY + ".png"),
          "DeformCreateScale_" + packageName) != null) {
        hasSpanIcon = true;
      } else {
        hasSpanIcon = false;
      }
    } else {
      hasSpanIcon = false;
    }
    boolean inHotseat;
    if (info != null && info.getOrderIndex() == -101L) {
      inHotseat = true;
    } else {
      inHotseat = false;
    }
    Logger.debug("DeformIconSizeStyleManager", "createScaleBitmap isAplusThirdGlobalTheme " + themeIcons);
    // Theme icons go to the global theme compositor when non-square with no dedicated span file
    // and not a component. The listed calendar package also goes there when non-square and its
    // morph icon is active. In that path the source becomes orgSrc, with no fallback.
    if (themeIcons && morphState != 3 && !hasSpanIcon && !isComponent || themeIcons && "com.evmerel.calendar".equals(packageName) && morphState != 3 && CalendarIconHelper.isMorphIconActive()) {
      return this.createGlobalThemeScaleBitmap(spanX, spanY, iconSize, layoutType, showTitle, src, null, morphState, cellWidth, cellHeight, gapXTotal, gapYTotal, info);
    }
    float scale;
    // Theme icons use the per-screen getScaleRatio table. Other icons use 1.1 for scaled-up
    // components, or the computeScaleFactor table. applyScale false keeps 1.0 in both cases.
    if (themeIcons) {
      if (applyScale) {
        scale = this.getScaleRatio(spanX, iconSize, layoutType, morphState, isComponent);
      } else {
        scale = 1.0f;
      }
    } else if (applyScale) {
      if (scaleUp && isComponent) {
        scale = 1.1f;
      } else {
        scale = this.computeScaleFactor(spanX, spanY, iconSize, layoutType, showTitle);
      }
    } else {
      scale = 1.0f;
    }
    String maskKey;
    IconMaskData maskData;
    // Non-theme icons need a shape-specific outer mask. A missing mask means the scaled bitmap is
    // returned unmasked at the end.
    if (!themeIcons) {
      maskKey = LauncherConfig.getInstance().buildMaskKeyForShape(spanX, spanY, iconSize, layoutType, iconShape, false, showTitle);
      maskData = (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get(maskKey);
    } else {
      maskKey = "";
      maskData = null;
    }
    // Hotseat items, other than non-theme badges, use the hotseat cell size and a fixed hotseat
    // mask that depends only on whether the shape setting is 2.
    if (inHotseat && (!isBadge || themeIcons)) {
      if (ThemeUtils.getIconShapeSetting() == 2) {
        cellWidth = LauncherEnvironmentManager.getInstance().getHotseatCellSize();
        maskData = (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get("icon_mask_mellow_hotseat");
      } else {
        cellWidth = LauncherEnvironmentManager.getInstance().getHotseatCellSize();
        maskData = (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get("icon_mask_rectangle_hotseat");
      }
    }
    Bitmap scaled = this.scaleBitmap(src, scale);
    Logger.debug("DeformIconSizeStyleManager", "createScaleBitmap src " + scaled + ";mask " + maskData + "; " + morphState + ",scale:" + scale + ",iconSizeStyle:" + iconSize + ",iconStyle:" + iconStyle + ",IconMaskKey:" + maskKey);
    if (scaled != null && !scaled.isRecycled() && (maskData != null || themeIcons)) {
      int width = scaled.getWidth();
      int height = scaled.getHeight();
      int maskWidth = spanX * cellWidth + gapXTotal;
      int maskHeight = spanY * cellHeight + gapYTotal;
      // && binds tighter than ||: the mask's own size is used for every non-theme icon, and for
      // theme icons only in the hotseat with a mask. Other theme icons keep the span size.
      if (!themeIcons || inHotseat && maskData != null) {
        maskWidth = maskData.getWidth();
        maskHeight = maskData.getHeight();
      }
      Logger.debug("DeformIconSizeStyleManager", "srcW " + width + ";srcH " + height + ";maskW " + maskWidth + ";maskH " + maskHeight + ";morphState " + morphState);
      Bitmap result = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      int left;
      int top;
      if (!themeIcons) {
        // Left centres the icon horizontally across the whole mask width.
        int contentHeight = (int) (maskHeight - maskData.mPaddingTop - maskData.mPaddingBottom);
        left = (maskWidth - width) / 2;
        // Top is the mask's top padding plus half the height difference, centring the icon
        // vertically in the mask content area.
        top = (contentHeight - scaled.getHeight()) / 2 + (int) maskData.mPaddingTop;
      } else {
        left = 0;
        top = 0;
      }
      int translateY;
      // Theme icons are centred on the canvas and shifted down by the global translate. The shift
      // is skipped when noTranslate is set or in the hotseat, and translateY stays 0 for other
      // icons.
      if (themeIcons) {
        int offsetX = (maskWidth - width) / 2;
        int offsetY = (maskHeight - height) / 2;
        if (!noTranslate && !inHotseat) {
          translateY = this.getGlobalTranslateY(layoutType, 0, iconSize);
        } else {
          translateY = 0;
        }
        canvas.translate(offsetX, offsetY + translateY);
        canvas.drawBitmap(scaled, 0.0f, 0.0f, paint);
      } else {
        // The mask path clips the icon when the theme is the origin one or the span is non-square.
        // A square span with style 6, 3 or 4 is excluded, and so is any component. Other icons are
        // drawn unclipped at the centred offset.
        if ((ThemeUtils.isOriginOsTheme() || morphState != 3) && ((iconStyle != 6 && iconStyle != 3 && iconStyle != 4 || morphState != 3) && !isComponent)) {
          paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID));
          canvas.drawPath(LauncherConfig.buildMaskPath(maskData), paint);
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          canvas.drawBitmap(scaled, left, top, paint);
          paint.setXfermode(null);
        } else {
          canvas.translate(left, top);
          canvas.drawBitmap(scaled, 0.0f, 0.0f, paint);
        }
        translateY = 0;
      }
      // draws the small target-app badge in the bottom corner of the icon
      if (!skipBadge && !isBadge && info != null && info.isFolderOrSettings() && !LauncherSpecialConstants.NO_BADGE_COMPONENT.equals(info.getComponent2()) && !(info instanceof DefaultHotseatInfo)) {
        Bitmap badge;
        // Settings-enabled items use the shared dialer bitmap. Others look in the style task's
        // icon cache first and fall back to the icon manager.
        if (info.isSettingsEnabled()) {
          badge = DialerBitmapHolder.getInstance().getBitmap();
        } else {
          badge = (Bitmap) IconStyleChangeTask.getIconCache().get(info.getComponent2());
          if (badge == null) {
            badge = IconManager.getInstance().getShortcutRightAppBitmap(info);
          }
        }
        // Except for order index -101 outside the origin theme, the badge is reshaped as a 1x1
        // medium icon with the same shape and style, without a title, by a recursive call.
        if (ThemeUtils.isOriginOsTheme() || info.getOrderIndex() != -101L) {
          badge = this.createScaleBitmap(badge, 3, 1, false, true, layoutType, iconShape, iconStyle, packageName, className, false, noTranslate, cellMode, info, false, true, false);
        }
        if (badge == null) {
          Logger.debug("DeformIconSizeStyleManager", "shortcutAppBitmap is null. ");
          return result;
        }
        int badgeSize = context.getResources().getDimensionPixelSize(2131168080);
        int badgeOffset = context.getResources().getDimensionPixelSize(2131168082);
        Bitmap composed = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas composedCanvas = new Canvas(composed);
        if (layoutType == 4) {
          badgeSize = context.getResources().getDimensionPixelSize(2131168081);
          badgeOffset = context.getResources().getDimensionPixelSize(2131168083);
        }
        // Settings-enabled items outside the origin theme use their own target size. The rest use
        // the badge size, which layout 4 swaps for alternate dimensions.
        int targetSize = info.isSettingsEnabled() && !ThemeUtils.isOriginOsTheme() ? context.getResources().getDimensionPixelSize(2131169135) : badgeSize;
        int badgeLeft;
        int badgeRight;
        int badgeTop;
        int badgeBottom;
        int badgeMaskWidth;
        int maskRight;
        int maskBottom;
        // Theme icons measure transparent margins from the actual badge and result bitmaps. Other
        // icons read the paddings from the 1x1 medium mask and the icon's own mask, returning the
        // unbadged result if that mask is missing.
        if (themeIcons) {
          LauncherConfig.getInstance();
          badgeLeft = LauncherConfig.getTransparentLeft(badge);
          LauncherConfig.getInstance();
          badgeRight = LauncherConfig.getTransparentRight(badge);
          LauncherConfig.getInstance();
          badgeTop = LauncherConfig.getTransparentTop(badge);
          LauncherConfig.getInstance();
          badgeBottom = LauncherConfig.getTransparentBottom(badge);
          badgeMaskWidth = badge.getWidth();
          LauncherConfig.getInstance();
          maskRight = LauncherConfig.getTransparentRight(result);
          LauncherConfig.getInstance();
          maskBottom = LauncherConfig.getTransparentBottom(result);
        } else {
          String badgeMaskKey = LauncherConfig.getInstance().buildMaskKeyForShape(1, 1, 1, layoutType, iconShape, false, false);
          IconMaskData badgeMask = (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get(badgeMaskKey);
          if (badgeMask == null) {
            Logger.debug("DeformIconSizeStyleManager", "createScaleBitmap shortcutIconMaskData is null");
            return result;
          }
          badgeLeft = (int) badgeMask.mPaddingLeft;
          badgeRight = (int) badgeMask.mPaddingRight;
          badgeTop = (int) badgeMask.mPaddingTop;
          badgeBottom = (int) badgeMask.mPaddingBottom;
          badgeMaskWidth = badgeMask.getWidth();
          maskRight = (int) maskData.mPaddingRight;
          maskBottom = (int) maskData.mPaddingBottom;
        }
        // Scales so the badge's visible part equals the target size. Target 36 against a 120 px
        // mask with 12 px paddings gives 36 / 96 = 0.375, so a 120 px badge becomes 45 px.
        float badgeScale = (float) targetSize / (badgeMaskWidth - badgeLeft - badgeRight);
        int scaledBadgeWidth = (int) (badge.getWidth() * badgeScale);
        int scaledBadgeHeight = (int) (badge.getHeight() * badgeScale);
        int scaledLeft = (int) (badgeLeft * badgeScale);
        // For order index -101 the composed icon is shifted up by the theme translate, and the
        // badge's right and bottom edges are aligned to the icon's content corner. Elsewhere the
        // badge's visible box ends at that corner, and the badge offset nudges it outward.
        if (info.getOrderIndex() == -101L) {
          int shift;
          if (themeIcons) {
            shift = -translateY;
          } else {
            shift = 0;
          }
          composedCanvas.drawBitmap(result, 0.0f, shift, paint);
          composedCanvas.drawBitmap(BitmapUtils.resizeBitmap(badge, scaledBadgeWidth, scaledBadgeHeight), maskWidth - maskRight + scaledLeft - scaledBadgeWidth + badgeOffset,
              maskHeight - maskBottom + (int) (badgeBottom * badgeScale) - scaledBadgeHeight + badgeOffset + shift, paint);
        } else {
          composedCanvas.drawBitmap(result, 0.0f, 0.0f, paint);
          composedCanvas.drawBitmap(BitmapUtils.resizeBitmap(badge, scaledBadgeWidth, scaledBadgeHeight), maskWidth - maskRight - scaledLeft - targetSize + badgeOffset,
              maskHeight - maskBottom - (int) (badgeTop * badgeScale) - targetSize + badgeOffset, paint);
        }
        return composed;
      }
      return result;
    }
    return scaled;
  }

  /**
   * Picks a morph state from the icon kind: a MorphItemIcon's own morph type, 4 for components
   * wider than tall and 5 otherwise (including square spans), and 3 for plain icons.
   */
  public Bitmap createItemIconBitmap(Bitmap bitmap, ItemIcon icon, int layoutType, int iconSize) {
    int morphState;
    if (icon instanceof MorphItemIcon) {
      morphState = icon.getCellAndSpan().getMorphType();
    } else if (icon instanceof ComponentIcon) {
      ItemInfo2 info = icon.getPresenter().getInfo();
      morphState = info.getSpanX() > info.getSpanY() ? 4 : 5;
    } else {
      morphState = 3;
    }

    // Theme icons with a component name go through the theme defaults with their package and
    // class. Everything else uses the mask path with no names, flagged as component only when it
    // is a ComponentIcon while theme icons are on.
    if (ThemeUtils.shouldUseThemeIcons() && icon.getComponentName() != null) {
      return this.createBitmapWithDefaults(bitmap, morphState, iconSize, false, layoutType, icon.getComponentName().getPackageName(), icon.getComponentName().getClassName(), icon.getInfo());
    }
    return this.createBitmapWithMask(bitmap, morphState, iconSize, false, layoutType, null, null, icon instanceof ComponentIcon && ThemeUtils.shouldUseThemeIcons(), icon.getInfo());
  }

  /**
   * Same morph selection as createItemIconBitmap. The non-theme path uses the caller's style and
   * shape instead of the theme defaults.
   */
  public Bitmap createItemIconBitmapWithSize(Bitmap bitmap, ItemIcon icon, int layoutType, int iconSize, int iconStyle, int iconShape) {
    int morphState;
    if (icon instanceof MorphItemIcon) {
      morphState = icon.getCellAndSpan().getMorphType();
    } else if (icon instanceof ComponentIcon) {
      ItemInfo2 info = icon.getPresenter().getInfo();
      morphState = info.getSpanX() > info.getSpanY() ? 4 : 5;
    } else {
      morphState = 3;
    }

    if (ThemeUtils.shouldUseThemeIcons() && icon.getComponentName() != null) {
      return this.createBitmapWithDefaults(bitmap, morphState, iconSize, false, layoutType, icon.getComponentName().getPackageName(), icon.getComponentName().getClassName(), icon.getInfo());
    }
    return this.createBitmapWithMorph(bitmap, morphState, iconSize, false, layoutType, null, null, iconSize, iconStyle, iconShape, icon.getInfo());
  }

  /**
   * Per-screen-class table of theme icon scale by layout and size. It starts at 1.0, which
   * survives for unlisted layouts, sizes or screen classes. Each class then adjusts single-cell or
   * component icons toward a common base.
   */
  public float getScaleRatio(int spanX, int iconSize, int layoutType, int morphState, boolean isComponent) {
    float scale = 1.0f;
    if (ScreenScaler.getInstance().isScreen720()) {
      if (layoutType == 6) {
        scale = 0.8541667f;
      } else if (layoutType == 5) {
        if (iconSize == 0) {
          scale = 0.666f;
        } else if (iconSize == 1) {
          scale = 0.693f;
        } else if (iconSize == 2) {
          scale = 0.713f;
        }
      } else if (layoutType == 1) {
        if (iconSize == 0) {
          scale = 0.706f;
        } else if (iconSize == 1) {
          scale = 0.72f;
        } else if (iconSize == 2) {
          if (spanX == 1) {
            scale = 0.75f;
          } else {
            scale = 0.7416667f;
          }
        }
      } else if (layoutType == 4) {
        if (iconSize == 0) {
          scale = 0.56f;
        } else if (iconSize == 1) {
          scale = 0.573f;
        } else if (iconSize == 2) {
          scale = 0.586f;
        }
      }

      // On 720 screens single-cell or component icons are multiplied by 1.5. Layout 5 size 1
      // becomes 0.693 * 1.5 = 1.0395.
      if (morphState == 3 || isComponent) {
        scale = scale * 1080.0f / 720.0f;
      }
    } else if (ScreenScaler.getInstance().isScreen1080() || ScreenScaler.getInstance().isScreen1260()) {
      if (layoutType == 6) {
        scale = 1.2791667f;
      } else if (layoutType == 5) {
        if (iconSize == 1) {
          scale = 1.04f;
        } else if (iconSize == 2) {
          scale = 1.07f;
        }
      } else if (layoutType == 1) {
        if (iconSize == 0) {
          scale = 1.06f;
        } else if (iconSize == 1) {
          scale = 1.08f;
        } else if (iconSize == 2) {
          if (spanX == 1) {
            scale = 1.125f;
          } else {
            scale = 1.1125f;
          }
        }
      } else if (layoutType == 4) {
        if (iconSize == 0) {
          scale = 0.84f;
        } else if (iconSize == 1) {
          scale = 0.86f;
        } else if (iconSize == 2) {
          scale = 0.88f;
        }
      }

      // 1260 screens share the 1080 table and multiply only spanned, non-component icons by
      // 1260/1080, about 1.1667. Layout 5 size 1 becomes about 1.213.
      if (ScreenScaler.getInstance().isScreen1260() && morphState != 3 && !isComponent) {
        scale = scale * 1260.0f / 1080.0f;
      }
    } else if (ScreenScaler.getInstance().isScreen1440()) {
      if (layoutType == 6) {
        scale = 1.7f;
      } else if (layoutType == 5) {
        if (iconSize == 0) {
          scale = 1.333f;
        } else if (iconSize == 1) {
          scale = 1.386f;
        } else if (iconSize == 2) {
          scale = 1.426f;
        }
      } else if (layoutType == 1) {
        if (iconSize == 0) {
          scale = 1.413f;
        } else if (iconSize == 1) {
          scale = 1.44f;
        } else if (iconSize == 2) {
          if (spanX == 1) {
            scale = 1.5f;
          } else {
            scale = 1.4833333f;
          }
        }
      } else if (layoutType == 4) {
        if (iconSize == 0) {
          scale = 1.12f;
        } else if (iconSize == 1) {
          scale = 1.146f;
        } else if (iconSize == 2) {
          scale = 1.173f;
        }
      }

      // On 1440 screens single-cell or component icons are multiplied by 0.75. Layout 5 size 1
      // becomes 1.386 * 0.75 = 1.0395, matching the 720 result.
      if (morphState == 3 || isComponent) {
        scale = scale * 1080.0f / 1440.0f;
      }
    }

    return scale;
  }

  public int getIconPaddingBottom() {
    return this.iconPaddingBottom;
  }

  /**
   * Every scaling in this class goes through this one call to BitmapUtils.
   */
  public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
    return BitmapUtils.createUnequalScaleIcon(bitmap, scale);
  }

  public Map<String, Rect> getPreviewClipRects() {
    return this.previewClipRects;
  }

  public Map<String, Rect> getPreviewRects() {
    return this.previewRects;
  }

  /**
   * Identity hooks, along with getDefaultLayoutType and isShowTitle. initFolderLayout calls them
   * for each offset entry it computes.
   */
  public int getSizeIndex(int iconSize) {
    return iconSize;
  }

  public int getDefaultLayoutType() {
    return 5;
  }

  public Map<String, Point> getPreviewPoints() {
    return this.previewPoints;
  }

  public boolean isShowTitle(boolean showTitle) {
    return showTitle;
  }

  public Map<String, Integer> getPreviewSizes() {
    return this.previewSizes;
  }

  /**
   * Edge padding for the preview as a fraction of one content side, chosen by title flag and morph
   * state. Morph 3 with a title and min side 200 gives 20; without a title and width 180 it gives
   * 21.6. Unknown morph states give 0.
   */
  public final float computePreviewPadding(boolean showFolderTitle, int morphState, int width, int height) {
    int min = Math.min(width, height);
    float padding = 0.0f;
    if (showFolderTitle) {
      if (morphState == 3) {
        padding = 0.1f * (float) min;
      } else if (morphState == 4) {
        padding = 0.09f * (float) width;
      } else if (morphState == 5) {
        padding = 0.12f * (float) width;
      } else if (morphState == 6) {
        padding = 0.08f * (float) width;
      }
    } else if (morphState == 3) {
      padding = 0.12f * (float) width;
    } else if (morphState == 4) {
      padding = 0.12f * (float) height;
    } else if (morphState == 5) {
      padding = 0.12f * (float) width;
    } else if (morphState == 6) {
      padding = 0.08f * (float) width;
    }

    return padding;
  }

  /**
   * Index 0 is a second edge padding and index 1 the gap between preview and title. Index 1 is set
   * only for morph 6 with a title on a non-square box: width 300 and height 200 give 16 and 18.
   * Otherwise it stays 0.
   */
  public final float[] computePreviewPaddings(boolean showFolderTitle, int morphState, int width, int height) {
    float[] paddings = new float[2];
    int min = Math.min(width, height);
    if (showFolderTitle) {
      if (morphState == 3) {
        paddings[0] = min * 0.14f;
      } else if (morphState == 4) {
        paddings[0] = height * 0.12f;
      } else if (morphState == 5) {
        paddings[0] = height * 0.14f;
      } else if (morphState == 6) {
        paddings[0] = min * 0.08f;
        if (width != height) {
          paddings[1] = height * 0.09f;
        }
      }
    } else if (morphState == 3) {
      paddings[0] = width * 0.12f;
    } else if (morphState == 4) {
      paddings[0] = height * 0.12f;
    } else if (morphState == 5) {
      paddings[0] = width * 0.12f;
    } else if (morphState == 6) {
      paddings[0] = width * 0.08f;
    }

    return paddings;
  }

  /**
   * The segments run in a different order from the folder style key, with the same fallbacks.
   * Morph 6, size 0, layout 4, no title and a folder title give
   * foldericon_preview_morphState_BIGGER_SQUARE_iconSize_ICON_SIZE_SMALL_layoutType_LAYOUT_TYPE_5_9_showTitle_false_showFolderTitle_true.
   */
  public String buildPreviewKey(int morphState, int iconSize, int layoutType, boolean showTitle, boolean showFolderTitle) {
    String morphName;
    if (morphState == 5) {
      morphName = "VERTICAL_RECTANGLE";
    } else if (morphState == 4) {
      morphName = "HORIZONTAL_RECTANGLE";
    } else if (morphState == 6) {
      morphName = "BIGGER_SQUARE";
    } else {
      morphName = "DEFAULT_SQUARE";
    }

    String sizeName;
    if (iconSize == 0) {
      sizeName = "ICON_SIZE_SMALL";
    } else if (iconSize == 1) {
      sizeName = "ICON_SIZE_MEDIUM";
    } else {
      sizeName = "ICON_SIZE_BIG";
    }

    String layoutName;
    if (layoutType == 1) {
      layoutName = "LAYOUT_TYPE_4_6";
    } else if (layoutType == 4) {
      layoutName = "LAYOUT_TYPE_5_9";
    } else if (layoutType == 5) {
      layoutName = "LAYOUT_TYPE_4_7";
    } else {
      layoutName = "LAYOUT_TYPE_3_4";
    }

    return new StringBuffer("foldericon_preview_morphState_").append(morphName).append("_iconSize_").append(sizeName).append("_layoutType_").append(layoutName).append("_showTitle_").append(showTitle).append("_showFolderTitle_").append(showFolderTitle).toString();
  }
}
