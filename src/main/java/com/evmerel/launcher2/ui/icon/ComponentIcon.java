/*
 * Draws and animates a launcher item that shows two child apps merged into one cell spanning two
 * cells, either wide or tall. initIconConfig must run first: it reads cell sizes, sorts the pair
 * into iconType 0 to 4 by the children's component names, loads the shape bitmaps and the mask,
 * and fixes the paddings. createComponentDrawable then builds a fresh bitmap for a given progress.
 * Merge (startCloseAnim) and split (startSeparateAnim) animator graphs write shared fields
 * (alphas, scale factor, text alpha) and call setIcon with a new drawable on every frame. When the
 * split animation ends or is cancelled, separateComponent writes both children back to the model
 * as standalone icons and removes this view.
 */
package com.evmerel.launcher2.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.example.iconredrawmanager.IconRedrawManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import bezier.BezierUtils;
import app.launcher.compat.LauncherAppsCompat2;
import app.deform.DeformIconStyleManager;
import app.grid.IconFactory;
import icon.ColorUtils;
import icon.IconProcessUtil;
import themeicon.IconColorProvider;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.launcher.settings.ScreenScaler;
import app.style.IconStyleImageUtil;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.workspace.CellPresenter;
import app.workspace.IconPresenter;

public class ComponentIcon extends ItemIcon {

    private static final String TAG = "Launcher.ComponentIcon";
    /**
     * Cubic Bezier shape for the first, moving phase of the merge. BezierUtils.createPath receives
     * only the two inner control points, because PathInterpolator needs a path that starts at
     * (0,0) and ends at (1,1).
     */
    public static final Path mergeCurvePath =
            BezierUtils.createPath(new PointF(0.25f, 0.4f), new PointF(0.65f, 1f));
    /**
     * Used by mergeBitmapAnim in startCloseAnim, so the halves start moving quickly and then ease
     * into the joined position.
     */
    public static final PathInterpolator mergeInterpolator =
            new PathInterpolator(ComponentIcon.mergeCurvePath);
    /**
     * Control points (0.17,0) and (0.08,1) give a curve that rises steeply late and then flattens.
     */
    public static final Path separateCurvePath =
            BezierUtils.createPath(new PointF(0.17f, 0.0f), new PointF(0.08f, 1.0f));
    /**
     * Used by the second merge phase (endBitmapAnim), not by the split animation, whatever the
     * name suggests.
     */
    public static final PathInterpolator separateInterpolator =
            new PathInterpolator(ComponentIcon.separateCurvePath);
    /**
     * The second control point sits near y=1 early, so most of the movement happens at the start
     * of the split.
     */
    public static final Path bounceCurvePath =
            BezierUtils.createPath(new PointF(0.3f, 0.977f), new PointF(0.32f, 1f));
    /**
     * Drives both the split progress and the shape scale in startSeparateAnim, which keeps the two
     * in step frame by frame.
     */
    public static final PathInterpolator bounceInterpolator =
            new PathInterpolator(ComponentIcon.bounceCurvePath);
    public static final PathInterpolator fadeInInterpolator =
            new PathInterpolator(BezierUtils.createPath(new PointF(0.3f, 0f), new PointF(0.7f, 1f)));
    public static final PathInterpolator fadeOutInterpolator =
            new PathInterpolator(BezierUtils.createPath(new PointF(0.3f, 0f), new PointF(0.7f, 1f)));
    /**
     * Same control points as mergeCurvePath, applied to the shape-scale animator of the merge.
     */
    public static final PathInterpolator scaleInterpolator =
            new PathInterpolator(BezierUtils.createPath(new PointF(0.25f, 0.4f), new PointF(0.65f, 1f)));
    public static final PathInterpolator alphaInterpolator =
            new PathInterpolator(BezierUtils.createPath(new PointF(0.35f, 0.0f), new PointF(0.1f, 1.0f)));

    // 最原始ICON背景色-F2F2F2
    public static int lightBackColor = Color.parseColor("#F2F2F2");
    /**
     * Start colours for evaluateBgColor. A background half blends from one of these, at progress
     * 0, to mixBgColor, at progress 1.
     */
    public static int whiteColor = Color.parseColor("#FFFFFF");

    /**
     * Insets along the merge axis, loaded in initStyleDimens and picked by iconType and
     * isCameraPacketFirst. Horizontal layouts use leftPadding and rightPadding to place the two
     * halves; vertical layouts use topPadding and bottomPadding.
     */
    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;
    /**
     * Created on the first themed load in loadIconBitmap and reused for every later load on this
     * view.
     */
    public IconRedrawManager redrawManager;
    /**
     * Side of one half's icon in pixels, set in initStyleDimens. It is the base width of each
     * background piece and the size of the two hit rectangles used for clicks, hovers and touch
     * lookups.
     */
    public int iconSize;
    /**
     * Read from the environment in initIconConfig. The second hit rectangle is offset by cellWidth
     * when horizontal or by cellHeight when vertical, and built-in layouts center drawables with
     * (drawable width - cellWidth) / 2.
     */
    public int cellWidth;
    public int cellHeight;
    /**
     * Set only when it is not yet positive, so the first computed mask outline width is kept for
     * later calls.
     */
    public int maskWidth;
    /**
     * Theme directory prefix with "launcher/" appended, built in initIconConfig. prepareMaskBitmap
     * reads its fallback mask file from here.
     */
    public String iconDirPath;
    /**
     * Extra width (or height, for vertical) that each background piece gains during the merge-move
     * phase, scaled by progress. At progress 0 a piece is iconSize wide; at 1 it is iconSize +
     * bgExtraWidth.
     */
    public int bgExtraWidth;
    public int bgExtraHeight;
    /**
     * Target span of the joined background in pixels, from dimension resources in initStyleDimens;
     * tablets replace it with values derived from cellWidth. The stretch paddings in createMixBg
     * and createComponentDrawable are computed against it.
     */
    public int mixWidth;
    public int mixMarginY;
    /**
     * How far each half travels toward the centre at progress 1 of a merge frame, along x for
     * horizontal groups and along y for vertical ones.
     */
    public int innerOffsetX;
    public int innerOffsetY;
    /**
     * Null until the first createComponentDrawable call, which samples an opaque pixel colour from
     * one child bitmap and stores it here and in iconBgColorCache. Generic (non-built-in)
     * backgrounds are filled with it, so it must be set before any split frame unboxes it.
     */
    public Integer iconBgColor = null;
    public Integer iconBgColorCache = null;
    /**
     * One Paint shared by every drawing step. Blocks change its colour and alpha and then call
     * reset, so a stale alpha does not leak into the next bitmap.
     */
    public Paint paint = new Paint();
    /**
     * Pages compared in startSeparateAnim. currentScreen is recorded in initIconConfig and
     * startScreen at the start of a merge; a value of -1 means not recorded.
     */
    public int currentScreen = -1;
    public int startScreen = -1;
    /**
     * Title alphas from 0 to 255 written by the text animators; -1 means no animator has written
     * yet. createComponentDrawable applies them to the text colour, so the fades advance only when
     * a frame is composed.
     */
    public int separateTextAlpha = -1;
    public int mergeTextAlpha = -1;
    /**
     * Half under the accessibility hover pointer: 0 or 1, or -1 when over neither. onPrepareDraw
     * forwards it to the presenter before each draw.
     */
    public int hoverIndex2 = -1;
    /**
     * Reused for every composition. createComponentDrawable binds it to a new bitmap on each call,
     * and initIconConfig disables night mode on it so colours are drawn as given.
     */
    public Canvas drawCanvas = new Canvas();
    public int unusedFlag = 0;
    public float iconScale2 = 1.0f;
    /**
     * 0 for an ordinary pair. initIconConfig sets 1 to 4 when the children match one of four
     * hard-coded component pairs and the theme is built-in. Almost every drawing branch checks
     * whether it is in 1 to 4.
     */
    public int iconType = 0;
    /**
     * Preloaded fallback icons for types 1 to 4. getRedrawDrawable uses them when a child view
     * gives no bitmap, choosing cameraPacketIcon for the lead component of the pair.
     */
    public Bitmap cameraPacketIcon = null;
    public Bitmap cameraIcon = null;
    /**
     * Type 1 only: a logo drawn over the joined background, and an optional overlay drawn only
     * when non-null, faded with the current animation alpha.
     */
    public Bitmap mixLogo = null;
    public Bitmap mixLogoOverlay = null;

    /**
     * Shape bitmaps for the two halves of types 1 to 4. The "mask" pair is the joined look and the
     * "alt" pair the standalone look; the merge and split frames cross-fade between them with the
     * anim alpha fields. In non-shape styles initIconConfig makes both pairs the same bitmaps for
     * types 2 to 4.
     */
    public Bitmap primaryMaskBitmap = null;
    public Bitmap primaryAltBitmap = null;
    public Bitmap secondaryAltBitmap = null;
    public Bitmap secondaryMaskBitmap = null;

    public Bitmap primaryMixBitmap = null;
    public Bitmap secondaryMixBitmap = null;
    // 切换样式前的遮罩图，用于拆分动画
    public Bitmap primaryBgBitmap = null;
    /**
     * Read only when useSplit holds in the static branch, where drawSplitDrawables draws the older
     * masks for the non-primary variant.
     */
    public Bitmap secondaryBgBitmap = null;

    /**
     * Cross-fade alphas from 0 to 255, with -1 meaning inactive. animAlphaFirst and
     * animAlphaSecond drive split frames; animAlphaPrimary and animAlphaSecondary drive merge
     * frames. Values persist after an animation ends.
     */
    public int animAlphaFirst = -1;
    public int animAlphaSecond = -1;
    public int animAlphaPrimary = -1;
    public int animAlphaSecondary = -1;
    public int unusedAlpha = -1;

    /**
     * Scale applied to the shape bitmaps through clipScaledBitmapToOriginalSize. -1 means no
     * animator has written it, and both -1 and 1 skip scaling.
     */
    public float iconScaleFactor = -1;
    /**
     * Peak shape scale. initIconConfig sets 1.26 in shape style, or 1.0 otherwise, for types 2 to
     * 4. The merge scales from this value down to 1, and the split scales from 1 up to it.
     */
    public float shapeScale = 1.1f;

    /**
     * Paint alpha for shape-style backgrounds in merge frames, written together with
     * animAlphaSecondary so background and mask fade in together.
     */
    public int baseAlpha = 0;
    /**
     * Paint alpha for built-in backgrounds in shape-style split frames, animated from 255 to 0.
     */
    public int shapeAlpha = 255;
    /**
     * Child 0 and child 1 drawables, filled by refreshIconDrawables from getRedrawDrawable.
     * Drawing code casts them to BitmapDrawable.
     */
    public Drawable primaryIconDrawable = null;
    public Drawable secondaryIconDrawable = null;

    /**
     * maskBitmap is the rounded-corner shape from prepareMaskBitmap, used to clip every background
     * piece; mixBgBitmap holds the last static joined background from createMixBg.
     */
    public Bitmap maskBitmap = null;
    public Bitmap mixBgBitmap = null;

    //蒙版的大小
    public Rect maskOutlineRect = new Rect();
    /**
     * Once true, animated frames stop re-measuring maskOutlineRect from the freshly drawn radius
     * bitmap. prepareMaskBitmap still resets the rectangle through initMaskOutlineRect on every
     * composition.
     */
    public boolean outlineComputed = false;
    /**
     * Outline of the type 1 primary mask, filled in initIconConfig.
     */
    public Rect maskRectCopy = new Rect();
    //圆角的大小
    public int bgPadding = 0;
    /**
     * From ThemeUtils.isKnownThemeVersion in initIconConfig. When false, every type takes the
     * generic path: tinted backgrounds at 40% alpha with the children's own bitmaps.
     */
    public boolean isBuiltInTheme = true;
    //横板图标or竖版图标
    public boolean isVertical = false;
    /**
     * True when child 0 is the lead component of its pair, as defined per type in initIconConfig.
     * It swaps mask order, paddings, colour blends and which child bitmap is sampled for colour.
     */
    public boolean isCameraPacketFirst = false;
    /**
     * Last drawable passed to setIcon; getIconDrawable returns it in place of the superclass
     * drawable.
     */
    public Drawable overrideIconDrawable = null;
    /**
     * Style flags derived from iconStyle in initStyleDimens or updateIconStyle. They choose
     * between the exquisite and simple shapes and decide whether the alt or the mask layer is
     * drawn in cross-fades.
     */
    public boolean isExquisiteRectangle = true;
    public boolean isShapeStyle = false;
    public boolean isExquisiteStyle = true;
    /**
     * Theme icon style number, refreshed from ThemeUtils in initIconConfig and stored again by
     * each createComponentDrawable call.
     */
    public int iconStyle = 3;
    /**
     * Fill colour of the joined background for types 1 to 4. createComponentDrawable recomputes it
     * on every call: the provider back colour for styles 5 and 6 under isOriginOsTheme(), a dark
     * grey for built-in types 2 to 4, and otherwise this light grey.
     */
    public int mixBgColor = Color.parseColor("#F7F7F7");
    public final int mixOffsetA = 25;
    public final int mixOffsetB = 20;
    public final int mixOffsetC = 10;
    public final int mixOffsetD = 17;
    public final int mixOffsetE = 19;
    public final int mixOffsetF = 15;
    public final int mixOffsetG = 43;
    public final int mixOffsetH = 40;
    public final int mixOffsetI = 22;
    public final int mixOffsetJ = 16;
    public final int mixOffsetK = 33;
    public final int mixOffsetL = 20;
    public final int mixOffsetM = 22;
    public final int mixOffsetN = 22;
    public final int mixOffsetO = 10;
    public final int mixOffsetP = 17;
    public final int mixOffsetQ = 46;
    public final int mixOffsetR = 23;
    public final int mixOffsetS = 34;

    /**
     * Point of the last ACTION_DOWN in view coordinates, read by getTouchDownItemInfo to pick the
     * touched child.
     */
    public Point touchDownPoint = new Point();
    /**
     * True from the start to the end of the merge AnimatorSet, through setMerging.
     */
    public boolean isMerging = false;
    /**
     * Created in initIconConfig. evaluateBgColor dereferences it whenever it blends, so no
     * built-in frame may be composed before initIconConfig runs.
     */
    public ArgbEvaluator colorEvaluator = null;

    /**
     * Defaults for the joined background, foreground and main colours. initIconConfig and
     * createComponentDrawable replace all three from IconColorProvider for styles 5 and 6 under
     * isOriginOsTheme().
     */
    public int backColor = 0xFF1B1B1B;
    public int foreColor = 0xFF66FF00;
    public int mainColor = 0xFFFFFFFF;
    public final int maskPadding = 40;

    // 默认资源表，按 styleIndex 取值
    public final int[] typeOneIconResIds = new int[] {
            2131231657, 2131231659, 2131231656, 2131231660, 2131231658,
            2131231655, 2131231661, 2131231661, 2131231655, 2131231660,
    };

    /**
     * Each table has ten entries and is indexed by the styleIndex argument of
     * loadDefaultIconBitmap, so styleIndex must stay in 0 to 9. Types 3 and 4 have one table per
     * status value 0, 1 and 2.
     */
    public final int[] typeTwoIconResIds = new int[] {
            2131231673, 2131231676, 2131231747, 2131232168, 2131231750,
            2131232171, 2131231672, 2131231675, 2131231674, 2131231677,
    };

    public final int[] typeFourStatusZeroResIds = new int[] {
            2131231676, 2131231665, 2131232168, 2131231723, 2131232171,
            2131231732, 2131231675, 2131231662, 2131231677, 2131231668,
    };

    public final int[] typeFourStatusOneResIds = new int[] {
            2131231676, 2131231666, 2131232168, 2131231724, 2131232171,
            2131231733, 2131231675, 2131231663, 2131231677, 2131231669,
    };

    public final int[] typeFourStatusTwoResIds = new int[] {
            2131231676, 2131231667, 2131232168, 2131231725, 2131232171,
            2131231734, 2131231675, 2131231664, 2131231677, 2131231670,
    };

    public final int[] typeThreeStatusZeroResIds = new int[] {
            2131231673, 2131231665, 2131231747, 2131231723, 2131231750,
            2131231732, 2131231672, 2131231662, 2131231674, 2131231668,
    };

    public final int[] typeThreeStatusOneResIds = new int[] {
            2131231673, 2131231666, 2131231747, 2131231724, 2131231750,
            2131231733, 2131231672, 2131231663, 2131231674, 2131231669,
    };

    public final int[] typeThreeStatusTwoResIds = new int[] {
            2131231673, 2131231667, 2131231747, 2131231725, 2131231750,
            2131231734, 2131231672, 2131231664, 2131231674, 2131231670,
    };

    /**
     * Set to true by initIconConfig before the dimension sets are chosen. It switches
     * initStyleDimens and updateIconStyle to the explore-desktop rules.
     */
    public boolean isExploreDesktop = false;

    /**
     * Inflation constructor. No configuration is loaded here, so initIconConfig must run before
     * any drawable is composed.
     */
    public ComponentIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static setter that returns its argument, used by the merge AnimatorSet listener to raise and
     * clear the flag.
     */
    public static boolean setMerging(ComponentIcon icon, boolean merging) {
        icon.isMerging = merging;
        return merging;
    }

    private String getLogoText() {
        ComponentGroupInfo componentGroupInfo =
                (ComponentGroupInfo) getPresenter().getInfo();
        if (componentGroupInfo.getChildren().size() > 0) {
            Logger.d(TAG, "getLogoText pkgName=" + componentGroupInfo.getChildren().get(0).getPackageName3());
        }
        return null;
    }

    /**
     * Merge-move frame: animated, no centre bar, icon cross-fade on. The halves slide toward each
     * other by innerOffsetX * progress.
     */
    private void applyCloseFrame(ComponentGroupInfo componentGroupInfo, ValueAnimator animation) {
        Float frame = (Float) animation.getAnimatedValue();
        setIcon(getComponentDrawable(frame, componentGroupInfo, true, false, true, false, false), null);
    }

    /**
     * Maps the animated 0..1 value to 0..255; for example 0.5 gives 127 after truncation.
     */
    private void updateMergeTextAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        mergeTextAlpha = (int) (alpha * 255);
    }

    /**
     * Second merge phase: doBgAlphaAnimation draws the centre bar and switches the halves to
     * padding-based targets. This animator runs from 1 to 0, so the bar widens as progress falls.
     */
    private void applyCloseFadeFrame(ComponentGroupInfo componentGroupInfo,
                                     ValueAnimator animation) {
        Float frame = (Float) animation.getAnimatedValue();
        setIcon(getComponentDrawable(frame, componentGroupInfo, true, true, true, false, false), null);
    }

    /**
     * Truncates the 1-to-0 value to an alpha; for example 0.4 gives 102.
     */
    private void updateAnimAlphaPrimary(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        animAlphaPrimary = (int) (alpha * 255);
    }

    /**
     * Writes both fields with the same value, so the shape-style background and the primary mask
     * fade in together.
     */
    private void updateBaseAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        baseAlpha = (int) (alpha * 255);
        animAlphaSecondary = baseAlpha;
    }

    /**
     * Merge scale, from shapeScale down to 1. It shares iconScaleFactor with the split scale, so
     * the last animation to run leaves its value behind.
     */
    private void updateShapeScale(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        iconScaleFactor = scale;
    }

    /**
     * Split-only alpha for shape-style backgrounds, from 255 down to 0.
     */
    private void updateShapeAlpha(ValueAnimator animation) {
        float factor = (Float) animation.getAnimatedValue();
        shapeAlpha = (int) (factor * 255);
    }

    /**
     * Split scale, from 1 up to shapeScale.
     */
    private void updateScaleFactor(ValueAnimator animation) {
        float factor = (Float) animation.getAnimatedValue();
        iconScaleFactor = factor;
    }

    /**
     * Split frame: animated with doIconAlphaAnimation false, which selects the stretch branch of
     * createComponentDrawable. An exception while composing is logged rather than thrown out of
     * the animator's update callback.
     */
    private void applySeparateFrame(ComponentGroupInfo componentGroupInfo, ValueAnimator animation) {
        Float frame = (Float) animation.getAnimatedValue();
        try {
            setIcon(getComponentDrawable(frame, componentGroupInfo, true, false, false, false, false), null);
        } catch (Exception e) {
            Logger.e(TAG, "startSeparateAnim animation exception, e :", e);
        }
    }

    /**
     * Title alpha for the split, from 255 down to 0 over 50 ms.
     */
    private void updateSeparateTextAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        separateTextAlpha = (int) (alpha * 255);
    }

    /**
     * Split alpha that fades the primary mask from 255 to 0 over 250 ms.
     */
    private void updateAnimAlphaFirst(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        animAlphaFirst = (int) (alpha * 255);
    }

    /**
     * Split alpha that fades from 0 to 255 over 150 ms and governs the alt layers.
     */
    private void updateAnimAlphaSecond(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        animAlphaSecond = (int) (alpha * 255);
    }

    /**
     * Reloads the configuration from this view's own group, not from dragInfo2, then shows a
     * static, fully joined frame built from dragInfo2. The cast requires dragInfo2 to be a
     * ComponentGroupInfo, and every drop is accepted.
     */
    @Override
    public boolean canAcceptDrop(ItemInfo2 dragInfo2, ItemAttribute itemAttribute) {
        initIconConfig();
        setIcon(getComponentDrawable(0, (ComponentGroupInfo) dragInfo2, false, false, true, false, false), null);
        return true;
    }

    /**
     * Get redrawICon drawble.
     * @param index
     * @return .
     */
    public final Drawable getRedrawDrawable(int index) {
        // The index must exist in the children list; each child's item view must be an
        // IconPresenter.
        ItemInfo2 info2 = ((ComponentGroupInfo) getPresenter().getInfo()).getChildren().get(index);
        ItemIcon itemIcon = ((IconPresenter) (info2.getItemView())).getItemIcon();
        Drawable drawable;
        // Only MorphItemIcon children supply a live drawable, taken from their presenter at their
        // current cell and span.
        if (itemIcon instanceof MorphItemIcon) {
            MorphItemIcon morphItemIcon = (MorphItemIcon) itemIcon;
            drawable = morphItemIcon.getPresenter().getMorphDrawable(morphItemIcon.getCellAndSpan());
        } else {
            Logger.d(TAG, "icon not instanceof MorphItemIcon");
            drawable = null;
        }

        // Fallback when there is no drawable or no bitmap. The check casts to BitmapDrawable, so a
        // non-bitmap drawable from the presenter would throw here.
        if (drawable == null || ((BitmapDrawable) drawable).getBitmap() == null) {
            Logger.e(TAG, "redrawIcon occurs error: drawable or bitmap is null, info: "
                    + info2.toString()
                    + " intent: " + info2.getIntent() + " mType: " + iconType);
            String myCompName = info2.getComponent2().flattenToString();
            Bitmap bitmap;
            // Types 1 to 4 reuse the icons preloaded in initIconConfig. The two listed components
            // are the lead of their pairs and get cameraPacketIcon; any other component gets
            // cameraIcon.
            if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) {
                if ("com.android.camera/com.android.camera.packet.CameraPacketActivity".equals(myCompName)
                        || "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(myCompName)) {
                    bitmap = cameraPacketIcon;
                } else {
                    bitmap = cameraIcon;
                }
            } else {
                // Types 0 fall back to a fixed decoded resource.
                bitmap = BitmapUtils.decodeResourceTraced(getResources(), 2131231736, "ComponentRedraw");
            }
            drawable = new CopyableBitmapDrawable(getResources(), bitmap);
        }
        // Reached only with a non-null drawable, because each fallback path assigns one.
        Logger.d(TAG, "drawable.w=" + drawable.getIntrinsicWidth()
                + " h=" + drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Separate ComponentIcon .
     */
    public void separateComponent() {
        // Does nothing when there is no Launcher instance; the model and views stay untouched.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        ComponentGroupInfo componentGroupInfo =
                (ComponentGroupInfo) getPresenter().getInfo();
        CopyOnWriteArrayList<ItemInfo2> componentInfos = componentGroupInfo.getChildren();
        final ItemLocation location = componentGroupInfo.getLocation();
        // Child 0 takes the group's top-left cell. Each location is cloned first, so the group's
        // own location object is not modified.
        final ItemInfo2 itemInfo = componentInfos.get(0);
        ItemLocation itemInfoLocation = itemInfo.getLocation().clone();
        itemInfoLocation.setContainer(location.getContainer());
        itemInfoLocation.setScreen(location.getScreen());
        itemInfoLocation.setCellPositionIfSequence(location.getCellX(), location.getCellY(), 0L);
        itemInfo.updateLocationInModel(getContext(), itemInfoLocation);

        final ItemInfo2 itemInfo2 = componentInfos.get(1);
        ItemLocation itemInfoLocation2 = itemInfo2.getLocation().clone();
        itemInfoLocation2.setContainer(location.getContainer());
        itemInfoLocation2.setScreen(location.getScreen());
        // Child 1 takes the group's last cell. For example, a group at (1,2) spanning 2x1 sends
        // child 1 to (2,2), and spanning 1x2 sends it to (1,3).
        itemInfoLocation2.setCellPositionIfSequence(location.getCellX() + location.getSpanX() - 1,
                location.getCellY() + location.getSpanY() - 1, 0L);
        itemInfo2.updateLocationInModel(getContext(), itemInfoLocation2);
        // The group record is deleted before the new child records are added, so both children are
        // never in the model beside the group.
        componentGroupInfo.deleteItem(getContext());

        // Fresh AppInfo copies are added to the model, so both children must be AppInfo instances
        // or the casts throw.
        final ItemInfo2 info = new AppInfo((AppInfo) itemInfo);
        info.addItem(getContext());
        final ItemInfo2 info2 = new AppInfo((AppInfo) itemInfo2);
        info2.addItem(getContext());
        MorphItemIcon itemIcon = (MorphItemIcon) (IconFactory.createItemIcon(info, true));
        // When the factory gives an icon with no image, the drawable already held for that half is
        // reused, so the new icon shows at once.
        if (itemIcon.getIcon() == null) {
            itemIcon.setMorphItemIcon(primaryIconDrawable, false, true);
        }

        MorphItemIcon itemIcon2 = (MorphItemIcon) (IconFactory.createItemIcon(info2, true));
        if (itemIcon2.getIcon() == null) {
            itemIcon2.setMorphItemIcon(secondaryIconDrawable, false, true);
        }
        Logger.d(TAG, "separateComponent itemIcon = " + itemIcon + " info = " + itemInfo);
        Logger.d(TAG, "separateComponent itemIcon2 = " + itemIcon2 + " info2 = " + itemInfo2);

        // A wider span pairs the icons LEFT/RIGHT; equal or taller spans pair them TOP/BOTTOM.
        if (location.getSpanX() > location.getSpanY()) {
            itemIcon.initRelatedIcon(itemIcon2, ShortcutIcon.MergeDirection.RIGHT, true);
            itemIcon2.initRelatedIcon(itemIcon, ShortcutIcon.MergeDirection.LEFT, true);
        } else {
            itemIcon.initRelatedIcon(itemIcon2, ShortcutIcon.MergeDirection.BOTTOM, true);
            itemIcon2.initRelatedIcon(itemIcon, ShortcutIcon.MergeDirection.TOP, true);
        }
        // These early returns leave the model already split but the views not placed.
        CellLayout cellLayout = LauncherUtilities.findParentOfType(this, CellLayout.class);
        Workspace workspace = LauncherUtilities.findParentOfType(this, Workspace.class);
        if (cellLayout == null) {
            Logger.e(TAG, "separate component, can't find cellllayout");
            return;
        }
        if (workspace == null) {
            return;
        }

        // Each child is dropped as a 1x1 item at the group's container and screen.
        workspace.acceptDrop(itemIcon, location.getContainer(), location.getScreen(),
                itemInfo.getAttributeType(), itemInfo.getPriority(), 1, 1, true);
        workspace.acceptDrop(itemIcon2, location.getContainer(), location.getScreen(),
                itemInfo2.getAttributeType(), itemInfo2.getPriority(), 1, 1, true);

        // The group view is removed only after both replacement icons have been dropped.
        cellLayout.removeView(this);
        if (workspace instanceof FolderPagedView) {
            ((FolderPagedView) workspace).containsInfo(componentGroupInfo);
        }
        // Titles start fully transparent. Outside multi-window mode they fade in; in multi-window
        // mode they stay transparent.
        itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(0));
        itemIcon2.setTextColor(itemIcon2.getTextColors().withAlpha(0));
        if (!Launcher.getInstance().isInMultiWindowMode()) {
            itemIcon.showTitleFadeIn();
            itemIcon2.showTitleFadeIn();
        }

        // With TalkBack on, focus moves to the first new icon, and the announcement naming both
        // titles waits 1000 ms more so it is not cut off by the focus change.
        if (TalkBackManager.getInstance().isEnabled()) {
            TalkBackManager.postFocusAndRun(itemIcon,
                    TalkBackManager.DELAY_FOCUS_MS, null);
            cellLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TalkBackManager.getInstance().sendAnnouncement(
                            String.format(ComponentIcon.this.getContext().getString(2131887511),
                                    itemInfo.getTitle(), itemInfo2.getTitle()));
                }
            }, TalkBackManager.DELAY_FOCUS_MS + 1000);
        }
        // When the environment asks for a refresh, the current screen's presenter refreshes 500 ms
        // later, after the drops have settled.
        if (LauncherEnvironmentManager.getInstance().needsScreenRefresh()) {
            final CellLayout currentScreenLayout = workspace.getCurrentScreen();
            if (currentScreenLayout != null) {
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((CellPresenter) (
                                currentScreenLayout.getPresenter())).refreshState();
                    }
                }, 500L);
            }
        }
        // Shows again the tips that startSeparateAnim hid.
        TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "separateComponent");
    }

    /**
     * Combination icon in ComponentIcon.
     */
    public void startCloseAnim() {
        // Hides the tips until the merge AnimatorSet ends. Graph: mergeBitmapAnim (200 ms), then
        // endBitmapAnim (450 ms, or 550 when vertical) together with the title fade. Types 1 to 4
        // add alpha and scale animators that start with mergeBitmapAnim.
        TipsManager.getInstance().hideIconAndTitleTips(true, "startCloseAnim");
        Logger.d(TAG, "startCloseAnim type=" + iconType);
        // Recorded so startSeparateAnim can tell whether the page changed since the merge.
        startScreen = getWorkspacePage();
        final ComponentGroupInfo componentGroupInfo =
                (ComponentGroupInfo) getPresenter().getInfo();
        // Announces the merge right away, but only when there are at least two children to name.
        if (componentGroupInfo.children.size() >= 2) {
            TalkBackManager.getInstance().sendAnnouncement(String.format(
                    getContext().getString(2131887486),
                    componentGroupInfo.children.get(0).getTitle(),
                    componentGroupInfo.children.get(1).getTitle()));
        }
        ValueAnimator mergeBitmapAnim = ValueAnimator.ofFloat(0f, 1f);
        if (isVertical) {
            mergeBitmapAnim.setDuration(200);
        } else {
            mergeBitmapAnim.setDuration(200);
        }
        mergeBitmapAnim.setInterpolator(mergeInterpolator);
        // Each frame composes a new drawable for the current value, so cost grows with frame
        // count.
        mergeBitmapAnim.addUpdateListener(animation -> applyCloseFrame(componentGroupInfo, animation));

        ValueAnimator mergeTextAnim = ValueAnimator.ofFloat(0f, 1f);
        mergeTextAnim.setDuration(150);
        mergeTextAnim.setInterpolator(new LinearInterpolator());
        mergeTextAnim.addUpdateListener(animation -> updateMergeTextAlpha(animation));
        // When the fade starts, the group title is set and laid out with alpha 0. The visible fade
        // then comes from mergeTextAlpha, which is applied inside frames composed with
        // doBgAlphaAnimation.
        mergeTextAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                setTitle(componentGroupInfo.getTitle());
                updateTitleLayout();
                setTextColor(getTextColors().withAlpha(0));
            }
        });
        // Hides the current title before the first frame so the old text does not flash during the
        // move.
        setTextColor(getTextColors().withAlpha(0));

        // Runs from 1 to 0, so in the bar phase progress 1 is the narrow bar and 0 the full bar.
        ValueAnimator endBitmapAnim = ValueAnimator.ofFloat(1f, 0f);
        if (isVertical) {
            endBitmapAnim.setDuration(550);
        } else {
            endBitmapAnim.setDuration(450);
        }
        endBitmapAnim.setInterpolator(separateInterpolator);
        endBitmapAnim.addUpdateListener(animation -> applyCloseFadeFrame(componentGroupInfo, animation));
        endBitmapAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
            }
        });

        AnimatorSet endTitleAnim = new AnimatorSet();
        AnimatorSet endAnim = new AnimatorSet();
        endAnim.play(endBitmapAnim);
        AnimatorSet startAnim = new AnimatorSet();
        // mergeBitmapAnim finishes before endAnim starts, so the halves meet before the bar grows.
        startAnim.play(mergeBitmapAnim).before(endAnim);
        if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) {
            ValueAnimator alphaPrimaryAnim = ValueAnimator.ofFloat(1f, 0f);
            alphaPrimaryAnim.setDuration(150);
            alphaPrimaryAnim.setInterpolator(new LinearInterpolator());
            alphaPrimaryAnim.addUpdateListener(animation -> updateAnimAlphaPrimary(animation));

            ValueAnimator alphaSecondaryAnim = ValueAnimator.ofFloat(0f, 1f);
            alphaSecondaryAnim.setDuration(150);
            alphaSecondaryAnim.setInterpolator(new LinearInterpolator());
            alphaSecondaryAnim.addUpdateListener(animation -> updateBaseAlpha(animation));

            // Shape scale from shapeScale down to 1 over 350 ms; for example 1.26 shrinks to 1
            // while the halves slide.
            ValueAnimator shapeAnim = ValueAnimator.ofFloat(shapeScale, 1f);
            shapeAnim.setDuration(350);
            shapeAnim.setInterpolator(scaleInterpolator);
            shapeAnim.addUpdateListener(animation -> updateShapeScale(animation));

            // updateBaseAlpha runs 0 to 1 over 150 ms, then updateAnimAlphaPrimary runs 1 to 0
            // over the next 150 ms. Frames test animAlphaPrimary before animAlphaSecondary, so the
            // primary fade takes over once it writes.
            endTitleAnim.play(alphaSecondaryAnim).before(alphaPrimaryAnim);
            startAnim.play(mergeBitmapAnim).with(endTitleAnim);
            startAnim.play(mergeBitmapAnim).with(shapeAnim);
        }
        // In multi-window mode, or with no Launcher, the title is set at once and mergeTextAnim is
        // left out of the set.
        if (Launcher.getInstance() == null || Launcher.getInstance().isInMultiWindowMode()) {
            setTitle(componentGroupInfo.getTitle());
            updateTitleLayout();
            setTextColor(getTextColors().withAlpha(0));
        } else {
            endAnim.play(endBitmapAnim).with(mergeTextAnim);
        }

        // Listener on the whole set, so the flag and accessibility set-up follow the longest child
        // animator.
        startAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ComponentIcon.setMerging(ComponentIcon.this, false);
                View view = ComponentIcon.this;
                // Puts back the click and long-click descriptions for the joined item, then asks
                // for accessibility focus.
                TalkBackManager.setClickAndLongClickDelegate(view,
                        view.getContext().getString(2131887350),
                        null,
                        ComponentIcon.this.getContext().getString(2131887343),
                        false);
                TalkBackManager.postFocusAndRun(ComponentIcon.this,
                        TalkBackManager.DELAY_FOCUS_MS, null);

                ComponentIcon.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the children again at announcement time, because the group may
                        // have changed during the 1000 ms delay.
                        CopyOnWriteArrayList<ItemInfo2> childerenInfos = componentGroupInfo.children;
                        if (childerenInfos != null && childerenInfos.size() >= 2) {
                            TalkBackManager.getInstance().sendAnnouncement(String.format(
                                    ComponentIcon.this.getContext().getString(2131887486),
                                    componentGroupInfo.children.get(0).getTitle(),
                                    componentGroupInfo.children.get(1).getTitle()));
                        }
                    }
                }, TalkBackManager.DELAY_FOCUS_MS + 1000);
                // Logs the end of the merge, hides the merge tips and shows the icon and title
                // tips again, all only when the preview is present.
                if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspacePreview() != null) {
                    Launcher.getInstance().getWorkspacePreview().
                            logMergeEvent("componentIcon merge end");
                    MergeTipsView mergeTipView = Launcher.getInstance().getMergeTipsView();
                    if (mergeTipView != null) {
                        mergeTipView.hideTips();
                    }
                    TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "startCloseAnim");
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Set at start so callers of getComponentIconMerging see the merge as running
                // during every frame.
                ComponentIcon.setMerging(ComponentIcon.this, true);
                if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspacePreview() != null) {
                    Launcher.getInstance().getWorkspacePreview().logMergeEvent("componentIcon merge start");
                }
            }
        });
        startAnim.start();
    }

    /**
     * separate icon in ComponentIcon.
     */
    public void startSeparateAnim() {
        // Hides the tips until separateComponent shows them again at the end.
        TipsManager.getInstance().hideIconAndTitleTips(true, "startSeparateAnim");
        Logger.d(TAG, "startSeparateAnim type=" + iconType);
        int curScreen = getWorkspacePage();
        // If no merge was recorded (startScreen -1), compares with the page saved at
        // initIconConfig. For example, merged on page 2 and split on page 3 gives true.
        boolean screenChanged = startScreen == -1 ? currentScreen != curScreen :
                startScreen != curScreen;
        // Forces fresh child drawables when the style or page changed. Types 2 to 4 always reload.
        if (ThemeUtils.getCurrentThemeStyle() != iconStyle || screenChanged
                || iconType == 2 || iconType == 3 || iconType == 4) {
            refreshIconDrawables(true);
        }
        // Reloads the mask, radius and outline before the first frame, matching any style change.
        prepareMaskBitmap(true);
        final ComponentGroupInfo componentGroupInfo =
                (ComponentGroupInfo) getPresenter().getInfo();
        AnimatorSet bitmapAnim = new AnimatorSet();
        // Split progress from 1 to 0 over 450 ms; the stretch branch reaches the real child icons
        // at 0.
        ValueAnimator separateAnim = ValueAnimator.ofFloat(1f, 0f);
        separateAnim.setDuration(450);
        separateAnim.setInterpolator(bounceInterpolator);
        separateAnim.addUpdateListener(animation -> applySeparateFrame(componentGroupInfo, animation));
        // Both cancel and end call separateComponent, so the model is split even when the
        // animation is cut short.
        separateAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
                Logger.d(TAG, "separateAnim onLauncherAnimationCancel");
                separateComponent();
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                separateComponent();
                Logger.d(TAG, "separateAnim onLauncherAnimationEnd");
            }
        });
        ValueAnimator separateTextAnim = ValueAnimator.ofFloat(1f, 0f);
        separateTextAnim.setDuration(50);
        separateTextAnim.setInterpolator(new LinearInterpolator());
        separateTextAnim.addUpdateListener(animation -> updateSeparateTextAlpha(animation));
        // Types 1 to 4: at t=0 separateAnim, alphaSecondaryAnim (150 ms) and shapeScaleAnim (450
        // ms) start, plus alphaShapeAnim in shape style. At t=150 alphaPrimaryAnim (250 ms) and,
        // outside multi-window, the 50 ms title fade start. Everything ends by 450 ms.
        if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) {
            ValueAnimator alphaPrimaryAnim = ValueAnimator.ofFloat(1f, 0f);
            alphaPrimaryAnim.setDuration(250);
            alphaPrimaryAnim.setInterpolator(new LinearInterpolator());
            alphaPrimaryAnim.addUpdateListener(animation -> updateAnimAlphaFirst(animation));

            ValueAnimator alphaSecondaryAnim = ValueAnimator.ofFloat(0f, 1f);
            alphaSecondaryAnim.setDuration(150);
            alphaSecondaryAnim.setInterpolator(new LinearInterpolator());
            alphaSecondaryAnim.addUpdateListener(
                    animation -> updateAnimAlphaSecond(animation));

            ValueAnimator alphaShapeAnim = ValueAnimator.ofFloat(1f, 0f);
            alphaShapeAnim.setDuration(200);
            alphaShapeAnim.setInterpolator(new LinearInterpolator());
            alphaShapeAnim.addUpdateListener(animation -> updateShapeAlpha(animation));

            ValueAnimator shapeScaleAnim = ValueAnimator.ofFloat(1f, shapeScale);
            shapeScaleAnim.setDuration(450);
            shapeScaleAnim.setInterpolator(bounceInterpolator);
            shapeScaleAnim.addUpdateListener(animation -> updateScaleFactor(animation));
            // The shape-alpha fade joins the set only in shape style; otherwise shapeAlpha keeps
            // its last value.
            if (isShapeStyle) {
                bitmapAnim.play(alphaSecondaryAnim).with(alphaShapeAnim);
            }
            if (Launcher.getInstance() != null && !Launcher.getInstance().isInMultiWindowMode()) {
                bitmapAnim.play(separateTextAnim).with(alphaPrimaryAnim);
            }
            bitmapAnim.play(separateAnim).with(alphaSecondaryAnim);
            bitmapAnim.play(separateAnim).with(shapeScaleAnim);
            bitmapAnim.play(alphaPrimaryAnim).after(alphaSecondaryAnim);
        } else {
            // Types 0 fade the title together with the split, except in multi-window mode, where
            // only the split plays.
            if (Launcher.getInstance() == null || !Launcher.getInstance().isInMultiWindowMode()) {
                bitmapAnim.play(separateTextAnim).with(separateAnim);
            } else {
                bitmapAnim.play(separateAnim);
            }
        }
        // Removes the text shadow, leaving only the colour argument, so the fading title has no
        // shadow during the split.
        setShadowLayer(0f, 0f, 0f, getContext().getResources().getColor(2131100065));
        bitmapAnim.start();
    }

    /**
     * Update icon style.
     * @return whether the exquisite style changed.
     */
    public boolean updateIconStyle() {
        // Stores the current theme style at once, even when the method returns false.
        int style = ThemeUtils.getCurrentThemeStyle();
        iconStyle = style;
        final boolean iconStyleIsExquisive = isExquisiteStyle;
        boolean iconStyleIsNewExquisive;
        // Explore desktop: only style 1 is exquisite, and isExquisiteRectangle takes the previous
        // exquisite flag rather than the new one.
        if (isExploreDesktop) {
            isShapeStyle = false;
            iconStyleIsNewExquisive = style == 1;
            isExquisiteRectangle = iconStyleIsExquisive;
        } else {
            // Otherwise styles 3 and 4 are shape styles, 1 and 3 are exquisite, and only 1 is an
            // exquisite rectangle. For example, style 4 gives shape true, exquisite false,
            // rectangle false.
            isShapeStyle = style == 3 || style == 4;
            iconStyleIsNewExquisive = style == 3 || style == 1;
            isExquisiteRectangle = style == 1;
        }
        // Returns early when the exquisite flag is unchanged; the mask bitmaps are then not
        // reloaded, even if iconStyle changed.
        if (iconStyleIsNewExquisive == iconStyleIsExquisive) {
            return false;
        }
        isExquisiteStyle = iconStyleIsNewExquisive;
        // Keeps the path text before the first "style" and appends "launcher/"; for example
        // "/t/style/a" gives "/t/launcher/".
        final String[] themePathClip = ThemeUtils.getDefaultThemePath().split("style");
        final String iconPath = new StringBuilder(themePathClip[0]).append("launcher/").toString();
        final LauncherAppsCompat2 launcherApps =
                LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        final UserHandleCompat user = UserHandleCompat.getMyUser();

        // Keeps the outgoing masks so a split with doActionAction can still draw the previous
        // shapes.
        primaryBgBitmap = primaryMaskBitmap;
        secondaryBgBitmap = secondaryMaskBitmap;
        // Exquisite shapes use style indices 6 and 7, simple ones 8 and 9. Type 4 loads its pair
        // into the opposite slots from types 2 and 3, and type 1 keeps its masks.
        if (isExquisiteStyle) {
            switch (iconType) {
                case 2:
                    primaryMaskBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia",
                            "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                    break;
                case 3:
                    primaryMaskBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia",
                            "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole",
                            "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    break;
                case 4:
                    secondaryMaskBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole",
                            "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryMaskBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                    break;
                default:
                    break;
            }
        } else {
            switch (iconType) {
                case 2:
                    primaryMaskBitmap = loadIconBitmap("deformer_simple_retangle.png", iconPath,
                            8, "com.vivo.pelsalia",
                            "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 9, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                    break;
                case 3:
                    primaryMaskBitmap = loadIconBitmap("deformer_simple_retangle.png",
                            iconPath, 8, "com.vivo.pelsalia",
                            "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole",
                            "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    break;
                case 4:
                    secondaryMaskBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole",
                            "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryMaskBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 8, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void setIcon(Drawable drawable, ItemInfo2 info) {
        // Recorded before the superclass call, so getIconDrawable reflects the newest frame.
        overrideIconDrawable = drawable;
        super.setIcon(drawable, info);
    }

    @Override
    public void onPrepareDraw() {
        // While accessibility hover is over a half, the presenter's span is switched to that half
        // before each draw.
        if (hoverIndex2 == 0) {
            performPartAction(0, isVertical);
        } else if (hoverIndex2 == 1) {
            performPartAction(1, isVertical);
        }
        super.onPrepareDraw();
    }

    /** The workspace page shown now, or -1 before the workspace exists. */
    public final int getWorkspacePage() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null) {
            return -1;
        }
        return launcher.getWorkspace().getCurrentPage();
    }

    public final void performPartAction(int index, boolean isVertical) {
        // The presenter decides what a half does; this passes the index and the orientation.
        getPresenter().setSpan(index, isVertical);
    }

    /**
     * clipScaledBitmapToOriginalSize .
     * @param bitmap
     * @param scale
     * @return
     */
    public final Bitmap clipScaledBitmapToOriginalSize(Bitmap bitmap, float scale) {
        // Null or an exact 1.0 returns the input unchanged. Otherwise the result keeps the
        // original size with the scaled image centred.
        if (bitmap == null || scale == 1.0f) {
            Logger.d(TAG, "clipScaledBitmapToOriginalSize scale=" + scale);
            return bitmap;
        }
        int currentW = bitmap.getWidth();
        int currentH = bitmap.getHeight();
        int scaledW = (int) (currentW * scale);
        int scaledH = (int) (currentH * scale);
        // Half the size change on each side. For example, 100 px at 1.2 scales to 120, so delta is
        // 10; at 0.8 it scales to 80, so delta is -10.
        int deltaW = (scaledW - currentW) / 2;
        int deltaH = (scaledH - currentH) / 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW,
                scaledH, false);
        Bitmap clippedBitmap = null;
        // Shrinking draws the smaller image at (-delta, -delta) on a transparent bitmap of the
        // original size, at (10,10) in the example. Growing crops the central original-size
        // region, starting at (10,10) in the example.
        if (scale < 1.0f) {
            clippedBitmap = Bitmap.createBitmap(currentW, currentH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(clippedBitmap);
            canvas.drawBitmap(scaledBitmap, -1 * deltaW, -1 * deltaH, new Paint());
        } else {
            clippedBitmap = Bitmap.createBitmap(scaledBitmap, deltaW, deltaH, currentW, currentH);
        }

        return clippedBitmap;
    }

    /**
     * Create bg for mix.
     * @return .
     */
    public final Bitmap createMixBg() {
        // Builds the static, fully joined background: two rounded halves joined by a bar, at the
        // width or height from getMixBgWidth or getMixBgHeight. primaryIconDrawable must be set.
        ItemInfo2 componentGroupInfo = (ComponentGroupInfo) getPresenter().getInfo();
        int originalDrawableWidth = primaryIconDrawable.getIntrinsicWidth();
        int originalDrawableHeight = primaryIconDrawable.getIntrinsicHeight();
        // On tablets or with theme icons, a drawable smaller than the environment minimum is
        // treated as iconSize in both directions.
        if (ScreenScaler.getInstance().isTablet() || ThemeUtils.shouldUseThemeIcons()) {
            if (originalDrawableWidth < LauncherEnvironmentManager.getInstance().getMinIconSize()) {
                originalDrawableWidth = iconSize;
            }
            if (originalDrawableHeight < LauncherEnvironmentManager.getInstance().getMinIconSize()) {
                originalDrawableHeight = iconSize;
            }
        }

        Canvas canvas = new Canvas();
        // Night mode is disabled on this local canvas so the background colours are drawn as
        // given.
        NightModeHelper.disableNightMode(canvas);
        Bitmap bitmap;
        // Horizontal when spanX exceeds spanY; square groups go down the vertical path.
        if (componentGroupInfo.getSpanX() > componentGroupInfo.getSpanY()) {
            int bgWidth = getMixBgWidth(originalDrawableWidth);
            Logger.d(TAG, "createMixBg bgWidth=" + bgWidth + " mCellWidth=" + cellWidth
                    + " originalDrawableWidth=" + originalDrawableWidth
                    + " mIconScale=" + iconScale2 + "  maskrect=" + maskOutlineRect
                    + " mBackColor " + backColor
                    + " mIconStyle= " + iconStyle);
            bitmap = Bitmap.createBitmap(bgWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            canvas.setBitmap(bitmap);
            paint.setAlpha(255);
            // Generic path: a 40% alpha (102 of 255) bar, plus two rounded halves in the sampled
            // icon colour. The outline is measured again from the rounded bitmap so the bar
            // matches the rounded shape.
            if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                paint.setAlpha(102);
                Bitmap bgTemp = Bitmap.createBitmap(iconSize, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bgTemp.eraseColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                Bitmap radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                        bgTemp, maskBitmap, bgPadding, bgPadding, true);
                IconProcessUtil.computeOutlineRect(radiusBitmap, maskOutlineRect);
                // The bar spans from the centre of the left half to the centre of the right half.
                // For example, iconSize 100 and bgWidth 220 give x from 50 to 170.
                canvas.drawRect(new Rect(
                        iconSize / 2,
                        maskOutlineRect.top,
                        bgWidth - iconSize / 2,
                        maskOutlineRect.bottom), paint);
                canvas.drawBitmap(radiusBitmap, 0, 0, paint);
                canvas.drawBitmap(radiusBitmap, bgWidth - originalDrawableWidth, 0, paint);
            } else {
                // mixWidth2 is the background width minus the transparent margin of one drawable;
                // for example 220 - (100 - 90) = 210. centerIndex is half the gap between the
                // resource offset plus mixWidth and mixWidth2, and each half is shifted by it
                // toward the middle, or outward when negative.
                int mixWidth2 = bgWidth - (originalDrawableWidth - maskOutlineRect.width());
                // 居中点的位置
                int centerIndex = (getResources().getDimensionPixelOffset(2131165957) + mixWidth - mixWidth2) / 2;
                paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                // The bar is symmetric: it starts at the outline top and ends the same distance
                // above the bottom edge.
                int top = maskOutlineRect.top;
                canvas.drawRect(new Rect(
                        iconSize / 2,
                        top,
                        bgWidth - iconSize / 2,
                        originalDrawableHeight - top), paint);
                Bitmap bgTemp = Bitmap.createBitmap(iconSize, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bgTemp.eraseColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                Bitmap radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                        bgTemp, maskBitmap, bgPadding, bgPadding, true);
                canvas.drawBitmap(radiusBitmap, -centerIndex, 0, paint);
                canvas.drawBitmap(radiusBitmap, bgWidth - originalDrawableWidth
                        + centerIndex, 0, paint);
            }
        } else {
            // Vertical groups stack two halves of full drawable width in a taller bitmap.
            int bgHeight = getMixBgHeight(originalDrawableHeight);
            bitmap = Bitmap.createBitmap(originalDrawableWidth, bgHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            canvas.setBitmap(bitmap);
            Logger.d(TAG, "createMixBg bgHeight=" + bgHeight + " mCellHeight=" + cellHeight
                    + " originalDrawableHeight=" + originalDrawableHeight
                    + " mIconScale=" + iconScale2 + " , originalDrawableWidth "
                    + originalDrawableWidth + " mIconStyle= " + iconStyle);
            paint.setAlpha(255);
            if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                paint.setAlpha(102);
                Bitmap bgTemp = Bitmap.createBitmap(originalDrawableWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bgTemp.eraseColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                Bitmap radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                        bgTemp, maskBitmap, bgPadding, bgPadding, true);
                // Rect right is exclusive, so +1 keeps the rightmost outline column inside the
                // bar.
                IconProcessUtil.computeOutlineRect(radiusBitmap, maskOutlineRect);
                canvas.drawRect(new Rect(
                        maskOutlineRect.left,
                        iconSize / 2,
                        maskOutlineRect.right + 1,
                        bgHeight - iconSize / 2), paint);
                canvas.drawBitmap(radiusBitmap, 0, 0, paint);
                canvas.drawBitmap(radiusBitmap, 0, bgHeight - originalDrawableHeight, paint);
            } else {
                // 展开底图的宽度
                int expandWidthFull = maskOutlineRect.width();
                // Converts the overflow of mixWidth past the outline into drawable pixels, split
                // across both sides. For example (100 - 80) * 100 / 80 / 2 = 12 in integer steps.
                int expandWidthPadding = (mixWidth - expandWidthFull) * originalDrawableWidth / expandWidthFull / 2;
                paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                canvas.drawRect(new Rect(
                        maskOutlineRect.left,
                        iconSize / 2,
                        maskOutlineRect.right + 1,
                        bgHeight - iconSize / 2), paint);
                Bitmap bgTemp = Bitmap.createBitmap(originalDrawableWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bgTemp.eraseColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                Bitmap radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                        bgTemp, maskBitmap, bgPadding, bgPadding, true);
                // The two halves are pushed up and down by a resource offset, closing up the gap
                // under the bar.
                canvas.drawBitmap(radiusBitmap, 0, -getResources().getDimension(2131165959), paint);
                canvas.drawBitmap(radiusBitmap, 0, bgHeight - originalDrawableHeight
                        + getResources().getDimension(2131165959), paint);
                // The canvas draws its own bitmap back into a rect widened by expandWidthPadding
                // on each side, stretching the background horizontally; the overflow beyond the
                // edges is clipped.
                canvas.drawBitmap(bitmap, null, new Rect(
                        -expandWidthPadding, 0, bitmap.getWidth() + expandWidthPadding, bitmap.getHeight()), paint);
            }
        }
        // Clears the colour and alpha changes made above on the shared paint.
        paint.reset();
        return bitmap;
    }

    /**
     * Draws two shapes shrunk and faded together about the drawable centre, then offset along the
     * merge axis by calX and calY, into whatever bitmap drawCanvas is bound to.
     */
    public final void drawSplitDrawables(float scaleFactor, Bitmap bitmap0, Bitmap bitmap1, int calX,
                                         int calY) {
        // The scale falls from 1.0 at scaleFactor 1 to 0.4 at 0; for example 0.5 gives 0.7 and
        // alpha 127.
        float mBackgroundLargeScale = 0.6f * scaleFactor + 0.4f;
        int alpha = (int) (255 * scaleFactor);
        Drawable drawable0;
        Drawable drawable1;
        int originalDrawableWidth;
        int originalDrawableHeight;
        originalDrawableWidth = ((BitmapDrawable) primaryIconDrawable).getBitmap().getWidth();
        originalDrawableHeight = ((BitmapDrawable) primaryIconDrawable).getBitmap().getHeight();
        drawable0 = new CopyableBitmapDrawable(null, bitmap0);
        drawable1 = new CopyableBitmapDrawable(null, bitmap1);
        Rect rect0;
        Rect rect1;
        Rect paddingRect0;
        Rect paddingRect1;
        // Centring inset: a 100 px drawable at scale 0.7 leaves 15 px on each side.
        int paddingTop = (int) (originalDrawableHeight * (1 - mBackgroundLargeScale)) / 2;
        int paddingLeft = (int) (originalDrawableWidth * (1 - mBackgroundLargeScale)) / 2;

        // Vertical groups use calX and calY as y offsets for the first and second shapes;
        // horizontal groups use them as x offsets.
        if (isVertical) {
            paddingRect0 = new Rect(paddingLeft, paddingTop, (int) (mBackgroundLargeScale * originalDrawableWidth) + paddingLeft, (int) (mBackgroundLargeScale * originalDrawableHeight) + paddingTop);
            rect0 = new Rect(paddingRect0.left, paddingRect0.top + calX, paddingRect0.right, paddingRect0.bottom + calX);
            paddingRect1 = new Rect(paddingLeft, paddingTop, (int) (mBackgroundLargeScale * originalDrawableWidth) + paddingLeft, (int) (mBackgroundLargeScale * originalDrawableHeight) + paddingTop);
            rect1 = new Rect(paddingRect1.left, paddingRect1.top + calY, paddingRect1.right, paddingRect1.bottom + calY);
        } else {
            paddingRect0 = new Rect(paddingLeft, paddingTop, (int) (mBackgroundLargeScale * originalDrawableWidth) + paddingLeft, (int) (mBackgroundLargeScale * originalDrawableHeight) + paddingTop);
            rect0 = new Rect(paddingRect0.left + calX, paddingRect0.top, paddingRect0.right + calX, paddingRect0.bottom);
            paddingRect1 = new Rect(paddingLeft, paddingTop, (int) (mBackgroundLargeScale * originalDrawableWidth) + paddingLeft, (int) (mBackgroundLargeScale * originalDrawableHeight) + paddingTop);
            rect1 = new Rect(paddingRect1.left + calY, paddingRect1.top, paddingRect1.right + calY, paddingRect1.bottom);
        }
        drawable0.setBounds(rect0);
        drawable0.setAlpha(alpha);
        drawable0.draw(drawCanvas);
        drawable1.setBounds(rect1);
        drawable1.setAlpha(alpha);
        drawable1.draw(drawCanvas);
    }

    public final int getMixBgHeight(int originalDrawableHeight) {
        int mixBgHeight;
        // For example, a 100 px drawable gives 220 with a built-in theme, or 230 in layout type 4
        // on screens other than 1440 and 720. A non-built-in theme gives 200 with theme icons and
        // 220 without.
        if (isBuiltInTheme) {
            if (ScreenScaler.getInstance().isScreen1440() || ScreenScaler.getInstance().isScreen720()
                    || LayoutMetrics.currentLayoutType() != 4) {
                mixBgHeight = (int) (originalDrawableHeight * 2 * 1.1f);
            } else {
                mixBgHeight = (int) (originalDrawableHeight * 2 * 1.15f);
            }
        } else {
            if (ThemeUtils.shouldUseThemeIcons()) {
                mixBgHeight = originalDrawableHeight * 2;
            } else {
                mixBgHeight = (int) (originalDrawableHeight * 2 * 1.1f);
            }
        }
        return mixBgHeight;
    }

    public final int getMixBgWidth(int originalDrawableWidth) {
        int mixBgWidth;
        // For example, a 100 px drawable gives 220 with a built-in theme. Otherwise it gives 200
        // with theme icons, 200 + 0.73 * page start margin in layout type 1, and 210 in other
        // layouts.
        if (isBuiltInTheme) {
            mixBgWidth = (int) (originalDrawableWidth * 2 * 1.1f);
        } else {
            if (ThemeUtils.shouldUseThemeIcons()) {
                mixBgWidth = originalDrawableWidth * 2;
            } else {
                if (LayoutMetrics.currentLayoutType() == 1) {
                    mixBgWidth = (int) (originalDrawableWidth * 2
                            + LauncherEnvironmentManager.getInstance().getPageMarginStart() * 0.73f);
                } else {
                    mixBgWidth = (int) (originalDrawableWidth * 2 * 1.05f);
                }
            }
        }
        return mixBgWidth;
    }

    public final Bitmap getResourceBitmap(int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId, null);
        // Resource drawables are rendered at iconSize square, so masks and fallbacks match the
        // half size.
        return BitmapUtils.drawableToBitmapSized(drawable, iconSize, iconSize);
    }

    /**
     * get Component Icon Drawable by types.
     */
    public Drawable getComponentDrawable(float progress, ComponentGroupInfo componentGroupInfo,
                                         boolean isAnimation, boolean doBgAlphaAnimation,
                                         boolean doIconAlphaAnimation, boolean doActionAction,
                                         boolean isPrimaryIcon) {
        // Uses the style stored in iconStyle; createComponentDrawable stores it back.
        return createComponentDrawable(progress, componentGroupInfo, isAnimation,
                doBgAlphaAnimation, doIconAlphaAnimation, doActionAction, isPrimaryIcon, iconStyle);
    }

    /**
     * get Component Icon Drawable by types.
     */
    public Drawable createComponentDrawable(float progress, ComponentGroupInfo componentGroupInfo,
                                            boolean isAnimation, boolean doBgAlphaAnimation,
                                            boolean doIconAlphaAnimation, boolean doActionAction,
                                            boolean isPrimaryIcon, int componentIconStyle) {
        // Built from nested branches. isAnimation false gives the static, fully joined image. When
        // animating, doIconAlphaAnimation true selects the merge move and false the split stretch.
        // doBgAlphaAnimation adds the merge bar and padding-based targets; doActionAction with
        // isPrimaryIcon selects old or new masks in the static split. Horizontal and vertical
        // spans have separate code paths.
        if (ThemeUtils.isOriginOsTheme() && (componentIconStyle == 5 || componentIconStyle == 6)) {
            int[] colorArray = IconColorProvider.queryIconColors();
            backColor = colorArray[0];
            foreColor = colorArray[1];
            mainColor = colorArray[2];
        }
        // Side effect: this style becomes the stored iconStyle for later calls.
        this.iconStyle = componentIconStyle;
        if (ThemeUtils.isOriginOsTheme() && (iconStyle == 5 || iconStyle == 6)) {
            mixBgColor = backColor;
        } else if ((iconType == 2 || iconType == 3 || iconType == 4) && isBuiltInTheme) {
            mixBgColor = Color.parseColor("#3E4045");
        } else {
            mixBgColor = Color.parseColor("#F7F7F7");
        }
        // With no children, null is returned and callers pass it straight to setIcon.
        if (componentGroupInfo.getChildCount() <= 0) {
            Logger.d(TAG, "getComponentDrawable content's size is smaller than 2, size="
                    + componentGroupInfo.getChildCount());
            return null;
        }
        // Reloads missing or recycled child drawables and redoes the mask, radius and outline on
        // every call.
        refreshIconDrawables(false);
        prepareMaskBitmap(false);
        int spanX = componentGroupInfo.getSpanX();
        int spanY = componentGroupInfo.getSpanY();
        BitmapDrawable localDrawable0 = (BitmapDrawable) primaryIconDrawable;
        Bitmap bitmap0 = localDrawable0.getBitmap();
        BitmapDrawable localDrawable1 = (BitmapDrawable) secondaryIconDrawable;
        Bitmap bitmap1 = localDrawable1.getBitmap();
        // Both children must have bitmaps, or the frame is skipped with null.
        if (bitmap0 == null || bitmap1 == null) {
            Logger.d(TAG, "getComponentDrawable: bitmap0==null||bitmap1==null");
            return null;
        }
        int originalDrawableWidth = bitmap0.getWidth();
        int originalDrawableHeight = bitmap0.getHeight();

        if (ScreenScaler.getInstance().isTablet() || ThemeUtils.shouldUseThemeIcons()) {
            if (originalDrawableWidth < LauncherEnvironmentManager.getInstance().getMinIconSize()) {
                originalDrawableWidth = iconSize;
            }
            if (originalDrawableHeight < LauncherEnvironmentManager.getInstance().getMinIconSize()) {
                originalDrawableHeight = iconSize;
            }
        }

        Logger.d(TAG, "originalDrawableWidth=" + originalDrawableWidth + "   originalDrawableHeight="
                + originalDrawableHeight + " , info " + componentGroupInfo.toString());

        // Left edge of the mask outline, used to scale the corner offset as pieces widen.
        int maskPos0 = maskOutlineRect.left;
        // Samples a colour only on the first call. The bitmap sampled is child 1 when child 0 is
        // the lead, otherwise child 0.
        if (iconBgColor == null) {
            Integer opaqueColor = IconProcessUtil.getOpaquePixelColor(isCameraPacketFirst ? bitmap1 : bitmap0);
            iconBgColorCache = opaqueColor;
            iconBgColor = opaqueColor;
            paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, opaqueColor, iconType));
        }
        Bitmap alphaBitmap0 = null;
        Bitmap alphaBitmap1 = null;
        Bitmap alphaBitmap2 = null;
        Bitmap alphaBitmap3 = null;
        // Scaling applies only while an animator has set a factor other than 1. Primary shapes
        // scale for type 1, or for types 2 to 4 in shape style; secondary shapes only in shape
        // style.
        if (iconScaleFactor != -1 && iconScaleFactor != 1.0f) {
            if (iconType == 1 || ((iconType == 2 || iconType == 3 || iconType == 4) && isShapeStyle)) {
                alphaBitmap0 = clipScaledBitmapToOriginalSize(primaryMaskBitmap, iconScaleFactor);
                // Alt layers use factor / shapeScale, so they reach natural size when the mask
                // peaks. For example, with shapeScale 1.26 and factor 1.26 the mask is at 1.26 and
                // the alt at 1.0.
                alphaBitmap1 = clipScaledBitmapToOriginalSize(primaryAltBitmap, iconScaleFactor * (1f / shapeScale));
            }
            if (isShapeStyle) {
                alphaBitmap2 = clipScaledBitmapToOriginalSize(secondaryMaskBitmap, iconScaleFactor);
                alphaBitmap3 = clipScaledBitmapToOriginalSize(secondaryAltBitmap, iconScaleFactor * (1f / shapeScale));
            }
        }
        // Unscaled originals are used wherever no scaled copy was made.
        Bitmap primaryMaskBitmapTemp = alphaBitmap0 != null ? alphaBitmap0 : primaryMaskBitmap;
        Bitmap secondaryMaskBitmapTemp = alphaBitmap2 != null ? alphaBitmap2 : secondaryMaskBitmap;
        Bitmap primaryAltBitmapTemp = alphaBitmap1 != null ? alphaBitmap1 : primaryAltBitmap;
        Bitmap secondaryAltBitmapTemp = alphaBitmap3 != null ? alphaBitmap3 : secondaryAltBitmap;
        // True when a folder is open or the item has a positive order index; it selects the
        // alternate inset tables.
        boolean screenNormalLayout = hasExtraContent();
        CopyableBitmapDrawable resultDrawable;
        if (spanX > spanY) {
            int paddingTop0;
            int mDrawableStartPos;
            // Built-in themes offset pieces vertically by getBgInset and centre them horizontally.
            // For example, a 120 px drawable in a 100 px cell starts at 10.
            if (isBuiltInTheme) {
                paddingTop0 = getBgInset(screenNormalLayout);
                mDrawableStartPos = (originalDrawableWidth - cellWidth) / 2 + 0;
            } else {
                paddingTop0 = 0;
                mDrawableStartPos = 0;
            }

            int bgWidth = getMixBgWidth(originalDrawableWidth);
            Bitmap bitmap = Bitmap.createBitmap(bgWidth, originalDrawableHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            // drawCanvas now targets this frame's new bitmap; the earlier frame's bitmap is left
            // as it was.
            drawCanvas.setBitmap(bitmap);
            // 展开底图的左右以及中间白底增加的宽度，用来进行绘图
            int expandWidthPadding;
            // Stretch padding exists only for bar frames, split frames and static frames of types
            // 1 to 4. For example, bgWidth 220, drawable 100 and outline 90 give mixWidthSingle
            // 210; with mixWidth 230 the padding is 10.
            if (doBgAlphaAnimation || !doIconAlphaAnimation) {
                if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) {
                    // 融合图标单个底图的宽度
                    int mixWidthSingle = bgWidth - (originalDrawableWidth - maskOutlineRect.width());
                    expandWidthPadding = (mixWidth - mixWidthSingle) / 2;
                } else {
                    expandWidthPadding = 0;
                }
            } else {
                expandWidthPadding = 0;
            }
            // Half the space left around the joined span; for example (220 - 200) / 2 = 10.
            int expandCenterPadding = (bgWidth - mixWidth) / 2;
            if (isAnimation) {
                if (doIconAlphaAnimation) {
                    if (isBuiltInTheme) {
                        expandWidthPadding += getResources().getDimensionPixelOffset(2131165946);
                    }
                    // Interpolates from -expandWidthPadding at progress 0 to innerOffsetX at 1.
                    // For example, offset 30 and padding 10 at progress 0.5 give 40 * 0.5 - 10 =
                    // 10.
                    int realPadding = (int) ((innerOffsetX + expandWidthPadding) * progress
                            - expandWidthPadding);
                    // The piece grows with progress: iconSize 100 and bgExtraWidth 40 at 0.5 give
                    // 120.
                    int paddingWidthCur = (int) (bgExtraWidth * progress);
                    int bitmapWidth = iconSize + paddingWidthCur;
                    Bitmap bitmapTemp = Bitmap.createBitmap(bitmapWidth, originalDrawableHeight,
                            Bitmap.Config.ARGB_8888);
                    // The corner offset grows in proportion to the widening. For example, outline
                    // left 5, growth 20 and iconSize 100 give 1, plus a resource offset on
                    // built-in themes.
                    int circlePaddingTemp = maskPos0 * paddingWidthCur / iconSize;
                    if (isBuiltInTheme) {
                        circlePaddingTemp += getResources().getDimensionPixelOffset(2131165946);
                    }
                    Bitmap radiusBitmap;
                    // Generic pieces are the sampled colour at 40% alpha, placed at mirrored x
                    // positions and shifted by the built-in start offset.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        paint.setAlpha(102);
                        bitmapTemp.eraseColor(iconBgColor.intValue());
                        radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                        float top = paddingTop0 + 0;
                        drawCanvas.drawBitmap(radiusBitmap, realPadding - circlePaddingTemp + mDrawableStartPos,
                                top, paint);
                        drawCanvas.drawBitmap(radiusBitmap, bgWidth - bitmapWidth - realPadding
                                + circlePaddingTemp + mDrawableStartPos, top, paint);
                        paint.reset();
                    } else {
                        // Built-in pieces take their colours from evaluateBgColor. In bar frames
                        // that returns mixBgColor; in move frames each half blends from its start
                        // colour toward mixBgColor.
                        if (isShapeStyle) {
                            paint.setAlpha(baseAlpha);
                        }
                        // The first two branches draw the same pieces at the same places. For
                        // types 3 and 4 with the lead first, the right piece is drawn first, so
                        // the left piece ends up on top where they overlap.
                        if (iconType != 3 && iconType != 4) {
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, isCameraPacketFirst, progress));
                            Bitmap firstRadiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(firstRadiusBitmap, realPadding - circlePaddingTemp, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, !isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(radiusBitmap, bgWidth - bitmapWidth - realPadding
                                    + circlePaddingTemp, 0, paint);
                        } else if (!isCameraPacketFirst) {
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, isCameraPacketFirst, progress));
                            Bitmap firstRadiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(firstRadiusBitmap, realPadding - circlePaddingTemp, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, !isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(radiusBitmap, bgWidth - bitmapWidth - realPadding
                                    + circlePaddingTemp, 0, paint);
                        } else {
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, !isCameraPacketFirst, progress));
                            Bitmap firstRadiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(firstRadiusBitmap, bgWidth - bitmapWidth - realPadding
                                    + circlePaddingTemp, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(radiusBitmap, realPadding - circlePaddingTemp, 0, paint);
                        }
                    }

                    // 如果之前没有重新计算图标边界，需要进行计算
                    if (!outlineComputed) {
                        // Measures the outline from the most recent rounded piece, so later frames
                        // use the rounded shape's real edges.
                        IconProcessUtil.computeOutlineRect(radiusBitmap, maskOutlineRect);
                        Logger.d(TAG, "recompute radiusBitmap mMaskOutlineRect=" + maskOutlineRect);
                        outlineComputed = true;
                    }

                    // Bar frames draw a joining rectangle that shrinks in from the half centres as
                    // progress rises. For example, iconSize 100, offset 30 and bgWidth 220 give x
                    // from 80 to 140 at 1, and from 50 to 170 at 0.
                    if (doBgAlphaAnimation) {
                        if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                            paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                            paint.setAlpha(102);
                        } else {
                            paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                        }
                        Rect topRect = new Rect(
                                iconSize / 2 + (int) (innerOffsetX * progress),
                                maskOutlineRect.top,
                                bgWidth - iconSize / 2 - (int) (innerOffsetX * progress),
                                maskOutlineRect.bottom);
                        drawCanvas.drawRect(topRect, paint);
                        // The title fade is applied here, so it advances only while bar frames are
                        // being composed.
                        if (mergeTextAlpha != -1) {
                            setTextColor(getTextColors().withAlpha(mergeTextAlpha));
                        }
                        paint.reset();
                    }
                    // Generic frames draw the children's own bitmaps at realPadding from each
                    // edge.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        float top = paddingTop0 + 0;
                        drawCanvas.drawBitmap(bitmap0, realPadding + mDrawableStartPos, top, paint);
                        drawCanvas.drawBitmap(bitmap1, bgWidth - originalDrawableWidth - realPadding
                                + mDrawableStartPos, top, paint);
                    } else {
                        // rightMix is the x of a drawable flush right; mLeftMixAll mirrors
                        // realPadding from that edge.
                        int rightMix = bgWidth - originalDrawableWidth;
                        int mLeftMixAll = rightMix - realPadding;
                        // Bar frames move each half from its padding target at progress 0 to
                        // innerOffsetX at 1. For example, offset 30, padding 8 and centre 10 at
                        // 0.5 give (30 - 18) * 0.5 + 18 = 24. The lead side uses rightPadding and
                        // rounds up.
                        if (doBgAlphaAnimation) {
                            if (isCameraPacketFirst) {
                                realPadding = (int) Math.ceil((innerOffsetX - (rightPadding + expandCenterPadding))
                                        * progress + rightPadding + expandCenterPadding);
                            } else {
                                realPadding = (int) ((innerOffsetX - (leftPadding + expandCenterPadding))
                                        * progress + leftPadding + expandCenterPadding);
                            }
                            mLeftMixAll = rightMix - realPadding;
                        }
                        // The lead half (primary shapes) is placed on the left when
                        // isCameraPacketFirst holds, otherwise on the right.
                        int mLeftMixCur1 = isCameraPacketFirst ? realPadding : mLeftMixAll;
                        int mLeftMixCur2 = isCameraPacketFirst ? mLeftMixAll : realPadding;
                        // The shape layers are drawn only when both secondary bitmaps exist;
                        // otherwise only the background is drawn.
                        if (secondaryMaskBitmapTemp != null && secondaryAltBitmapTemp != null) {
                            float top = paddingTop0 + 0;
                            float left1 = mLeftMixCur1 + mDrawableStartPos;
                            float left2 = mLeftMixCur2 + mDrawableStartPos;
                            // Primary-fade phase: the alt layer fades out over a fully opaque
                            // mask. In exquisite non-shape style the secondary half shows its mask
                            // only.
                            if (animAlphaPrimary != -1) {
                                paint.setAlpha(animAlphaPrimary);
                                drawCanvas.drawBitmap(primaryAltBitmapTemp, left1, top, paint);
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(primaryMaskBitmapTemp, left1, top, paint);
                                if (isExquisiteStyle && !isShapeStyle) {
                                    paint.setAlpha(255);
                                    drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left2, top, paint);
                                } else {
                                    paint.setAlpha(255);
                                    drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left2, top, paint);
                                    paint.setAlpha(animAlphaPrimary);
                                    drawCanvas.drawBitmap(secondaryAltBitmapTemp, left2, top, paint);
                                }
                            } else if (animAlphaSecondary != -1) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(primaryAltBitmapTemp, left1, top, paint);
                                paint.setAlpha(animAlphaSecondary);
                                drawCanvas.drawBitmap(primaryMaskBitmapTemp, left1, top, paint);
                                if (isExquisiteStyle && !isShapeStyle) {
                                    paint.setAlpha(255);
                                    drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left2, top, paint);
                                } else {
                                    paint.setAlpha(animAlphaSecondary);
                                    drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left2, top, paint);
                                    paint.setAlpha(255);
                                    drawCanvas.drawBitmap(secondaryAltBitmapTemp, left2, top, paint);
                                }
                            }
                        }
                        // Type 1 draws its logo on the primary half, except for styles 5 and 6
                        // under isOriginOsTheme(). The overlay uses 255 minus the secondary alpha,
                        // so it fades out as the mask fades in.
                        if (iconType == 1) {
                            paint.setAlpha(255);
                            if (!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6)) {
                                drawCanvas.drawBitmap(mixLogo, mLeftMixCur1, 0, paint);
                            }
                            if (mixLogoOverlay != null) {
                                paint.setAlpha(255 - animAlphaSecondary);
                                drawCanvas.drawBitmap(mixLogoOverlay,
                                        mLeftMixCur1 + mDrawableStartPos,
                                        paddingTop0 + 0, paint);
                            }
                        }
                        paint.reset();
                    }
                    resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
                } else {
                    // 拆分动画时，进行边缘的拉伸
                    float expandWidthFull = maskOutlineRect.width();
                    // Split stretch: each piece widens from the drawable width at progress 0 to
                    // half of mixWidth in drawable pixels at 1. For example, mixWidth 200, outline
                    // 80 and drawable 100 give 100 / 0.8 - 100 = 25 extra at 1.
                    float drawableWidth = originalDrawableWidth;
                    int expandDrawWidthTemp = (int) ((mixWidth / 2.0f / (expandWidthFull / drawableWidth)
                            - drawableWidth) * progress);
                    int paddingWidthCur = originalDrawableWidth + expandDrawWidthTemp;
                    Bitmap bitmapTemp = Bitmap.createBitmap(paddingWidthCur, originalDrawableHeight,
                            Bitmap.Config.ARGB_8888);
                    // Float division first, then truncation; for example 5 * 25 / 100 gives 1.
                    int circlePaddingTemp = (int) ((float) (maskPos0 * expandDrawWidthTemp) / iconSize);
                    // Built-in types fill with mixBgColor, others with the sampled colour, so
                    // iconBgColor must already be set.
                    if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) {
                        bitmapTemp.eraseColor(mixBgColor);
                    } else {
                        bitmapTemp.eraseColor(iconBgColor.intValue());
                    }
                    if (separateTextAlpha != -1) {
                        setTextColor(getTextColors().withAlpha(separateTextAlpha));
                    }
                    // Second radius argument, bgPadding * (1 - progress); for example 20 at
                    // progress 0.25 gives 15. It reaches the full radius as the split completes at
                    // progress 0.
                    int widthFlag = (int) (bgPadding * (1 - progress));
                    // Generic split: the left piece is stretched into a rect that ends past the
                    // centre, and the right piece is a horizontal mirror stretched from the
                    // mirrored position to the right edge.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        paint.setAlpha(102);
                        Bitmap radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                        int halfWidth = bgWidth / 2;
                        int rightPos = (int) ((originalDrawableWidth - maskOutlineRect.right) * progress) + halfWidth;
                        Rect s1 = new Rect((int) (-expandWidthPadding * progress), 0,
                                rightPos, originalDrawableHeight);
                        drawCanvas.drawBitmap(radiusBitmap, null, s1, paint);
                        int leftPos = halfWidth - (int) (
                                (originalDrawableWidth - maskOutlineRect.right - expandWidthPadding) * progress);
                        Rect s2 = new Rect(leftPos, 0, bgWidth, originalDrawableHeight);
                        drawCanvas.drawBitmap(flipBitmap(radiusBitmap, true), null, s2, paint);
                        paint.reset();
                    } else {
                        if (isShapeStyle) {
                            paint.setAlpha(shapeAlpha);
                        } else {
                            paint.setAlpha(255);
                        }
                        // Mirrored x positions for the two built-in pieces; at progress 1 each
                        // piece is pushed outward by the stretch padding plus the corner offset.
                        int leftDrawPos = (int) (-expandWidthPadding * progress - circlePaddingTemp);
                        int rightDrawPos = bgWidth - paddingWidthCur + (int) (expandWidthPadding * progress)
                                + circlePaddingTemp;
                        // Same overlap rule as in the merge: for types 3 and 4 with the lead
                        // first, the right piece is drawn first.
                        if (iconType != 4 && iconType != 3) {
                            bitmapTemp.eraseColor(evaluateBgColor(false, isCameraPacketFirst, progress));
                            Bitmap radiusBitmap = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(radiusBitmap, leftDrawPos, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(false, !isCameraPacketFirst, progress));
                            Bitmap radiusBitmap2 = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(flipBitmap(radiusBitmap2, true), rightDrawPos, 0, paint);
                        } else if (!isCameraPacketFirst) {
                            bitmapTemp.eraseColor(evaluateBgColor(false, isCameraPacketFirst, progress));
                            Bitmap radiusBitmap = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(radiusBitmap, leftDrawPos, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(false, !isCameraPacketFirst, progress));
                            Bitmap radiusBitmap2 = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(flipBitmap(radiusBitmap2, true), rightDrawPos, 0, paint);
                        } else {
                            bitmapTemp.eraseColor(evaluateBgColor(false, !isCameraPacketFirst, progress));
                            Bitmap radiusBitmap = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(flipBitmap(radiusBitmap, true), rightDrawPos, 0, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(false, isCameraPacketFirst, progress));
                            Bitmap radiusBitmap2 = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            drawCanvas.drawBitmap(radiusBitmap2, leftDrawPos, 0, paint);
                        }
                    }
                    // Generic split keeps both children at the outer edges for every frame.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        float top = paddingTop0 + 0;
                        drawCanvas.drawBitmap(bitmap0, 0, top, paint);
                        drawCanvas.drawBitmap(bitmap1, bgWidth - originalDrawableWidth, top, paint);
                    } else {
                        // The primary position moves from the edge at progress 0 inward by padding
                        // plus expandCenterPadding at 1. Because the animator runs from 1 to 0,
                        // the halves spread outward.
                        int leftPos0;
                        int leftPos1;
                        if (isCameraPacketFirst) {
                            leftPos0 = (int) ((rightPadding + expandCenterPadding) * progress);
                            leftPos1 = bgWidth - originalDrawableWidth
                                    - (int) ((leftPadding + expandCenterPadding) * progress);
                        } else {
                            leftPos1 = (int) ((leftPadding + expandCenterPadding) * progress);
                            leftPos0 = bgWidth - originalDrawableWidth
                                    - (int) ((rightPadding + expandCenterPadding) * progress);
                        }
                        float top = paddingTop0 + 0;
                        float left0 = leftPos0 + mDrawableStartPos;
                        float left1 = leftPos1 + mDrawableStartPos;
                        // At progress 0 the real child bitmaps replace the shapes, with child 0
                        // always on the left, matching the layout separateComponent creates.
                        if (progress == 0) {
                            paint.setAlpha(255);
                            if (isCameraPacketFirst) {
                                drawCanvas.drawBitmap(bitmap0, left0, top, paint);
                                drawCanvas.drawBitmap(bitmap1, left1, top, paint);
                            } else {
                                drawCanvas.drawBitmap(bitmap1, left0, top, paint);
                                drawCanvas.drawBitmap(bitmap0, left1, top, paint);
                            }
                        } else if (animAlphaFirst != -1) {
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryAltBitmapTemp, left0, top, paint);
                            paint.setAlpha(animAlphaFirst);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left0, top, paint);
                            if (isExquisiteRectangle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left1, top, paint);
                            } else {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left1, top, paint);
                                paint.setAlpha(animAlphaFirst);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left1, top, paint);
                            }
                        } else if (animAlphaSecond != -1) {
                            if (iconScaleFactor != 1.0f) {
                                paint.setAlpha(animAlphaSecond);
                                drawCanvas.drawBitmap(primaryAltBitmapTemp, left0, top, paint);
                            }
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left0, top, paint);
                            if (isExquisiteRectangle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left1, top, paint);
                            } else {
                                paint.setAlpha(animAlphaSecond);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left1, top, paint);
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left1, top, paint);
                            }
                        }
                        // Type 1 logo at the primary position. Here the overlay alpha follows
                        // animAlphaSecond directly.
                        if (iconType == 1) {
                            paint.setAlpha(255);
                            if (!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6)) {
                                drawCanvas.drawBitmap(mixLogo, leftPos0, 0, paint);
                            }
                            if (mixLogoOverlay != null) {
                                paint.setAlpha(animAlphaSecond);
                                drawCanvas.drawBitmap(mixLogoOverlay, leftPos0, 0, paint);
                            }
                        }
                        paint.reset();
                    }
                    resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
                }
            } else {
                // Static image: paint colour set for the background, then the joined background is
                // rebuilt.
                if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                    paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                } else {
                    paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                }
                paint.setAlpha(255);
                int rightMix = bgWidth - originalDrawableWidth; // 右边的底图
                mixBgBitmap = createMixBg();
                // initIconConfig runs again after createMixBg, so the type, paddings and masks
                // used below reflect the current theme; createMixBg used the earlier values.
                initIconConfig();
                int mixLogoLeft;
                // Fallback when generic or when either mask is missing: background plus the raw
                // children, child 0 at the left.
                if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme
                        || primaryMaskBitmap == null || secondaryMaskBitmap == null) {
                    drawCanvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                    Bitmap bitmap0Temp = localDrawable0.getBitmap();
                    Bitmap bitmap1Temp = localDrawable1.getBitmap();
                    drawCanvas.drawBitmap(bitmap0Temp, 0, 0, paint);
                    drawCanvas.drawBitmap(bitmap1Temp, rightMix, 0, paint);
                    mixLogoLeft = 0;
                } else {
                    drawCanvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                    int fromLeft;
                    int toLeft;
                    Bitmap mixFirstMask;
                    Bitmap mixSecondMask;
                    Bitmap prevFirstMask;
                    Bitmap prevSecondMask;
                    // Types 2 to 4 split the mask pair only when doActionAction is set; type 1
                    // never does.
                    boolean useSplit = (iconType == 2 || iconType == 3 || iconType == 4) && doActionAction;
                    // Lead first: primary mask at the left. For example, rightMix 120, right
                    // padding 8, left padding 6 and centre 10 give 18 and 104.
                    if (isCameraPacketFirst) {
                        fromLeft = rightPadding + expandCenterPadding;
                        toLeft = rightMix - (leftPadding + expandCenterPadding);
                        mixFirstMask = primaryMaskBitmap;
                        mixSecondMask = secondaryMaskBitmap;
                        if (useSplit) {
                            prevFirstMask = primaryBgBitmap;
                            prevSecondMask = secondaryBgBitmap;
                        } else {
                            prevSecondMask = null;
                            prevFirstMask = null;
                        }
                        mixLogoLeft = fromLeft;
                    } else {
                        fromLeft = leftPadding + expandCenterPadding;
                        toLeft = rightMix - (rightPadding + expandCenterPadding);
                        mixFirstMask = secondaryMaskBitmap;
                        mixSecondMask = primaryMaskBitmap;
                        if (useSplit) {
                            prevFirstMask = secondaryBgBitmap;
                            prevSecondMask = primaryBgBitmap;
                        } else {
                            prevSecondMask = null;
                            prevFirstMask = null;
                        }
                        mixLogoLeft = toLeft;
                    }
                    // Non-split masks are drawn opaque, shifted by the cell-centring offset and
                    // the built-in top inset; the logo x gets the same shift.
                    if (!useSplit) {
                        paint.setAlpha(255);
                        int topPos = isBuiltInTheme ? getBgInset(screenNormalLayout) : 0;
                        int deltaPadding = (originalDrawableWidth - cellWidth) / 2;
                        int firstLeft = fromLeft + deltaPadding;
                        int secondLeft = toLeft + deltaPadding;
                        mixLogoLeft = deltaPadding + mixLogoLeft;
                        float top = topPos;
                        drawCanvas.drawBitmap(mixFirstMask, firstLeft, top, paint);
                        drawCanvas.drawBitmap(mixSecondMask, secondLeft, top, paint);
                    } else {
                        // The primary variant draws the two current masks; the other variant draws
                        // both masks saved before the last style change.
                        if (isPrimaryIcon) {
                            prevFirstMask = mixFirstMask;
                        } else {
                            mixSecondMask = prevSecondMask;
                        }
                        drawSplitDrawables(progress, prevFirstMask, mixSecondMask, fromLeft, toLeft);
                    }
                }
                // Type 1 logo on built-in themes, skipped for styles 5 and 6 under
                // isOriginOsTheme().
                if ((!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6))
                        && iconType == 1 && isBuiltInTheme) {
                    drawCanvas.drawBitmap(mixLogo, mixLogoLeft, 0, paint);
                }
                resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
            }
        } else {
            // Vertical insets: bgTop shifts both halves down and bgBottom lifts the lower one. The
            // pixel constants depend on layout type, folder or order state, and screen class.
            int bgTop;
            int bgLeft;
            int bgBottom;
            if (isBuiltInTheme) {
                int layoutType = LayoutMetrics.currentLayoutType();
                if (layoutType == 4) {
                    if (screenNormalLayout) {
                        if (ScreenScaler.getInstance().isScreen1440()) {
                            bgTop = 70;
                            bgBottom = 68;
                        } else if (ScreenScaler.getInstance().isScreen720()) {
                            bgTop = 40;
                            bgBottom = 38;
                        } else {
                            bgTop = 60;
                            bgBottom = 58;
                        }
                    } else if (ScreenScaler.getInstance().isScreen1440()) {
                        bgTop = 43;
                        bgBottom = 0;
                    } else if (ScreenScaler.getInstance().isScreen720()) {
                        bgTop = 34;
                        bgBottom = 26;
                    } else {
                        bgTop = 60;
                        bgBottom = 58;
                    }
                } else if (LayoutMetrics.currentLayoutType() == 1 && !screenNormalLayout) {
                    if (ScreenScaler.getInstance().isScreen1440()) {
                        bgTop = 25;
                        bgBottom = 0;
                    } else if (!ScreenScaler.getInstance().isScreen720()) {
                        bgTop = 19;
                        bgBottom = 0;
                    } else {
                        bgTop = 20;
                        bgBottom = 18;
                    }
                } else if (ScreenScaler.getInstance().isScreen1440()) {
                    bgTop = 40;
                    bgBottom = 38;
                } else if (!ScreenScaler.getInstance().isScreen720()) {
                    bgTop = 34;
                    bgBottom = 32;
                } else {
                    bgTop = 20;
                    bgBottom = 18;
                }
                // Centres the drawable in the cell; for example a 120 px drawable in a 100 px cell
                // gives 10.
                bgLeft = 0 + (originalDrawableWidth - cellWidth) / 2;
            } else {
                bgBottom = 0;
                bgLeft = 0;
                bgTop = 0;
            }

            int bgHeight = getMixBgHeight(originalDrawableHeight);
            Bitmap bitmap = Bitmap.createBitmap(originalDrawableWidth, bgHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            // Pieces are drawn first into a mutable copy, which is then copied or stretched into
            // the result bitmap.
            Bitmap circleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas.setBitmap(circleBitmap);
            // 展开底图的左右增加的宽度，用来进行绘图
            int expandHeightPadding;
            // Horizontal stretch padding for vertical frames, from the same formula as
            // createMixBg. For example, mixWidth 100, outline 80 and drawable 100 give 12.
            if (doBgAlphaAnimation || !doIconAlphaAnimation) {
                if ((iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) && isBuiltInTheme) {
                    int expandWidthFull = maskOutlineRect.width();
                    expandHeightPadding = (mixWidth - expandWidthFull) * originalDrawableWidth / expandWidthFull / 2;
                } else {
                    expandHeightPadding = 0;
                }
            } else {
                expandHeightPadding = 0;
            }
            if (isAnimation) {
                if (doIconAlphaAnimation) {
                    // The top half moves down by innerOffsetY * progress, less a resource offset
                    // in built-in layout type 1.
                    int mLeftPadding = (int) (innerOffsetY * progress);
                    if (isBuiltInTheme && LayoutMetrics.currentLayoutType() == 1) {
                        mLeftPadding -= getResources().getDimensionPixelOffset(2131165944);
                    }
                    int paddingHeightTemp = (int) (bgExtraHeight * progress);
                    int bitmapHeight = iconSize + paddingHeightTemp;
                    Bitmap bitmapTemp = Bitmap.createBitmap(originalDrawableWidth, bitmapHeight,
                            Bitmap.Config.ARGB_8888);
                    Bitmap radiusBitmap;
                    // Generic pieces: the top piece at mLeftPadding, and the bottom one flipped
                    // vertically and mirrored. The max() term lifts the flipped piece by the
                    // transparent rows below the outline; for example height 100, top 2 and bottom
                    // 90 give 8.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        paint.setAlpha(102);
                        bitmapTemp.eraseColor(iconBgColor.intValue());
                        radiusBitmap = IconStyleImageUtil.getInstance()
                                .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                        float left = bgLeft + 0;
                        drawCanvas.drawBitmap(radiusBitmap, left, mLeftPadding + bgTop, paint);
                        Bitmap bottomBitmap = flipBitmap(radiusBitmap, false);
                        drawCanvas.drawBitmap(bottomBitmap, left, bgHeight - bitmapHeight
                                - mLeftPadding - Math.max(radiusBitmap.getHeight() - maskOutlineRect.bottom
                                - maskOutlineRect.top, 0) + bgTop, paint);
                    } else {
                        if (isShapeStyle) {
                            paint.setAlpha(baseAlpha);
                        }
                        // By Java precedence this reads (not type 3 and not type 4) or not
                        // lead-first. Only types 3 and 4 with the lead first take the else branch,
                        // which draws the lower piece first.
                        if (iconType != 3 && iconType != 4 || !isCameraPacketFirst) {
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, isCameraPacketFirst, progress));
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(IconStyleImageUtil.getInstance()
                                            .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, bgPadding, true),
                                    originalDrawableWidth, bitmapHeight, false);
                            drawCanvas.drawBitmap(scaledBitmap, 0, mLeftPadding, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, !isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(flipBitmap(radiusBitmap, false), 0,
                                    bgHeight - bitmapHeight - mLeftPadding, paint);
                        } else {
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, !isCameraPacketFirst, progress));
                            Bitmap firstRadiusBitmap = IconStyleImageUtil.getInstance()
                                    .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, bgPadding, true);
                            drawCanvas.drawBitmap(flipBitmap(firstRadiusBitmap, false), 0,
                                    bgHeight - bitmapHeight - mLeftPadding, paint);
                            bitmapTemp.eraseColor(evaluateBgColor(doBgAlphaAnimation, isCameraPacketFirst, progress));
                            radiusBitmap = Bitmap.createScaledBitmap(IconStyleImageUtil.getInstance()
                                            .createComponentRadiusBitmap(bitmapTemp, maskBitmap, bgPadding, bgPadding, true),
                                    originalDrawableWidth, bitmapHeight, false);
                            drawCanvas.drawBitmap(radiusBitmap, 0, mLeftPadding, paint);
                        }
                    }
                    // 如果之前没有重新计算图标边界，需要进行计算
                    if (!outlineComputed) {
                        // Measures the outline once from the first rounded piece of a vertical
                        // merge.
                        IconProcessUtil.computeOutlineRect(radiusBitmap, maskOutlineRect);
                        outlineComputed = true;
                        Logger.d(TAG, "vertical merge recompute radiusBitmap mMaskOutlineRect=" + maskOutlineRect);
                    }
                    // Vertical bar between the two half centres, inset by mLeftPadding; +1 keeps
                    // the outline's last column.
                    if (doBgAlphaAnimation) {
                        if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                            paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                            paint.setAlpha(102);
                        } else {
                            paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                        }
                        Rect topRect = new Rect(maskOutlineRect.left,
                                iconSize / 2 + mLeftPadding,
                                maskOutlineRect.right + 1,
                                bgHeight - iconSize / 2 - mLeftPadding);
                        drawCanvas.drawRect(topRect, paint);
                        if (mergeTextAlpha != -1) {
                            setTextColor(getTextColors().withAlpha(mergeTextAlpha));
                        }
                        paint.reset();
                    }
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        drawCanvas.setBitmap(bitmap);
                        drawCanvas.drawBitmap(circleBitmap, bgLeft + 0, bgTop + 0, paint);
                    } else {
                        // Built-in backgrounds are stretched sideways by the padding times (1 -
                        // progress), so there is no stretch at progress 1.
                        float remain = 1.0f - progress;
                        int rightPos = bitmap.getWidth() + (int) (expandHeightPadding * remain);
                        Rect circleRect = new Rect((int) (-expandHeightPadding * remain), 0, rightPos,
                                bitmap.getHeight());
                        drawCanvas.setBitmap(bitmap);
                        drawCanvas.drawBitmap(circleBitmap, null, circleRect, paint);
                    }

                    // Bottom position mirrored from mLeftPadding; bar frames recompute it below
                    // from the drawable height.
                    int mVBottomBottom = bgHeight - originalDrawableWidth - mLeftPadding;
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        float left = bgLeft + 0;
                        drawCanvas.drawBitmap(bitmap0, left, mLeftPadding + bgTop, paint);
                        drawCanvas.drawBitmap(bitmap1, left, mVBottomBottom + bgTop, paint);
                    } else {
                        // Bar frames move each half from its padding plus outline-top target at
                        // progress 0 to innerOffsetY at 1. The lead side uses bottomPadding.
                        if (doBgAlphaAnimation) {
                            int maskTop = maskOutlineRect.top;
                            if (isCameraPacketFirst) {
                                mLeftPadding = bottomPadding + maskTop
                                        + (int) ((innerOffsetY - (bottomPadding + maskTop)) * progress);
                            } else {
                                mLeftPadding = (int) ((innerOffsetY - (topPadding + maskTop)) * progress)
                                        + topPadding + maskTop;
                            }
                            mVBottomBottom = bgHeight - originalDrawableHeight - mLeftPadding;
                        }
                        int mVBottom0 = isCameraPacketFirst ? mLeftPadding : mVBottomBottom;
                        int mVBottom1 = isCameraPacketFirst ? mVBottomBottom : mLeftPadding;
                        float left = bgLeft + 0;
                        // The lower half of each pair is lifted by bgBottom.
                        float firstTop = isCameraPacketFirst ? mVBottom0 + bgTop : mVBottom0 + bgTop - bgBottom;
                        float secondTop = isCameraPacketFirst ? mVBottom1 + bgTop - bgBottom : mVBottom1 + bgTop;
                        // Same cross-fade rules as the horizontal merge, applied to vertical
                        // positions.
                        if (animAlphaPrimary != -1) {
                            paint.setAlpha(animAlphaPrimary);
                            drawCanvas.drawBitmap(primaryAltBitmapTemp, left, firstTop, paint);
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left, firstTop, paint);
                            if (isExquisiteStyle && !isShapeStyle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, secondTop, paint);
                            } else {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, secondTop, paint);
                                paint.setAlpha(animAlphaPrimary);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, secondTop, paint);
                            }
                        } else if (animAlphaSecondary != -1) {
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryAltBitmapTemp, left, firstTop, paint);
                            paint.setAlpha(animAlphaSecondary);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left, firstTop, paint);
                            if (isExquisiteStyle && !isShapeStyle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, secondTop, paint);
                            } else {
                                paint.setAlpha(animAlphaSecondary);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, secondTop, paint);
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, secondTop, paint);
                            }
                        }
                        // The type 1 logo follows the lead half's y position.
                        if ((!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6)) && iconType == 1) {
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(mixLogo, 0, mVBottom0, paint);
                        }
                        paint.reset();
                    }
                    resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
                } else {
                    // 拆分动画时，进行边缘的拉伸
                    int expandHeightTemp = originalDrawableHeight
                            + (int) ((bgHeight / 2 - originalDrawableHeight) * progress);
                    // expandHeightTemp grows from the drawable height at progress 0 to half of
                    // bgHeight at 1; for example 100 and 220 at 0.5 give 105. Filled with the
                    // sampled colour, which must already be set.
                    Bitmap bitmapTemp = Bitmap.createBitmap(originalDrawableWidth, expandHeightTemp,
                            Bitmap.Config.ARGB_8888);
                    bitmapTemp.eraseColor(iconBgColor.intValue());
                    if (separateTextAlpha != -1) {
                        setTextColor(getTextColors().withAlpha(separateTextAlpha));
                    }
                    // Radius argument that reaches bgPadding as the split finishes at progress 0.
                    int widthFlag = (int) (bgPadding * (1 - progress));
                    Bitmap radiusBitmap;
                    // Generic: the top piece is stretched down past its own height by the
                    // outline's bottom margin, and the flipped copy fills from the mirrored top to
                    // the bottom edge.
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                        int topBottom = (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress)
                                + expandHeightTemp;
                        drawCanvas.drawBitmap(radiusBitmap, null,
                                new Rect(0, 0, originalDrawableWidth, topBottom), paint);
                        Bitmap bottomBitmap = flipBitmap(radiusBitmap, false);
                        int maskBottom = maskOutlineRect.bottom;
                        int bottomTop = bgHeight - expandHeightTemp
                                - (int) ((originalDrawableHeight - maskBottom) * progress)
                                - (originalDrawableHeight - maskBottom - maskOutlineRect.top);
                        drawCanvas.drawBitmap(bottomBitmap, null,
                                new Rect(0, bottomTop, originalDrawableWidth, bgHeight), paint);
                    } else {
                        if (isShapeStyle) {
                            paint.setAlpha(shapeAlpha);
                        } else {
                            paint.setAlpha(255);
                        }
                        int topBottom = (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress)
                                + expandHeightTemp;
                        int bottomTop = bgHeight - expandHeightTemp
                                - (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress);
                        // Built-in pieces are rotated by 90 and -90 degrees, so the two halves
                        // face opposite ends, then stretched into the top and bottom rects. Types
                        // 3 and 4 with the lead first draw the bottom one first.
                        if (iconType != 4 && iconType != 3 || !isCameraPacketFirst) {
                            bitmapTemp.eraseColor(evaluateBgColor(false, isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90.0f);
                            Bitmap rotatedTop = Bitmap.createBitmap(radiusBitmap, 0, 0, radiusBitmap.getWidth(),
                                    radiusBitmap.getHeight(), matrix, true);
                            drawCanvas.drawBitmap(rotatedTop, null,
                                    new Rect(0, 0, originalDrawableWidth, topBottom), paint);
                            bitmapTemp.eraseColor(evaluateBgColor(false, !isCameraPacketFirst, progress));
                            Bitmap radiusBitmap2 = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            Matrix matrix1 = new Matrix();
                            matrix1.postRotate(-90.0f);
                            Bitmap rotatedBottom = Bitmap.createBitmap(radiusBitmap2, 0, 0, radiusBitmap2.getWidth(),
                                    radiusBitmap2.getHeight(), matrix1, true);
                            drawCanvas.drawBitmap(rotatedBottom, null,
                                    new Rect(0, bottomTop, originalDrawableWidth, bgHeight), paint);
                        } else {
                            bitmapTemp.eraseColor(evaluateBgColor(false, !isCameraPacketFirst, progress));
                            Bitmap radiusBitmap2 = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(-90.0f);
                            Bitmap rotatedBottom = Bitmap.createBitmap(radiusBitmap2, 0, 0, radiusBitmap2.getWidth(),
                                    radiusBitmap2.getHeight(), matrix, true);
                            drawCanvas.drawBitmap(rotatedBottom, null,
                                    new Rect(0, bottomTop, originalDrawableWidth, bgHeight), paint);
                            bitmapTemp.eraseColor(evaluateBgColor(false, isCameraPacketFirst, progress));
                            radiusBitmap = IconStyleImageUtil.getInstance().createComponentRadiusBitmap(
                                    bitmapTemp, maskBitmap, bgPadding, widthFlag, false);
                            Matrix matrix1 = new Matrix();
                            matrix1.postRotate(90.0f);
                            Bitmap rotatedTop = Bitmap.createBitmap(radiusBitmap, 0, 0, radiusBitmap.getWidth(),
                                    radiusBitmap.getHeight(), matrix1, true);
                            drawCanvas.drawBitmap(rotatedTop, null,
                                    new Rect(0, 0, originalDrawableWidth, topBottom), paint);
                        }
                    }
                    if (!outlineComputed) {
                        // Measures the outline once from the most recent split piece.
                        IconProcessUtil.computeOutlineRect(radiusBitmap, maskOutlineRect);
                        outlineComputed = true;
                    }
                    // The stretch grows with progress, the reverse of the merge direction.
                    Rect circleRect = new Rect((int) (-expandHeightPadding * progress), 0,
                            bitmap.getWidth() + (int) (expandHeightPadding * progress), bitmap.getHeight());
                    drawCanvas.setBitmap(bitmap);
                    drawCanvas.drawBitmap(circleBitmap, null, circleRect, paint);
                    if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                        float left = bgLeft + 0;
                        drawCanvas.drawBitmap(bitmap0, left, bgTop + 0, paint);
                        drawCanvas.drawBitmap(bitmap1, left, bgHeight - originalDrawableHeight + bgTop, paint);
                    } else {
                        // Lead first: the top half moves down from 0 by (bottomPadding + outline
                        // top) * progress, and the other moves up from the bottom. Otherwise the
                        // primary position starts at the bottom.
                        int mixMarginYCur0;
                        int mixMarginYCur1;
                        int maskTop = maskOutlineRect.top;
                        if (isCameraPacketFirst) {
                            mixMarginYCur0 = (int) ((bottomPadding + maskTop) * progress);
                            mixMarginYCur1 = bgHeight - originalDrawableHeight
                                    - (int) ((topPadding + maskTop) * progress);
                        } else {
                            mixMarginYCur0 = bgHeight - originalDrawableHeight
                                    - (int) ((bottomPadding + maskTop) * progress);
                            mixMarginYCur1 = (int) ((topPadding + maskTop) * progress);
                        }
                        float left = bgLeft + 0;
                        float top0 = mixMarginYCur0 + bgTop;
                        float top1 = mixMarginYCur1 + bgTop;
                        // At progress 0 the real child bitmaps are drawn, with child 0 at the top
                        // in both orders.
                        if (progress == 0) {
                            paint.setAlpha(255);
                            if (isCameraPacketFirst) {
                                drawCanvas.drawBitmap(bitmap0, left, top0, paint);
                                drawCanvas.drawBitmap(bitmap1, left, top1, paint);
                            } else {
                                drawCanvas.drawBitmap(bitmap1, left, top0, paint);
                                drawCanvas.drawBitmap(bitmap0, left, top1, paint);
                            }
                        } else if (animAlphaFirst != -1) {
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryAltBitmapTemp, left, top0, paint);
                            paint.setAlpha(animAlphaFirst);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left, top0, paint);
                            if (isExquisiteRectangle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, top1, paint);
                            } else {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, top1, paint);
                                paint.setAlpha(animAlphaFirst);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, top1, paint);
                            }
                        } else if (animAlphaSecond != -1) {
                            if (iconScaleFactor != 1.0f) {
                                paint.setAlpha(animAlphaSecond);
                                drawCanvas.drawBitmap(primaryAltBitmapTemp, left, top0, paint);
                            }
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(primaryMaskBitmapTemp, left, top0, paint);
                            if (isExquisiteRectangle) {
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, top1, paint);
                            } else {
                                if (iconScaleFactor != 1.0f) {
                                    paint.setAlpha(animAlphaSecond);
                                    drawCanvas.drawBitmap(secondaryAltBitmapTemp, left, top1, paint);
                                }
                                paint.setAlpha(255);
                                drawCanvas.drawBitmap(secondaryMaskBitmapTemp, left, top1, paint);
                            }
                        }
                        // The type 1 logo follows the primary y position.
                        if ((!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6)) && iconType == 1) {
                            paint.setAlpha(255);
                            drawCanvas.drawBitmap(mixLogo, 0, mixMarginYCur0, paint);
                        }
                        paint.reset();
                    }
                    resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
                }
            } else {
                // Static vertical image: background colour chosen, then createMixBg and
                // initIconConfig run in the same order as the horizontal case.
                if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme) {
                    paint.setColor(ColorUtils.resolveColor("mIconBgColor", iconStyle, backColor, iconBgColorCache, iconType));
                } else {
                    paint.setColor(ColorUtils.resolveColor("mCameraMixBgColor", iconStyle, backColor, mixBgColor, iconType));
                }
                paint.setAlpha(255);
                // y of a drawable flush with the bottom of the joined background.
                int mLeftMix = bgHeight - originalDrawableHeight; // 下边的底图
                mixBgBitmap = createMixBg();
                initIconConfig();
                int mixLogoTop;
                if (!(iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4) || !isBuiltInTheme
                        || primaryMaskBitmap == null || secondaryMaskBitmap == null) {
                    drawCanvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                    Bitmap bitmap0Temp = localDrawable0.getBitmap();
                    Bitmap bitmap1Temp = localDrawable1.getBitmap();
                    // Fallback layout: child 0 goes on top only when isCameraPacketFirst holds,
                    // otherwise at the bottom lifted by bgBottom.
                    drawCanvas.drawBitmap(bitmap0Temp, 0, isCameraPacketFirst ? 0 :
                            (mLeftMix - bgBottom), paint);
                    drawCanvas.drawBitmap(bitmap1Temp, 0, isCameraPacketFirst ?
                            (float) (mLeftMix - bgBottom) : 0, paint);
                    mixLogoTop = 0;
                } else {
                    Logger.d(TAG, "mMixBg");
                    drawCanvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                    int fromTop;
                    int toTop;
                    Bitmap mixFirstMask;
                    Bitmap mixSecondMask;
                    Bitmap prevFirstMask;
                    Bitmap prevSecondMask;
                    boolean useSplit = (iconType == 2 || iconType == 3 || iconType == 4) && doActionAction;
                    int maskTop = maskOutlineRect.top;
                    // Lead first: the primary mask sits on top at bottomPadding + outline top, and
                    // the secondary ends at the mirrored bottom position.
                    if (isCameraPacketFirst) {
                        fromTop = bottomPadding + maskTop;
                        toTop = mLeftMix - (topPadding + maskTop);
                        mixFirstMask = primaryMaskBitmap;
                        mixSecondMask = secondaryMaskBitmap;
                        if (useSplit) {
                            prevFirstMask = primaryBgBitmap;
                            prevSecondMask = secondaryBgBitmap;
                        } else {
                            prevFirstMask = null;
                            prevSecondMask = null;
                        }
                        mixLogoTop = fromTop;
                    } else {
                        fromTop = topPadding + maskTop;
                        toTop = mLeftMix - (bottomPadding + maskTop);
                        mixFirstMask = secondaryMaskBitmap;
                        mixSecondMask = primaryMaskBitmap;
                        if (useSplit) {
                            prevFirstMask = secondaryBgBitmap;
                            prevSecondMask = primaryBgBitmap;
                        } else {
                            prevFirstMask = null;
                            prevSecondMask = null;
                        }
                        mixLogoTop = toTop;
                    }
                    Logger.d(TAG, "notanim vertical topPos = " + fromTop + " bottomPos=" + toTop);
                    if (!useSplit) {
                        paint.setAlpha(255);
                        float left = bgLeft + 0;
                        drawCanvas.drawBitmap(mixFirstMask, left, fromTop + bgTop, paint);
                        drawCanvas.drawBitmap(mixSecondMask, left, toTop + bgTop - bgBottom, paint);
                    } else {
                        // Same old-or-new mask choice as the horizontal split, with y offsets.
                        if (isPrimaryIcon) {
                            prevFirstMask = mixFirstMask;
                        } else {
                            mixSecondMask = prevSecondMask;
                        }
                        drawSplitDrawables(progress, prevFirstMask, mixSecondMask, fromTop, toTop);
                    }
                }
                if ((!ThemeUtils.isOriginOsTheme() || (iconStyle != 5 && iconStyle != 6))
                        && iconType == 1 && isBuiltInTheme) {
                    paint.setAlpha(255);
                    drawCanvas.drawBitmap(mixLogo, 0, mixLogoTop, paint);
                }
                // Copies the composed mutable bitmap into the result, because this branch drew
                // into circleBitmap.
                paint.setAlpha(255);
                drawCanvas.setBitmap(bitmap);
                drawCanvas.drawBitmap(circleBitmap, 0, 0, paint);
                resultDrawable = new CopyableBitmapDrawable(getResources(), bitmap);
            }
        }
        return resultDrawable;
    }

    /**
     * Evaluate bg color.
     * @param isAnimation
     * @param isCameraPacketFirst
     * @param progress
     * @return
     */
    public final int evaluateBgColor(boolean isAnimation, boolean isCameraPacketFirst, float progress) {
        // With isAnimation true the plain mixBgColor is returned. Otherwise type 1 blends from
        // white for the lead half or light grey for the other, and types 3 and 4 blend the
        // non-lead half from white. Any other case returns mixBgColor. Progress 0 gives the start
        // colour and 1 gives mixBgColor.
        int leftMixBgColor = mixBgColor;
        if (!isAnimation) {
            if (iconType == 1) {
                if (isCameraPacketFirst) {
                    leftMixBgColor =
                            (Integer) colorEvaluator
                                    .evaluate(progress, whiteColor,
                                            leftMixBgColor);
                } else {
                    leftMixBgColor =
                            (Integer) colorEvaluator
                                    .evaluate(progress, lightBackColor,
                                            leftMixBgColor);
                }
            } else if ((iconType == 4 || iconType == 3) && !isCameraPacketFirst) {
                leftMixBgColor = (Integer) colorEvaluator.evaluate(progress, whiteColor,
                        leftMixBgColor);
            }
        }
        return leftMixBgColor;
    }

    /**
     * Flip bitmap.
     * @param src bitmap.
     * @param type false is vertical flip.
     * @return newbitmap.
     */
    public final Bitmap flipBitmap(Bitmap src, boolean type) {
        Matrix newFilp = new Matrix();
        //true代表水平方向翻转，为false时候代表垂直方向翻转
        if (type) {
            // A scale of -1 on one axis mirrors the bitmap; the result is a new bitmap, so src is
            // unchanged.
            newFilp.setScale(-1f, 1f);
        } else {
            newFilp.setScale(1f, -1f);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                newFilp, true);
    }

    /**
     * Top inset in pixels for built-in horizontal halves, by layout type, by the hasExtraContent
     * flag and by screen class (1440, 720 or other).
     */
    public int getBgInset(boolean screenNormalLayout) {
        int bgCover;
        int layoutType = LayoutMetrics.currentLayoutType();
        if (layoutType == 4) {
            if (screenNormalLayout) {
                if (ScreenScaler.getInstance().isScreen1440()) {
                    bgCover = 46;
                } else if (ScreenScaler.getInstance().isScreen720()) {
                    bgCover = 23;
                } else {
                    bgCover = 34;
                }
            } else {
                if (ScreenScaler.getInstance().isScreen1440()) {
                    bgCover = 43;
                } else if (ScreenScaler.getInstance().isScreen720()) {
                    bgCover = 22;
                } else {
                    bgCover = 33;
                }
            }
        } else if (LayoutMetrics.currentLayoutType() == 1 && !screenNormalLayout) {
            if (ScreenScaler.getInstance().isScreen1440()) {
                bgCover = 25;
            } else if (ScreenScaler.getInstance().isScreen720()) {
                bgCover = 10;
            } else {
                bgCover = 19;
            }
        } else {
            if (ScreenScaler.getInstance().isScreen1440()) {
                bgCover = 22;
            } else if (ScreenScaler.getInstance().isScreen720()) {
                bgCover = 10;
            } else {
                bgCover = 17;
            }
        }
        return bgCover;
    }

    /**
     * Under isOriginOsTheme() with style 5 or 6, returns null when the component has no launcher
     * activity for the user; otherwise the redraw manager renders it. Any other theme loads a file
     * or resource. The bitmap then goes through corner processing, which gets the package and
     * class names only with theme icons.
     */
    public final Bitmap loadIconBitmap(String relPath, String path, int styleIndex, String pkgName,
                                       String clsName, LauncherAppsCompat2 launcherApps, UserHandleCompat user) {
        Bitmap bitmap;
        if (ThemeUtils.isOriginOsTheme() && (iconStyle == 5 || iconStyle == 6)) {
            if (launcherApps.getLauncherActivityInfo(new ComponentName(pkgName, clsName), user) == null) {
                return null;
            }
            if (redrawManager == null) {
                redrawManager = new IconRedrawManager(LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(), 10, 5, true);
            }
            bitmap = BitmapUtils.applyScaleIfNeeded(redrawManager.createIconBitmap(LauncherApplication.getInstance(),
                    pkgName, clsName, false, 1, 1, false, -1, 5, false,
                    LauncherEnvironmentManager.getInstance().isWideColorGamutSupported()));
        } else {
            // styleIndex picks the resource fallback in loadDefaultIconBitmap, so it must be 0 to
            // 9.
            bitmap = loadDefaultIconBitmap(relPath, path, styleIndex);
        }

        Bitmap iconBitmap;
        if (ThemeUtils.shouldUseThemeIcons()) {
            iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(bitmap, 3, 2, false, false, LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(), iconStyle, pkgName, clsName, true, false, 0, getPresenter() != null ? getPresenter().getInfo() : null);
        } else {
            iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(bitmap, 3, 2, false, false, LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(), iconStyle, null, null, true, false, 0, getPresenter() != null ? getPresenter().getInfo() : null);
        }
        return iconBitmap;
    }

    public final Bitmap loadDefaultIconBitmap(String relPath, String path, int styleIndex) {
        // Theme files carry a "b_" prefix; for example "x.png" under "/t/launcher/" becomes
        // "/t/launcher/b_x.png".
        String pathIcon = path + "b_" + relPath;
        int defaultResId = 0;
        // Types 1 and 2 use one table each. Types 3 and 4 choose by the status value in the
        // environment map; a missing map or key counts as status 0, and other values leave the id
        // at 0. Type 0 also leaves it at 0.
        if (iconType == 1) {
            defaultResId = typeOneIconResIds[styleIndex];
        } else if (iconType == 2) {
            defaultResId = typeTwoIconResIds[styleIndex];
        } else if (iconType == 3) {
            HashMap<String, Integer> iconStatusHashMap =
                    LauncherEnvironmentManager.getInstance()
                            .getIconStatusMap();
            if (iconStatusHashMap == null || !iconStatusHashMap.containsKey("com.vivo.vivoconsole.icon.status")) {
                defaultResId = typeThreeStatusZeroResIds[styleIndex];
            } else {
                int iconStatus = iconStatusHashMap.get("com.vivo.vivoconsole.icon.status").intValue();
                switch (iconStatus) {
                    case 0:
                        defaultResId = typeThreeStatusZeroResIds[styleIndex];
                        break;
                    case 1:
                        defaultResId = typeThreeStatusOneResIds[styleIndex];
                        break;
                    case 2:
                        defaultResId = typeThreeStatusTwoResIds[styleIndex];
                        break;
                    default:
                        break;
                }
            }
        } else if (iconType == 4) {
            HashMap<String, Integer> iconStatusHashMap =
                    LauncherEnvironmentManager.getInstance()
                            .getIconStatusMap();
            if (iconStatusHashMap == null || !iconStatusHashMap.containsKey("com.vivo.vivoconsole.icon.status")) {
                defaultResId = typeFourStatusZeroResIds[styleIndex];
            } else {
                int iconStatus = iconStatusHashMap.get("com.vivo.vivoconsole.icon.status").intValue();
                switch (iconStatus) {
                    case 0:
                        defaultResId = typeFourStatusZeroResIds[styleIndex];
                        break;
                    case 1:
                        defaultResId = typeFourStatusOneResIds[styleIndex];
                        break;
                    case 2:
                        defaultResId = typeFourStatusTwoResIds[styleIndex];
                        break;
                    default:
                        break;
                }
            }
        }

        File file = new File(pathIcon);
        Bitmap bitmap = null;
        // A theme file, when present, takes precedence over the resource fallback.
        if (file.exists()) {
            bitmap = BitmapUtils.decodeFileScaled(pathIcon, "ComInitBitmap");
        } else {
            bitmap = getResourceBitmap(defaultResId);
        }

        return bitmap;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getChildCount() {
        // Always reports no children, whatever the superclass holds.
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    public boolean getComponentIconMerging() {
        return isMerging;
    }

    @Override
    public Drawable getIconDrawable() {
        // Returns the last composed frame when there is one.
        if (overrideIconDrawable != null) {
            return overrideIconDrawable;
        } else {
            return super.getIconDrawable();
        }
    }

    @Override
    public String getTitle() {
        // Group title; a single space when there is no presenter or info.
        if (presenter != null && presenter.getInfo() != null) {
            return ((ComponentGroupInfo) (presenter.getInfo())).getTitle();
        } else {
            return " ";
        }
    }

    @Override
    public ItemInfo2 getTouchDownItemInfo() {
        // Two iconSize hit squares: the first at the drawable's left padding, the second offset by
        // cellHeight when vertical or by cellWidth otherwise. For example, left 20, top 10,
        // iconSize 100 and cellWidth 150 give (20,10,120,110) and (170,10,270,110).
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        int left = getIconToDrawablePaddingLeft();
        rect1.set(left, getPaddingTop(), left + iconSize, getPaddingTop() + iconSize);
        if (isVertical) {
            int top = getPaddingTop() + cellHeight;
            rect2.set(left, top, left + iconSize,
                    top + iconSize);
        } else {
            int cellWidth = getCellWidth();
            rect2.set(left + cellWidth, getPaddingTop(),
                    left + cellWidth + iconSize,
                    getPaddingTop() + iconSize);
        }

        ComponentGroupInfo componentGroupInfo = (ComponentGroupInfo) (getPresenter().getInfo());
        if (componentGroupInfo != null) {
            if (rect1.contains(touchDownPoint.x, touchDownPoint.y)) {
                return componentGroupInfo.getChild(0);
            } else if (rect2.contains(touchDownPoint.x, touchDownPoint.y)) {
                return componentGroupInfo.getChild(1);
            }
        }
        // A touch outside both squares, or with no group info, maps to this item's own info.
        return getInfo();
    }

    public final void refreshIconDrawables(boolean forceRefresh) {
        // Child 0's drawable is reloaded when missing, forced, or holding a null or recycled
        // bitmap; otherwise it is kept.
        if (primaryIconDrawable == null
                || forceRefresh
                || (primaryIconDrawable instanceof BitmapDrawable
                && (((BitmapDrawable) primaryIconDrawable).getBitmap() == null
                || ((BitmapDrawable) primaryIconDrawable).getBitmap().isRecycled()))) {
            primaryIconDrawable = getRedrawDrawable(0);
        }
        // Same rule for child 1.
        if (secondaryIconDrawable == null
                || forceRefresh
                || (secondaryIconDrawable instanceof BitmapDrawable
                && (((BitmapDrawable) secondaryIconDrawable).getBitmap() == null
                || ((BitmapDrawable) secondaryIconDrawable).getBitmap().isRecycled()))) {
            secondaryIconDrawable = getRedrawDrawable(1);
        }
    }

    public void initIconConfig() {
        // Set before the offset choice below, so the explore-desktop dimensions are the ones read
        // here.
        isExploreDesktop = true;
        cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
        cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight();
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        final UserHandleCompat user = UserHandleCompat.getMyUser();
        Logger.d(TAG, "mCellWidth=" + cellWidth + " mCellHeight=" + cellHeight);
        currentScreen = getWorkspacePage();
        bgExtraWidth = getResources().getDimensionPixelSize(2131165969);
        bgExtraHeight = getResources().getDimensionPixelSize(2131165956);
        if (isExploreDesktop) {
            innerOffsetX = getResources().getDimensionPixelSize(2131165947);
            innerOffsetY = getResources().getDimensionPixelSize(2131165948);
        } else {
            innerOffsetX = getResources().getDimensionPixelSize(2131165960);
            innerOffsetY = getResources().getDimensionPixelSize(2131165961);
        }
        // Drawing colours must not be changed by night mode.
        NightModeHelper.disableNightMode(drawCanvas);
        isBuiltInTheme = ThemeUtils.isKnownThemeVersion();
        ComponentGroupInfo componentGroupInfo =
                (ComponentGroupInfo) getPresenter().getInfo();

        String countIconOne = "com.android.camera/com.android.camera.CameraActivity";
        String countIconTwo = "com.android.camera/com.android.camera.packet.CameraPacketActivity";
        String countIconThree = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity";
        String countIconFour = "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity";
        String countIconFive = "com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity";

        // The first matching pair wins, checked in type order 1 to 4. Without a built-in theme,
        // iconType is not changed.
        if (componentGroupInfo.containsBothComponents(countIconOne, countIconTwo)
                && isBuiltInTheme) {
            iconType = 1;
        } else if (componentGroupInfo.containsBothComponents(countIconThree, countIconFour)
                && isBuiltInTheme) {
            iconType = 2;
        } else if (componentGroupInfo.containsBothComponents(countIconThree, countIconFive)
                && isBuiltInTheme) {
            iconType = 3;
        } else if (componentGroupInfo.containsBothComponents(countIconFive, countIconFour)
                && isBuiltInTheme) {
            iconType = 4;
        }
        // Equal spans count as horizontal here, but createComponentDrawable treats them as
        // vertical.
        isVertical = componentGroupInfo.getSpanX() < componentGroupInfo.getSpanY();
        // The lead test for type 1; types 2 to 4 recompute it below against their own lead
        // component.
        isCameraPacketFirst = countIconTwo.equals(
                componentGroupInfo.getChildren().get(0).getComponent2().flattenToString());
        // The style must be known before initStyleDimens derives the shape and exquisite flags and
        // the paddings.
        iconStyle = ThemeUtils.getCurrentThemeStyle();
        if (ThemeUtils.isOriginOsTheme() && (iconStyle == 5 || iconStyle == 6)) {
            int[] colorArray = IconColorProvider.queryIconColors();
            backColor = colorArray[0];
            foreColor = colorArray[1];
            mainColor = colorArray[2];
        }
        updateIconScale();
        Logger.d(TAG, "init mIconStyle=" + iconStyle
                + "  mIsExploreDesktop=" + isExploreDesktop
                + " mType=" + iconType + " mIsVertical=" + isVertical
                + " mFirstIsCameraPacket=" + isCameraPacketFirst
                + " mIsBuildInTheme=" + isBuiltInTheme
                + " mIconScale=" + iconScale2
                + " mBackColor " + backColor
                + " mForeColor " + foreColor + " mMainColor " + mainColor);
        // Runs after iconType and isCameraPacketFirst are set, because the paddings depend on
        // both.
        initStyleDimens();
        iconDirPath = ThemeUtils.getDefaultThemePath().split("style")[0] + "launcher/";
        String iconPath = iconDirPath;

        // Must exist before any built-in frame calls evaluateBgColor.
        colorEvaluator = new ArgbEvaluator();
        if (iconType == 1 && isBuiltInTheme) {
            cameraIcon = loadIconBitmap("com.android.camera.png",
                    iconPath, 0, "com.android.camera", "com.android.camera.CameraActivity", launcherApps, user);
            cameraPacketIcon = loadIconBitmap("com.android.camera.packet.CameraPacketActivity.png",
                    iconPath, 1, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
            primaryMaskBitmap = loadIconBitmap("camera_packet_original_shape.png",
                    iconPath, 9, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
            // The logo uses the default loader directly, without the themed redraw or corner
            // processing.
            mixLogo = loadDefaultIconBitmap("camera_mix_logo_black.png", iconPath, 2);
            IconProcessUtil.computeOutlineRect(primaryMaskBitmap, maskRectCopy);
            secondaryMaskBitmap = loadIconBitmap("camera_exquisite_shape.png",
                    iconPath, 8, "com.android.camera", "com.android.camera.CameraActivity", launcherApps, user);
            // The alt shapes follow the shape and exquisite flags set by initStyleDimens. In
            // exquisite rectangle style the secondary alt is the same bitmap as its mask.
            if (isShapeStyle && isExquisiteStyle) {
                primaryAltBitmap = loadIconBitmap("camera_packet_original_shape.png",
                        iconPath, 9, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
                secondaryAltBitmap = loadIconBitmap("camera_exquisite_shape.png",
                        iconPath, 8, "com.android.camera", "com.android.camera.CameraActivity", launcherApps, user);
            } else if (isShapeStyle && !isExquisiteStyle) {
                primaryAltBitmap = loadIconBitmap("camera_packet_original_shape.png",
                        iconPath, 9, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
                secondaryAltBitmap = loadIconBitmap("camera_simple_shape.png",
                        iconPath, 7, "com.android.camera", "com.android.camera.CameraActivity", launcherApps, user);
            } else if (!isShapeStyle && isExquisiteStyle) {
                primaryAltBitmap = loadIconBitmap("camera_packet_original_retangle.png",
                        iconPath, 3, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
                secondaryAltBitmap = secondaryMaskBitmap;
            } else {
                primaryAltBitmap = loadIconBitmap("camera_packet_original_retangle.png",
                        iconPath, 3, "com.android.camera", "com.android.camera.packet.CameraPacketActivity", launcherApps, user);
                secondaryAltBitmap = loadIconBitmap("camera_simple_retangle.png",
                        iconPath, 6, "com.android.camera", "com.android.camera.CameraActivity", launcherApps, user);
            }
            // Missing icons fall back to the cached bitmap of the non-lead child; the packet icon
            // then falls back to that same bitmap.
            if (cameraIcon == null) {
                cameraIcon = IconManager.getInstance().getBitmap(componentGroupInfo.getChild(isCameraPacketFirst ? 1 : 0));
            }
            if (cameraPacketIcon == null) {
                cameraPacketIcon = cameraIcon;
            }
        } else {
            // Types 2 to 4 peak at 1.26 in shape style and otherwise do not scale.
            float shapeScaleValue = 1.26f;
            if (iconType == 2 && isBuiltInTheme) {
                shapeScale = !isShapeStyle ? 1.0f : shapeScaleValue;
                cameraPacketIcon = loadIconBitmap("desk_deformer_icon.png",
                        iconPath, 0, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                cameraIcon = loadIconBitmap("com.vivo.interaction.minscreen.activity.InteractionActivity.png",
                        iconPath, 1, "com.vivo.upslide",
                        "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                isCameraPacketFirst = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(
                        componentGroupInfo.getChildren().get(0).getComponent2().flattenToString());
                if (isShapeStyle && isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_exquisite_shape.png",
                            iconPath, 2, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("interaction_exquisite_shape.png",
                            iconPath, 3, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_simple_shape.png",
                            iconPath, 4, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("interaction_simple_shape.png",
                            iconPath, 5, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (!isShapeStyle && isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else {
                    primaryAltBitmap = loadIconBitmap("deformer_simple_retangle.png",
                            iconPath, 8, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 9, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                }
                // Shape style loads separate rectangle masks; other styles reuse the alt bitmaps
                // as masks.
                if (isShapeStyle && isExquisiteStyle) {
                    primaryMaskBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    primaryMaskBitmap = loadIconBitmap("deformer_simple_retangle.png",
                            iconPath, 8, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 9, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else {
                    primaryMaskBitmap = primaryAltBitmap;
                    secondaryMaskBitmap = secondaryAltBitmap;
                }
                if (cameraIcon == null) {
                    cameraIcon = IconManager.getInstance().getBitmap(componentGroupInfo.getChild(isCameraPacketFirst ? 1 : 0));
                }
                if (cameraPacketIcon == null) {
                    cameraPacketIcon = cameraIcon;
                }
                // The dark grey is used in every case except styles 5 and 6 under
                // isOriginOsTheme(), which use backColor.
                if (ThemeUtils.isOriginOsTheme()) {
                    if (iconStyle == 5 || iconStyle == 6) {
                        mixBgColor = backColor;
                    } else {
                        mixBgColor = Color.parseColor("#3E4045");
                    }
                } else {
                    mixBgColor = Color.parseColor("#3E4045");
                }
            } else if (iconType == 3 && isBuiltInTheme) {
                shapeScale = !isShapeStyle ? 1.0f : shapeScaleValue;
                cameraPacketIcon = loadIconBitmap("com.evmerel.launcher2.DeformerActivity.png",
                        iconPath, 0, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                cameraIcon = loadIconBitmap("com.vivo.vivoconsole.MainActivity.png",
                        iconPath, 1, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                isCameraPacketFirst = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(
                        componentGroupInfo.getChildren().get(0).getComponent2().flattenToString());
                if (isShapeStyle && isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_exquisite_shape.png",
                            iconPath, 2, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("console_exquisite_shape.png",
                            iconPath, 3, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_simple_shape.png",
                            iconPath, 4, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("console_simple_shape.png",
                            iconPath, 5, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                } else if (!isShapeStyle && isExquisiteStyle) {
                    primaryAltBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                } else {
                    primaryAltBitmap = loadIconBitmap("deformer_simple_retangle.png",
                            iconPath, 8, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryAltBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                }
                if (isShapeStyle && isExquisiteStyle) {
                    primaryMaskBitmap = loadIconBitmap("deformer_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    primaryMaskBitmap = loadIconBitmap("deformer_simple_retangle.png",
                            iconPath, 8, "com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity", launcherApps, user);
                    secondaryMaskBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                } else {
                    primaryMaskBitmap = primaryAltBitmap;
                    secondaryMaskBitmap = secondaryAltBitmap;
                }
                if (cameraIcon == null) {
                    cameraIcon = IconManager.getInstance().getBitmap(componentGroupInfo.getChild(isCameraPacketFirst ? 1 : 0));
                }
                if (cameraPacketIcon == null) {
                    cameraPacketIcon = cameraIcon;
                }
                if (ThemeUtils.isOriginOsTheme()) {
                    if (iconStyle == 5 || iconStyle == 6) {
                        mixBgColor = backColor;
                    } else {
                        mixBgColor = Color.parseColor("#3E4045");
                    }
                } else {
                    mixBgColor = Color.parseColor("#3E4045");
                }
            } else if (iconType == 4 && isBuiltInTheme) {
                shapeScale = !isShapeStyle ? 1.0f : shapeScaleValue;
                // Type 4's lead is the component in the primary slot, so its shapes fill the
                // primary fields and the other component's shapes fill the secondary ones.
                cameraIcon = loadIconBitmap("com.vivo.vivoconsole.MainActivity.png",
                        iconPath, 1, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                cameraPacketIcon = loadIconBitmap("com.vivo.interaction.minscreen.activity.InteractionActivity.png",
                        iconPath, 0, "com.vivo.upslide",
                        "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                isCameraPacketFirst = "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity".equals(
                        componentGroupInfo.getChildren().get(0).getComponent2().flattenToString());
                if (isShapeStyle && isExquisiteStyle) {
                    secondaryAltBitmap = loadIconBitmap("console_exquisite_shape.png",
                            iconPath, 3, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryAltBitmap = loadIconBitmap("interaction_exquisite_shape.png",
                            iconPath, 2, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    secondaryAltBitmap = loadIconBitmap("console_simple_shape.png",
                            iconPath, 5, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryAltBitmap = loadIconBitmap("interaction_simple_shape.png",
                            iconPath, 4, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (!isShapeStyle && isExquisiteStyle) {
                    secondaryAltBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryAltBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else {
                    secondaryAltBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryAltBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 8, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                }
                if (isShapeStyle && isExquisiteStyle) {
                    secondaryMaskBitmap = loadIconBitmap("console_exquisite_retangle.png",
                            iconPath, 7, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryMaskBitmap = loadIconBitmap("interaction_exquisite_retangle.png",
                            iconPath, 6, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else if (isShapeStyle && !isExquisiteStyle) {
                    secondaryMaskBitmap = loadIconBitmap("console_simple_retangle.png",
                            iconPath, 9, "com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity", launcherApps, user);
                    primaryMaskBitmap = loadIconBitmap("interaction_simple_retangle.png",
                            iconPath, 8, "com.vivo.upslide",
                            "com.vivo.interaction.minscreen.activity.InteractionActivity", launcherApps, user);
                } else {
                    primaryMaskBitmap = primaryAltBitmap;
                    secondaryMaskBitmap = secondaryAltBitmap;
                }
                if (cameraIcon == null) {
                    cameraIcon = IconManager.getInstance().getBitmap(componentGroupInfo.getChild(isCameraPacketFirst ? 1 : 0));
                }
                if (cameraPacketIcon == null) {
                    cameraPacketIcon = cameraIcon;
                }
                if (ThemeUtils.isOriginOsTheme()) {
                    if (iconStyle == 5 || iconStyle == 6) {
                        mixBgColor = backColor;
                    } else {
                        mixBgColor = Color.parseColor("#3E4045");
                    }
                } else {
                    mixBgColor = Color.parseColor("#3E4045");
                }
            }
        }

        // Child drawables and the mask load last, after iconType and isCameraPacketFirst are
        // fixed.
        refreshIconDrawables(false);
        prepareMaskBitmap(false);
    }

    public final void updateIconScale() {
        // Converts the environment's screen scale value through LayoutMetrics.
        iconScale2 = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getScreenScaleValue());
    }

    public final void initMaskOutlineRect() {
        // maskBitmap must be non-null here; prepareMaskBitmap guarantees that only when a child
        // drawable exists.
        IconProcessUtil.computeOutlineRect(maskBitmap, maskOutlineRect);
        Logger.d(TAG, "initMaskBitmapOutlineRect mMaskOutlineRect=" + maskOutlineRect.toString()
                + " mask w=" + maskBitmap.getWidth() + " h=" + maskBitmap.getHeight());
        int maskOutlineRectWidth = maskOutlineRect.width();
        if (maskWidth <= 0) {
            maskWidth = maskOutlineRectWidth;
        }
    }

    /**
     * Explore desktop uses its own resource sets and allows no shape style; the exquisite and
     * rectangle flags both follow style 1.
     */
    public final void initStyleDimens() {
        Resources resources = LauncherApplication.getInstance().getResources();
        if (isExploreDesktop) {
            isShapeStyle = false;
            boolean iconStyleIsExquisive = iconStyle == 1;
            isExquisiteStyle = iconStyleIsExquisive;
            isExquisiteRectangle = iconStyleIsExquisive;
            iconSize = LauncherUtilities.resolveDimension(resources, 2131169473, 2131169472);
            Logger.d(TAG, "B mIconStyleIsExquisive=" + isExquisiteStyle + ";" + iconSize);
            if (iconType == 1) {
                leftPadding = getResources().getDimensionPixelSize(2131165763);
                rightPadding = getResources().getDimensionPixelSize(2131165768);
                bottomPadding = getResources().getDimensionPixelSize(2131165769);
                topPadding = getResources().getDimensionPixelSize(2131165764);
            } else {
                leftPadding = getResources().getDimensionPixelSize(2131166190);
                rightPadding = getResources().getDimensionPixelSize(2131166186);
                bottomPadding = getResources().getDimensionPixelSize(2131166187);
                topPadding = getResources().getDimensionPixelSize(2131166191);
            }
            if (isVertical) {
                mixWidth = getResources().getDimensionPixelSize(2131165964);
                mixMarginY = getResources().getDimensionPixelSize(2131165951);
                // Tablets size the joined span from the cell: cell 200 gives 160 vertical and 360
                // horizontal.
                if (ScreenScaler.getInstance().isTablet()) {
                    mixWidth = cellWidth - 40;
                }
            } else {
                if (LauncherUtilities.isUseExploreIcon()
                        && !LauncherEnvironmentManager.getInstance().isSmallScreenMode()) {
                    mixWidth = getResources().getDimensionPixelSize(2131165968);
                    mixMarginY = getResources().getDimensionPixelSize(2131165955);
                } else {
                    mixWidth = getResources().getDimensionPixelSize(2131165966);
                    mixMarginY = getResources().getDimensionPixelSize(2131165953);
                }
                if (ScreenScaler.getInstance().isTablet()) {
                    mixWidth = cellWidth * 2 - 40;
                }
            }
        } else {
            // Other layouts take all three flags from iconStyle; type 1 also picks top and bottom
            // paddings by which child leads.
            isShapeStyle = iconStyle == 3 || iconStyle == 4;
            isExquisiteStyle = iconStyle == 3 || iconStyle == 1;
            isExquisiteRectangle = iconStyle == 1;
            Logger.d(TAG, "A mIconStyleIsExquisive=" + isExquisiteStyle
                    + "  mIconStyleIsShape=" + isShapeStyle
                    + " mIconStyleIsExquisiveRectangle=" + isExquisiteRectangle);
            iconSize = getResources().getDimensionPixelSize(2131165502);
            if (iconType == 1) {
                leftPadding = getResources().getDimensionPixelSize(2131165760);
                rightPadding = getResources().getDimensionPixelSize(2131165765);
                if (isCameraPacketFirst) {
                    bottomPadding = getResources().getDimensionPixelSize(2131165767);
                    topPadding = getResources().getDimensionPixelSize(2131165761);
                } else {
                    topPadding = getResources().getDimensionPixelSize(2131165762);
                    bottomPadding = getResources().getDimensionPixelSize(2131165766);
                }
            } else {
                leftPadding = getResources().getDimensionPixelSize(2131166184);
                rightPadding = getResources().getDimensionPixelSize(2131166188);
                bottomPadding = getResources().getDimensionPixelSize(2131166185);
                topPadding = getResources().getDimensionPixelSize(2131166189);
            }
            if (isVertical) {
                if (LayoutMetrics.currentLayoutType() == 4) {
                    mixWidth = getResources().getDimensionPixelSize(2131165965);
                    mixMarginY = getResources().getDimensionPixelSize(2131165952);
                } else {
                    mixWidth = getResources().getDimensionPixelSize(2131165964);
                    mixMarginY = getResources().getDimensionPixelSize(2131165951);
                }
            } else if (LayoutMetrics.currentLayoutType() == 4) {
                mixWidth = getResources().getDimensionPixelSize(2131165967);
                mixMarginY = getResources().getDimensionPixelSize(2131165954);
            } else {
                mixWidth = getResources().getDimensionPixelSize(2131165966);
                mixMarginY = getResources().getDimensionPixelSize(2131165953);
            }
        }
    }

    public final boolean hasExtraContent() {
        // Extra-content state: a user folder is open, or the item has a positive order index.
        return (Launcher.getInstance() != null && Launcher.getInstance().isUserFolderOpen()) || (getInfo() != null
                && getInfo().getOrderIndex() > 0L);
    }

    @Override
    public void onClick(View v) {
        // Same hit squares as getTouchDownItemInfo, but tested against the inherited touchPoint; a
        // tap outside both does nothing.
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        int left = getIconToDrawablePaddingLeft();
        rect1.set(left, getPaddingTop(), left + iconSize, getPaddingTop() + iconSize);
        if (isVertical) {
            int top = getPaddingTop() + cellHeight;
            rect2.set(left, top, left + iconSize, top + iconSize);
        } else {
            int cellWidth = getCellWidth();
            rect2.set(left + cellWidth, getPaddingTop(), left + cellWidth + iconSize,
                    getPaddingTop() + iconSize);
        }
        Logger.d(TAG, "onClick rect0 " + rect1 + ";rect1 " + rect2
                + ";up ponit " + touchPoint + " mIsVertical=" + isVertical);
        if (rect1.contains(touchPoint.x, touchPoint.y)) {
            performPartAction(0, isVertical);
        } else if (rect2.contains(touchPoint.x, touchPoint.y)) {
            performPartAction(1, isVertical);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Only enter and move events update the hover half; exit and other actions pass straight
        // to the superclass.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            Rect rect1 = new Rect();
            Rect rect2 = new Rect();
            int paddingLeft = getIconToDrawablePaddingLeft();
            rect1.set(paddingLeft, getPaddingTop(), paddingLeft + iconSize,
                    getPaddingTop() + iconSize);
            if (isVertical) {
                int top = getPaddingTop() + cellHeight;
                rect2.set(paddingLeft, top, paddingLeft + iconSize, top + iconSize);
            } else {
                int cellWidth = getCellWidth();
                rect2.set(paddingLeft + cellWidth, getPaddingTop(), paddingLeft + cellWidth
                        + iconSize, getPaddingTop() + iconSize);
            }
            ComponentGroupInfo componentGroupInfo = (ComponentGroupInfo) (getPresenter().getInfo());
            if (rect1.contains((int) event.getX(), (int) event.getY())) {
                // Announces a child only on entering a different half, so moves within one half
                // are not repeated.
                if (hoverIndex2 != 0) {
                    ItemInfo2 info1 = componentGroupInfo.getChild(0);
                    TalkBackManager.getInstance().sendAnnouncement(
                            info1.getTitle()
                                    + getResources().getString(2131887350) +
                                    String.format(getResources().getString(2131887448),
                                            getResources().getString(2131887342)));
                }
                hoverIndex2 = 0;
            } else if (rect2.contains((int) event.getX(), (int) event.getY())) {
                if (hoverIndex2 != 1) {
                    ItemInfo2 info2 = componentGroupInfo.getChild(1);
                    TalkBackManager.getInstance().sendAnnouncement(
                            info2.getTitle()
                                    + getResources().getString(2131887350) +
                                    String.format(getResources().getString(2131887448),
                                            getResources().getString(2131887342)));
                }
                hoverIndex2 = 1;
            } else {
                hoverIndex2 = -1;
            }
            // The click descriptions are set again on every enter or move event.
            TalkBackManager.setClickAndLongClickDelegate(this,
                    getContext().getString(2131887350),
                    null,
                    getContext().getString(2131887343),
                    false);
        }
        return super.onHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the process named by isQuadeTixProcess, touches go straight to the superclass.
        if (LauncherApplication.isQuadeTixProcess()) {
            return super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded before super.onTouchEvent, so any handling that super triggers already sees
            // this press's point.
            touchDownPoint.set((int) event.getX(), (int) event.getY());
        }
        boolean superProcess = super.onTouchEvent(event);
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return superProcess;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setIconPressed(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The up state is set only when no drag is running; the pressed state always
                // clears.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isDragInProgress()) {
                    setIsUpState(true);
                }
                setIconPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                if (Launcher.getInstance() != null && !Launcher.getInstance().isDragInProgress()) {
                    setIsUpState(true);
                }
                setIconPressed(false);
                // In menu-hand state a tap refreshes the presenter unless policy disables it, in
                // which case a toast is shown.
                if (launcher.isMenuHandState() && presenter != null) {
                    if (!LauncherEnvironmentManager.getInstance().isDisabledByPolicy()) {
                        presenter.refresh();
                    } else {
                        ToastUtil.showToastNow(launcher, launcher.getResources().getString(2131886882));
                    }
                }
                break;
            default:
                break;
        }
        return superProcess;
    }

    public final void prepareMaskBitmap(boolean hasCache) {
        // The recognised types load a resource mask first, picking the explore-desktop or other
        // variant.
        if (iconType == 1 || iconType == 2 || iconType == 3 || iconType == 4 && isBuiltInTheme) {
            maskBitmap = getResourceBitmap(isExploreDesktop ? 2131231671 : 2131231745);
        }
        // Built-in themes then try the theme directory's mask file.
        if ((maskBitmap == null || maskBitmap.isRecycled()) && isBuiltInTheme) {
            maskBitmap = BitmapUtils.decodeFileScaled(iconDirPath
                            + "icon_mask.png",
                    "ComPrepareForGetDrawable");
        }
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            // Last resort: the non-lead child's own bitmap, the same child sampled for colour.
            maskBitmap = ((BitmapDrawable) (isCameraPacketFirst ? secondaryIconDrawable : primaryIconDrawable)).getBitmap();
        }
        Rect rectTemp = new Rect();
        // Radius measured from the mask with threshold 200; it is used when the settings give no
        // radius.
        int realFixRadius = IconStyleImageUtil.getInstance().getRadiusWithThreshold(maskBitmap, rectTemp, true, 200);
        bgPadding = (int) LauncherUtilities.getCellDimension(ThemeUtils.getIconSizeSetting(), ThemeUtils.getIconRadiusSetting(),
                LayoutMetrics.currentLayoutType(), ThemeUtils.getCurrentThemeStyle());
        // 未配置圆角时使用遮罩计算出的圆角
        if (bgPadding < 0) {
            // A negative value from settings means no radius is configured, so the measured one is
            // used.
            bgPadding = realFixRadius;
        }
        // The outline is always measured from the final mask, whichever source supplied it.
        initMaskOutlineRect();
    }
}
