/*
 * Draws two app items merged into one wide or tall launcher icon and animates the pair merging,
 * splitting back apart and switching icon style. initComponent must run before any frame: it sorts
 * the pair into a type, reads sizes, and loads theme artwork, both items' own icons and a mask
 * into fields every frame reads. buildComponentDrawable renders one frame into a new bitmap from a
 * progress value and mode flags; the animation starters call it from ValueAnimator listeners,
 * while side animators write alpha, scale and text-alpha fields the next frame reads. When the
 * split animation ends or is cancelled, separateComponent moves both items back to their own cells
 * and swaps this view for two plain icons.
 */
package com.evmerel.fenvatec.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.launcher2.util.FileBitmapLoader;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.icon.IconAnimConfig;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.memory.BitmapMemoryUtil;
import com.evmerel.fenvatec.settings.icon.IconSettings;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.AppItemData;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.support.ComponentIconFactory;
import com.evmerel.fenvatec.ui.support.anim.AnimationCallback;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.bezier.BezierPathFactory;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.graphics.GraphicsUtils;
import com.evmerel.fenvatec.util.toast.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VSComponentIcon extends VSItemIcon {
    /**
     * Cubic curve through control points (0.25, 0.4) and (0.65, 1.0); as springInterpolator it
     * times the 200 ms merge step va in startCloseAnim.
     */
    private static final Path springPath = BezierPathFactory.createCubicPath(new PointF(0.25f,
            0.4f), new PointF(0.65f, 1.0f));
    private static final PathInterpolator springInterpolator = new PathInterpolator(springPath);
    /**
     * Curve behind easeOutInterpolator, which times the closing fade step va4 in startCloseAnim,
     * 450 ms for wide pairs and 550 ms for tall ones.
     */
    private static final Path easeOutPath = BezierPathFactory.createCubicPath(new PointF(0.17f,
            0.0f), new PointF(0.08f, 1.0f));
    private static final PathInterpolator easeOutInterpolator = new PathInterpolator(easeOutPath);
    /**
     * Curve behind settleInterpolator, which times both the 450 ms fold animator va and the scale
     * animator vaAnim in startSeparateAnim, so the artwork scale and the fold move in step.
     */
    private static final Path settlePath = BezierPathFactory.createCubicPath(new PointF(0.3f,
            0.977f), new PointF(0.32f, 1.0f));
    private static final PathInterpolator settleInterpolator = new PathInterpolator(settlePath);
    private static final PathInterpolator fadeInInterpolator = new PathInterpolator(
            BezierPathFactory.createCubicPath(new PointF(0.3f, 0.0f), new PointF(0.7f, 1.0f)));
    private static final PathInterpolator fadeOutInterpolator = new PathInterpolator(
            BezierPathFactory.createCubicPath(new PointF(0.3f, 0.0f), new PointF(0.7f, 1.0f)));
    /**
     * Same control points as springPath; it times vaI8, which brings animProgress from scaleFactor
     * back down to 1 during the merge.
     */
    private static final PathInterpolator expandInterpolator = new PathInterpolator(
            BezierPathFactory.createCubicPath(new PointF(0.25f, 0.4f), new PointF(0.65f, 1.0f)));
    /**
     * Times both halves of switchStyleAnim: the 400 ms shrink of the saved artwork and the 450 ms
     * growth of the new artwork.
     */
    private static final PathInterpolator switchInterpolator = new PathInterpolator(BezierPathFactory.createCubicPath(
            new PointF(0.35f, 0.0f), new PointF(0.1f, 1.0f)));
    /**
     * Start colours that getBgColor blends from toward bgColor as progress goes from 0 to 1;
     * lightGrayColor is used only for type 1 when the flag passed in is false, whiteColor in the
     * other blending cases.
     */
    private static int lightGrayColor = Color.parseColor("#F2F2F2");
    private static int whiteColor = Color.parseColor("#FFFFFF");
    private final int baseSize = 40;
    /**
     * Side length in pixels of square artwork; initComponent sets it to the cell height on the
     * explore desktop and to the app_icon_size dimension otherwise. It must be set before
     * loadDefaultBitmap renders any resource at this size.
     */
    private int iconSize;
    /**
     * Cell size from the environment; the merged bitmap is the icon width plus cellWidth (wide) or
     * the icon height plus cellHeight (tall), divided by iconScale, and onClick offsets the second
     * hit square by one cell.
     */
    private int cellWidth;
    private int cellHeight;
    private int maskOutlineWidth;
    /**
     * How much each plate grows at progress 1 in merge frames: a wide pair's plate is iconSize
     * plus widthVariation times progress wide, a tall pair's plate iconSize plus heightVariation
     * times progress tall.
     */
    private int widthVariation;
    private int heightVariation;
    /**
     * Target visible size of the merged pair; buildComponentDrawable and createMixBackground
     * derive translation and centerOffset from it so plates and icons sit centred inside the wider
     * result bitmap.
     */
    private int componentIconWidth;
    private int componentIconHeight;
    /**
     * Offset each plate and icon reaches at progress 1 in merge frames; on the way it is scaled by
     * progress.
     */
    private int translationXVariation;
    private int translationYVariation;
    /**
     * Theme folder built in initComponent; loadIconBitmap looks for b_-prefixed artwork under it
     * and initMask looks for icon_mask.png.
     */
    private String resourcePrefix;
    /**
     * Resting offsets of the two artworks in the merged pair; wide pairs add centerOffset and tall
     * pairs add maskOutlineRect.top. The Packet and Second offsets always go with the cone slot
     * and the Camera and First offsets with the other slot, whichever side firstIsCameraPacket
     * puts each on.
     */
    private int minTranslationXCamera;
    private int minTranslationXPacket;
    private int minTranslationYFirst;
    private int minTranslationYSecond;
    /**
     * Null until the first frame, which samples it from one source bitmap and keeps it;
     * createMixBackground unboxes it in its non-theme branches, so it must be filled before those
     * run.
     */
    private Integer dominantColor = null;
    // reused paint
    private Paint paint = new Paint();
    /**
     * Icon style captured by initComponent and, once startCloseAnim has run, the style it found;
     * startSeparateAnim compares the current style with the later value, or with the first while
     * iconStyleAfter is still -1, to decide whether to reload both source icons.
     */
    private int iconStyleBefore = -1;
    private int iconStyleAfter = -1;
    /**
     * Title alpha values 0-255 written by the text animators; -1 means no animator has written
     * yet, and frames only recolour the title when the value is not -1.
     */
    private int textAlphaA = -1;
    private int textAlphaB = -1;
    /**
     * One canvas reused by every frame: buildComponentDrawable binds it to the bitmap being built
     * and drawMergedShapes draws into whatever it is bound to, so frames have to be built one at a
     * time.
     */
    private Canvas canvas = new Canvas();
    private int scratchCounter = 0;
    /**
     * Scale of the current layout mode from LayoutSwitchHelper; merged bitmap sizes divide by it,
     * e.g. cell 270 and icon 192 at scale 0.8 give (270 + 153.6) / 0.8 = 529 pixels.
     */
    private float iconScale = 1f;

    // kind of the merged pair, 0 for an ordinary pair
    int type = 0;

    /**
     * Themed fallback artwork: createIconDrawable returns one of these when a source item has no
     * usable morph drawable, and when the packet bitmap comes back null initComponent takes it
     * from IconAnimConfig and copies it into the camera slot too.
     */
    private Bitmap cameraIconBitmap = null;
    private Bitmap packetIconBitmap = null;
    /**
     * Type 1 logo drawn over the cone slot in merge, fold and resting frames; the overlay is drawn
     * only when non-null, at an alpha tied to alphaAnimD in merge frames and to alphaAnimB in fold
     * frames.
     */
    private Bitmap logoBitmap = null;
    private Bitmap logoOverlayBitmap = null;
    /**
     * Themed artwork for the two halves; coneBitmap lands on the slot picked by
     * firstIsCameraPacket and iconBitmapB on the other, and either may be enlarged by animProgress
     * before drawing.
     */
    private Bitmap coneBitmap = null;
    /**
     * Shape layers drawn beneath or over the artwork during the alpha phases; they are clipped at
     * animProgress divided by scaleFactor, so they stay nearer their own size while the artwork
     * grows.
     */
    private Bitmap shapeBitmapA = null;
    private Bitmap shapeBitmapB = null;
    private Bitmap iconBitmapB = null;
    private Bitmap unusedBitmapA = null;
    private Bitmap unusedBitmapB = null;
    /**
     * Artwork saved by refreshStyleIfChanged before it loads the new style; the first half of
     * switchStyleAnim shrinks these out before the new ones grow in.
     */
    private Bitmap previousConeBitmap = null;
    private Bitmap previousIconBitmap = null;
    /**
     * Phase alphas 0-255 written by side animators, -1 before their first update: A by setAlphaA
     * and B by setAlphaB during the split, C by setAlphaD and D by setInitialAlpha during the
     * merge. Frames test C before D and A before B, so the later phase of each animation wins once
     * it has started.
     */
    private int alphaAnimA = -1;
    private int alphaAnimB = -1;
    private int alphaAnimC = -1;
    private int alphaAnimD = -1;
    private int unusedAlpha = -1;

    /**
     * Scale applied to the artwork through clipScaledBitmap; -1 until an animator writes it, and
     * both -1 and exactly 1 skip the scaling step in buildComponentDrawable.
     */
    private float animProgress = -1f;
    /**
     * Peak artwork scale: the split animates animProgress from 1 up to it and the merge from it
     * back down to 1. Types 2-4 set it to 1.26 for shape styles and 1.0 otherwise; type 1 keeps
     * 1.1.
     */
    private float scaleFactor = 1.1f;
    /**
     * Plate alpha in merge frames for shape styles, written together with alphaAnimD by
     * setInitialAlpha; paintAlpha plays the same role in fold frames and starts fully opaque.
     */
    private int initialAlpha = 0;
    private int paintAlpha = 255;

    /**
     * The two items' own icons, filled by loadIcons; frames cast both to BitmapDrawable and take
     * the first one's bitmap size as the size of all artwork.
     */
    private Drawable sourceDrawable = null;
    private Drawable sourceDrawableAlt = null;
    /**
     * Mask that plates are clipped with; mixBgBitmap is the resting merged background, built on
     * first need by createMixBackground and reused while the field stays set.
     */
    private Bitmap maskBitmap = null;
    private Bitmap mixBgBitmap = null;
    /**
     * Rect that GraphicsUtils.computeOutlineRect fills from the mask; its left, top, right, bottom
     * and width set plate margins, band edges and icon offsets, and several paths refill it from a
     * freshly masked plate.
     */
    private Rect maskOutlineRect = new Rect();
    /**
     * Set once the first merge or fold frame has refilled maskOutlineRect from its own masked
     * plate, so later frames reuse that rect.
     */
    private boolean outlineComputed = false;
    /**
     * Filled from coneBitmap for type 1 in initComponent.
     */
    private Rect maskRect = new Rect();
    /**
     * Corner radius handed to createMaskedBitmap; initMask sets it from the mask.
     */
    private int maskRadius = 0;
    /**
     * Sampled from DisplayUtils in initComponent; together with type it selects the themed paths,
     * and when it is false plates use dominantColor at alpha 102 instead of bgColor.
     */
    boolean builtInTheme = true;
    /**
     * True when spanX is less than spanY; drawMergedShapes and onClick lay the two halves along y
     * when it is set.
     */
    boolean vertical = false;
    /**
     * Chooses sides: when true the cone artwork takes the left or top slot and the other artwork
     * the right or bottom one, otherwise the reverse. initComponent sets it from content 0's
     * component name, compared with a different name for each type.
     */
    boolean firstIsCameraPacket = false;
    /**
     * initComponent sets these from iconStyle: on the explore desktop shape is off and exquisite
     * means style 1; elsewhere shape means style 3 or 4, exquisite means style 1 or 3, and
     * exquisiteRectangle means style 1. refreshStyleIfChanged updates them again.
     */
    boolean exquisiteRectangle = true;
    boolean iconStyleIsShape = false;
    boolean iconStyleIsExquisive = true;
    /**
     * Icon style number from DisplayUtils; startSeparateAnim reloads both source icons when
     * DisplayUtils reports a different value than this.
     */
    int iconStyle = 3;
    /**
     * Plate colour for themed pairs and the end colour of every getBgColor blend; types 2-4
     * replace this default in initComponent.
     */
    private int bgColor = Color.parseColor("#F7F7F7");

    private int[] cameraIconIds = new int[]{
            R.drawable.camera_new_icon,
            R.drawable.camera_packet_new_icon,
            R.drawable.camera_mix_logo_black,
            R.drawable.camera_packet_original_retangle,
            R.drawable.camera_packet_mix_cone_icon,
            R.drawable.camera_mix_icon,
            R.drawable.camera_simple_retangle,
            R.drawable.camera_simple_shape,
            R.drawable.camera_exquisite_shape,
            R.drawable.camera_packet_original_shape,
    };
    /**
     * Resource fallbacks loadIconBitmap uses for type 1 when the b_-prefixed theme file is
     * missing; initComponent passes indices 0-9, e.g. index 5 for camera_mix_icon.png resolves to
     * b_camera_mix_icon. Entries 7 and 8 hold rectangle and mix artwork rather than shapes.
     */
    private int[] cameraIconIdsB = new int[]{
            R.drawable.b_camera_new_icon,
            R.drawable.b_camera_packet_new_icon,
            R.drawable.b_camera_mix_logo_black,
            R.drawable.b_camera_packet_original_retangle,
            R.drawable.b_camera_packet_mix_cone_icon,
            R.drawable.b_camera_mix_icon,
            R.drawable.b_camera_simple_retangle,
            R.drawable.b_camera_simple_retangle,
            R.drawable.b_camera_mix_icon,
            R.drawable.b_camera_packet_original_retangle,
    };

    private int[] deformerIconIds = new int[]{
            R.drawable.deformer_new_icon,
            R.drawable.interaction_new_icon,
            R.drawable.deformer_exquisite_shape,
            R.drawable.interaction_exquisite_shape,
            R.drawable.deformer_simple_shape,
            R.drawable.interaction_simple_shape,
            R.drawable.deformer_exquisite_rerangle,
            R.drawable.interaction_exquisite_rerangle,
            R.drawable.deformer_simple_retangle,
            R.drawable.interaction_simple_retangle,
    };
    /**
     * Type 2 fallbacks with the same index layout; entries 2-5 reuse the shape drawables without
     * the b_ prefix.
     */
    private int[] deformerIconIdsB = new int[]{
            R.drawable.b_deformer_new_icon,
            R.drawable.b_interaction_new_icon,
            R.drawable.deformer_exquisite_shape,
            R.drawable.interaction_exquisite_shape,
            R.drawable.deformer_simple_shape,
            R.drawable.interaction_simple_shape,
            R.drawable.b_deformer_exquisite_rerangle,
            R.drawable.b_interaction_exquisite_rerangle,
            R.drawable.b_deformer_simple_retangle,
            R.drawable.b_interaction_simple_retangle,
    };

    private int[] consoleIconIds0 = new int[]{
            R.drawable.interaction_new_icon,
            R.drawable.console_new_icon0,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape0,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape0,
            R.drawable.interaction_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle0,
            R.drawable.interaction_simple_retangle,
            R.drawable.console_simple_retangle0,
    };

    /**
     * Type 4 fallback table used when the status value loadIconBitmap reads from the environment
     * is 0 or absent; consoleIconIdsB1 and consoleIconIdsB2 serve values 1 and 2.
     */
    private int[] consoleIconIdsB0 = new int[]{
            R.drawable.b_interaction_new_icon,
            R.drawable.b_console_new_icon0,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape0,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape0,
            R.drawable.b_interaction_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle0,
            R.drawable.b_interaction_simple_retangle,
            R.drawable.b_console_simple_retangle0,
    };

    private int[] consoleIconIds1 = new int[]{
            R.drawable.interaction_new_icon,
            R.drawable.console_new_icon1,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape1,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape1,
            R.drawable.interaction_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle1,
            R.drawable.interaction_simple_retangle,
            R.drawable.console_simple_retangle1,
    };

    private int[] consoleIconIdsB1 = new int[]{
            R.drawable.b_interaction_new_icon,
            R.drawable.b_console_new_icon1,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape1,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape1,
            R.drawable.b_interaction_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle1,
            R.drawable.b_interaction_simple_retangle,
            R.drawable.b_console_simple_retangle1,
    };

    private int[] consoleIconIds2 = new int[]{
            R.drawable.interaction_new_icon,
            R.drawable.console_new_icon2,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape2,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape2,
            R.drawable.interaction_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle2,
            R.drawable.interaction_simple_retangle,
            R.drawable.console_simple_retangle2,
    };

    private int[] consoleIconIdsB2 = new int[]{
            R.drawable.b_interaction_new_icon,
            R.drawable.b_console_new_icon2,
            R.drawable.interaction_exquisite_shape,
            R.drawable.console_exquisite_shape2,
            R.drawable.interaction_simple_shape,
            R.drawable.console_simple_shape2,
            R.drawable.b_interaction_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle2,
            R.drawable.b_interaction_simple_retangle,
            R.drawable.b_console_simple_retangle2,
    };

    private int[] deformerConsoleIds0 = new int[]{
            R.drawable.deformer_new_icon,
            R.drawable.console_new_icon0,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape0,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape0,
            R.drawable.deformer_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle0,
            R.drawable.deformer_simple_retangle,
            R.drawable.console_simple_retangle0,
    };

    /**
     * Type 3 fallback tables, one for each status value 0, 1 and 2, chosen the same way as the
     * type 4 tables.
     */
    private int[] deformerConsoleIdsB0 = new int[]{
            R.drawable.b_deformer_new_icon,
            R.drawable.b_console_new_icon0,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape0,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape0,
            R.drawable.b_deformer_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle0,
            R.drawable.b_deformer_simple_retangle,
            R.drawable.b_console_simple_retangle0,
    };

    private int[] deformerConsoleIds1 = new int[]{
            R.drawable.deformer_new_icon,
            R.drawable.console_new_icon1,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape1,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape1,
            R.drawable.deformer_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle1,
            R.drawable.deformer_simple_retangle,
            R.drawable.console_simple_retangle1,
    };

    private int[] deformerConsoleIdsB1 = new int[]{
            R.drawable.b_deformer_new_icon,
            R.drawable.b_console_new_icon1,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape1,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape1,
            R.drawable.b_deformer_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle1,
            R.drawable.b_deformer_simple_retangle,
            R.drawable.b_console_simple_retangle1,
    };

    private int[] deformerConsoleIds2 = new int[]{
            R.drawable.deformer_new_icon,
            R.drawable.console_new_icon2,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape2,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape2,
            R.drawable.deformer_exquisite_rerangle,
            R.drawable.console_exquisite_rerangle2,
            R.drawable.deformer_simple_retangle,
            R.drawable.console_simple_retangle2,
    };

    private int[] deformerConsoleIdsB2 = new int[]{
            R.drawable.b_deformer_new_icon,
            R.drawable.b_console_new_icon2,
            R.drawable.deformer_exquisite_shape,
            R.drawable.console_exquisite_shape2,
            R.drawable.deformer_simple_shape,
            R.drawable.console_simple_shape2,
            R.drawable.b_deformer_exquisite_rerangle,
            R.drawable.b_console_exquisite_rerangle2,
            R.drawable.b_deformer_simple_retangle,
            R.drawable.b_console_simple_retangle2,
    };

    /**
     * True from the start to the end of the merge animation set; getComponentIconMerging exposes
     * it.
     */
    private boolean merging = false;
    /**
     * Set by initComponent; selects the B-set dimensions and mask and turns shape styles off.
     */
    private boolean exploreDesktop = false;
    /**
     * Created in initComponent; getBgColor calls it, so no frame may be built before initComponent
     * has run.
     */
    private ArgbEvaluator argbEvaluator = null;

    public VSComponentIcon(Context context) {
        super(context);
    }

    public VSComponentIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the resting merged background: two masked plates at the ends joined by a band between
     * their centres. Its size matches the result bitmap of buildComponentDrawable, so frames draw
     * it at (0, 0). It borrows the shared paint and resets it before returning.
     */
    private Bitmap createMixBackground() {
        Bitmap resultMixBg;
        ComponentInfo item = (ComponentInfo) getPresenter().getInfo();
        int originalDrawableWidth = sourceDrawable.getIntrinsicWidth();
        int originalDrawableHeight = sourceDrawable.getIntrinsicHeight();
        Canvas bgCanvas = new Canvas();
        BitmapMemoryUtil.prepareCanvas(bgCanvas);
        // Wide when spanX exceeds spanY; a square or taller span takes the stacked branch.
        if (item.getSpanX() > item.getSpanY()) {//land
            // Result width is the cell width plus the icon width, both scaled back by iconScale,
            // e.g. cell 270, icon 192 and scale 1.0 give 462.
            int bgWidth = (int) ((cellWidth + originalDrawableWidth * iconScale) / iconScale);
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "createMixBg bgWidth=" + bgWidth
                    + " mCellWidth=" + cellWidth + " originalDrawableWidth=" + originalDrawableWidth + " mIconScale=" +
                    iconScale + "  maskrect=" + maskOutlineRect);
            resultMixBg = Bitmap.createBitmap(bgWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
            resultMixBg.eraseColor(Color.TRANSPARENT);
            bgCanvas.setBitmap(resultMixBg);
            paint.setAlpha(255);
            Bitmap mixBg;
            // Themed pairs use bgColor at full alpha and move the plates so their visible width
            // matches componentIconWidth.
            if (((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme)) {
                // Visible width is the result width minus the mask's transparent margins, e.g. 462
                // - (192 - 176) = 446; a componentIconWidth of 430 gives (430 - 446) / 2 = -8,
                // which moves the left plate 8 pixels right and the right plate 8 pixels left.
                int realBgWidth = bgWidth - (originalDrawableWidth - maskOutlineRect.width());
                int translation = (componentIconWidth - realBgWidth) / 2;
                paint.setColor(bgColor);
                // Band from the centre of the left plate to the centre of the right one; its top
                // is the mask's top margin and its bottom mirrors that margin from the bottom
                // edge.
                Rect bgRect = new Rect(iconSize / 2, maskOutlineRect.top, bgWidth - iconSize / 2, originalDrawableHeight - maskOutlineRect.top);
                bgCanvas.drawRect(bgRect, paint);
                // A solid plate clipped through maskBitmap, with maskRadius for both radius
                // arguments, gives one end cap.
                Bitmap bg = Bitmap.createBitmap(iconSize, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bg.eraseColor(bgColor);
                mixBg = IconSettings.getInstance().createMaskedBitmap(bg, maskBitmap, maskRadius, maskRadius, true);
                bgCanvas.drawBitmap(mixBg, -translation, 0, paint);
                bgCanvas.drawBitmap(mixBg, bgWidth - originalDrawableWidth + translation, 0, paint);
            } else {
                // Without a theme the plates use dominantColor at alpha 102, about 40 percent, and
                // sit flush with the ends.
                paint.setColor(dominantColor);
                paint.setAlpha(102);
                Bitmap bg = Bitmap.createBitmap(iconSize, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bg.eraseColor(dominantColor);
                mixBg = IconSettings.getInstance().createMaskedBitmap(bg, maskBitmap, maskRadius, maskRadius, true);
                // Refills the shared maskOutlineRect from this masked plate before the band reads
                // it; the new rect stays for later frames.
                GraphicsUtils.computeOutlineRect(mixBg, maskOutlineRect);
                Rect bgRect = new Rect(iconSize / 2, maskOutlineRect.top, bgWidth - iconSize / 2, maskOutlineRect.bottom);
                bgCanvas.drawRect(bgRect, paint);
                bgCanvas.drawBitmap(mixBg, 0, 0, paint);
                bgCanvas.drawBitmap(mixBg, bgWidth - originalDrawableWidth, 0, paint);
            }
        } else {
            // Tall pairs mirror the wide rule on y, e.g. cell height 300 and icon 192 at scale 1.0
            // give 492.
            int bgHeight = (int) ((cellHeight + originalDrawableHeight * iconScale) / iconScale);
            resultMixBg = Bitmap.createBitmap(originalDrawableWidth, bgHeight, Bitmap.Config.ARGB_8888);
            resultMixBg.eraseColor(Color.TRANSPARENT);
            bgCanvas.setBitmap(resultMixBg);
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "createMixBg bgHeight=" + bgHeight
                    + " mCellHeight=" + cellHeight + " originalDrawableHeight=" + originalDrawableHeight + " mIconScale=" +
                    iconScale + " , originalDrawableWidth " + originalDrawableWidth);
            paint.setAlpha(255);
            Bitmap mixBg;
            if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                int realBgWidth = maskOutlineRect.width();
                // Horizontal stretch in source pixels with integer steps: the gap between
                // componentIconWidth and the visible mask width, times icon width over mask width,
                // halved, e.g. (200 - 176) * 192 = 4608, / 176 = 26, / 2 = 13.
                int translation = (componentIconWidth - realBgWidth) * originalDrawableWidth / realBgWidth / 2;
                paint.setColor(bgColor);
                // Band spans the mask's visible columns, right edge included through the + 1, from
                // the top plate's centre to the bottom plate's centre.
                Rect bgRect = new Rect(maskOutlineRect.left, iconSize / 2, maskOutlineRect.right + 1, bgHeight - iconSize / 2);
                bgCanvas.drawRect(bgRect, paint);
                Bitmap bg = Bitmap.createBitmap(originalDrawableWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bg.eraseColor(bgColor);
                mixBg = IconSettings.getInstance().createMaskedBitmap(bg, maskBitmap, maskRadius, maskRadius, true);
                // End caps at the top and bottom; here the bottom cap is drawn upright, not
                // flipped.
                bgCanvas.drawBitmap(mixBg, 0, 0, paint);
                bgCanvas.drawBitmap(mixBg, 0, bgHeight - originalDrawableHeight, paint);
                bgCanvas.drawBitmap(resultMixBg, null, new Rect(-translation, 0, resultMixBg.getWidth() + translation,
                        resultMixBg.getHeight()), paint);
            } else {
                paint.setColor(dominantColor);
                paint.setAlpha(102);
                Bitmap bg = Bitmap.createBitmap(originalDrawableWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                bg.eraseColor(dominantColor);
                mixBg = IconSettings.getInstance().createMaskedBitmap(bg, maskBitmap, maskRadius, maskRadius, true);
                GraphicsUtils.computeOutlineRect(mixBg, maskOutlineRect);
                Rect bgRect = new Rect(maskOutlineRect.left, iconSize / 2, maskOutlineRect.right + 1, bgHeight - iconSize / 2);
                bgCanvas.drawRect(bgRect, paint);
                bgCanvas.drawBitmap(mixBg, 0, 0, paint);
                bgCanvas.drawBitmap(mixBg, 0, bgHeight - originalDrawableHeight, paint);
            }
        }
        // Clears colour and alpha so the next user of the shared paint starts from defaults.
        paint.reset();
        return resultMixBg;
    }

    /**
     * Plate colour for one half. When the first argument is false the colour is blended by
     * ArgbEvaluator from a start colour at progress 0 to bgColor at progress 1; when true, bgColor
     * is returned. Type 1 starts from lightGrayColor or whiteColor by the flag, types 3 and 4
     * start from whiteColor only when the flag is false, and other types never blend. Callers pass
     * the flag and its negation for the two halves so they can start differently.
     */
    private int getBgColor(boolean seperateMode, boolean firstIsCameraPacket, float progress) {
        int bgColorCurrent = bgColor;
        if (!seperateMode) {
            if (type == 1) {
                if (!firstIsCameraPacket) {
                    bgColorCurrent = (int) argbEvaluator.evaluate(progress, lightGrayColor, bgColorCurrent);
                } else {
                    bgColorCurrent = (int) argbEvaluator.evaluate(progress, whiteColor, bgColorCurrent);
                }
            } else if (type == 4 || type == 3) {
                if (!firstIsCameraPacket) {
                    bgColorCurrent = (int) argbEvaluator.evaluate(progress, whiteColor, bgColorCurrent);
                }
            }
        }
        return bgColorCurrent;
    }

    /**
     * Scales the bitmap about its centre and returns a bitmap of the original size: enlarging
     * crops the middle and shrinking pads with transparency. Null input or a scale of exactly 1
     * returns the same bitmap.
     */
    private Bitmap clipScaledBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || scale == 1.0F) {
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "clipScaledBitmapToOriginalSize scale=" + scale);
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // e.g. 100 x 100 at 1.2 becomes 120 x 120 with a margin of 10 on each side; at 0.8 it
        // becomes 80 x 80 and the margin is -10.
        int width2 = (int) ((float) width * scale);
        int height3 = (int) ((float) height * scale);
        int diffx = (width2 - width) / 2;
        int diffy = (height3 - height) / 2;
        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, width2, height3, false);
        // The shrunken copy is drawn at the negated margin, (10, 10) in the example, into a
        // transparent bitmap of the original size.
        if (scale < 1.0F) {
            Bitmap resultbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(resultbitmap);
            Paint paint2 = new Paint();
            canvas2.drawBitmap(newbitmap, diffx * -1, diffy * -1, paint2);
            return resultbitmap;
        }
        // The enlarged copy is cropped from (10, 10) to the original 100 x 100 in the example.
        Bitmap resultbitmap2 = Bitmap.createBitmap(newbitmap, diffx, diffy, width, height);
        return resultbitmap2;
    }

    /**
     * Mirrors left to right when bFlipX is true and top to bottom otherwise, returning a new
     * bitmap of the same size.
     */
    private Bitmap flipBitmap(Bitmap bmpOriginal, boolean bFlipX) {
        Matrix matrix = new Matrix();
        if (bFlipX) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        return Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight(), matrix, true);
    }

    /**
     * Loads one piece of themed artwork: a b_-prefixed file under the given folder wins, otherwise
     * the resource at the given index of this type's fallback table is rendered at iconSize.
     */
    private Bitmap loadIconBitmap(String fileName, String path, int index) {
        Bitmap bitmap;
        int resourceId = 0;
        // e.g. folder a/launcher/ and file camera_mix_icon.png give
        // a/launcher/b_camera_mix_icon.png.
        String fullpath = path + "b_" + fileName;
        if (type == 1) {
            resourceId = cameraIconIdsB[index];
        } else if (type == 2) {
            resourceId = deformerIconIdsB[index];
        } else if (type == 3) {
            // Types 3 and 4 read a status value from the environment's icon status map to choose
            // one of three fallback tables; a missing map or key selects table 0.
            HashMap<String, Integer> map = FenvaTecLauncherEnvironmentManager.getInstance().getIconStatusMap();
            if (map != null && map.containsKey("com.vivo.vivoconsole.icon.status")) {
                int stype = map.get("com.vivo.vivoconsole.icon.status").intValue();
                switch (stype) {
                    case 0:
                        resourceId = deformerConsoleIdsB0[index];
                        break;
                    case 1:
                        resourceId = deformerConsoleIdsB1[index];
                        break;
                    case 2:
                        resourceId = deformerConsoleIdsB2[index];
                        break;
                }
            } else {
                resourceId = deformerConsoleIdsB0[index];
            }
        } else if (type == 4) {
            HashMap<String, Integer> map = FenvaTecLauncherEnvironmentManager.getInstance().getIconStatusMap();
            if (map != null && map.containsKey("com.vivo.vivoconsole.icon.status")) {
                int stype = map.get("com.vivo.vivoconsole.icon.status").intValue();
                switch (stype) {
                    case 0:
                        resourceId = consoleIconIdsB0[index];
                        break;
                    case 1:
                        resourceId = consoleIconIdsB1[index];
                        break;
                    case 2:
                        resourceId = consoleIconIdsB2[index];
                        break;
                }
            } else {
                resourceId = consoleIconIdsB0[index];
            }
        }
        // When the file exists, whatever FileBitmapLoader returns is used; the resource table is
        // consulted only when the file is absent.
        File loadFile = new File(fullpath);
        if (loadFile.exists()) {
            bitmap = FileBitmapLoader.decodeFile(fullpath, "VSComponentIconInit");
        } else {
            bitmap = loadDefaultBitmap(resourceId);
        }
        return bitmap;
    }

    /**
     * Draws the two artworks of the style-switch animation into the shared canvas, both grown from
     * 40 percent to full size about their own centres and faded in together. The last two
     * parameters are the two halves' positions along x, or along y when vertical is set, not an x
     * and y pair.
     */
    private void drawMergedShapes(float progress, Bitmap shapeBitmap0, Bitmap shapeBitmap1, int translationX, int
            translationY) {
        // e.g. progress 0.5 gives scale 0.4 + 0.3 = 0.7 and alpha 127.
        float scale = 0.4f + (0.6f * progress);
        int alpha = (int) (255f * progress);
        int originalIconWidth = ((BitmapDrawable) sourceDrawable).getBitmap().getWidth();
        int originalIconHeight = ((BitmapDrawable) sourceDrawable).getBitmap().getHeight();
        Drawable drawable0 = new BitmapIconDrawable(null, shapeBitmap0);
        Drawable drawable1 = new BitmapIconDrawable(null, shapeBitmap1);
        Rect bounds0;
        Rect bounds1;
        // The cast happens before halving: a 192 pixel icon at scale 0.7 gives (int) 57.6 = 57,
        // and 57 / 2 = 28, so a 134 pixel square is drawn 28 pixels in from its slot.
        int offsetY = (int) ((1f - scale) * originalIconHeight) / 2;
        int offsetX = (int) ((1f - scale) * originalIconWidth) / 2;
        if (vertical) {
            bounds0 = new Rect(offsetX, translationX + offsetY, offsetX + (int) (originalIconWidth * scale),
                    translationX + offsetY + (int) (originalIconHeight * scale));
            bounds1 = new Rect(offsetX, translationY + offsetY, offsetX + (int) (originalIconWidth * scale),
                    translationY + offsetY + (int) (originalIconHeight * scale));
        } else {
            bounds0 = new Rect(translationX + offsetX, offsetY, translationX + offsetX + (int) (originalIconWidth *
                    scale), offsetY + (int) (originalIconHeight * scale));
            bounds1 = new Rect(translationY + offsetX, offsetY, translationY + offsetX + (int) (originalIconWidth *
                    scale), offsetY + (int) (originalIconHeight * scale));
        }
        drawable0.setBounds(bounds0);
        drawable0.setAlpha(alpha);
        drawable0.draw(canvas);
        drawable1.setBounds(bounds1);
        drawable1.setAlpha(alpha);
        drawable1.draw(canvas);
    }

    /**
     * Renders one frame of the pair into a new BitmapIconDrawable. seperateMode picks animated
     * frames over the resting merged pair; among animated frames iconstylechangemode true gives
     * merge frames, where closemode adds the band and moves the icons toward their resting slots,
     * and false gives fold frames for the split. Resting frames with stylemode draw the
     * style-switch shapes. Returns null when the content size is not positive or a source bitmap
     * is null.
     */
    public Drawable buildComponentDrawable(float progress, ComponentInfo componentInfo, boolean seperateMode, boolean
            closemode, boolean iconstylechangemode, boolean stylemode, boolean applyNewShapes) {
        ComponentInfo item = componentInfo;
        if (item.getContentSize() > 0) {
            boolean needdrawBG = false;
            // Fills the two source drawables only if they are not cached yet; frames never force a
            // reload.
            loadIcons(needdrawBG);
            int itemWidth = item.getSpanX();
            int itemHeight = item.getSpanY();
            Drawable sourcedrawable0 = sourceDrawable;
            Drawable sourcedrawable1 = sourceDrawableAlt;
            // Both source drawables must be BitmapDrawable instances or these casts throw.
            BitmapDrawable drawable0 = ((BitmapDrawable) sourcedrawable0);
            Bitmap bitmap0 = drawable0.getBitmap();
            BitmapDrawable drawable1 = ((BitmapDrawable) sourcedrawable1);
            Bitmap bitmap1 = drawable1.getBitmap();
            if (bitmap0 == null || bitmap1 == null) {
                LogUtils2.Logger.debug("Launcher.ComponentIcon", "getComponentDrawable: bitmap0==null||bitmap1==null");
                return null;
            }
            // The first source bitmap's size is taken as the size of every artwork bitmap drawn
            // below.
            int originalDrawableWidth = bitmap0.getWidth();
            int originalDrawableHeight = bitmap0.getHeight();
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "originalDrawableWidth=" + originalDrawableWidth +
                    "   originalDrawableHeight=" + originalDrawableHeight + " , info " + item.toString());
            // Left margin of the mask, used to shift plates so their visible edge rather than
            // their bitmap edge follows the animation.
            int translationX = maskOutlineRect.left;
            Bitmap newScaleBitmap0 = null;
            Bitmap newScaleBitmap1 = null;
            Bitmap newScaleShapeBitmap0 = null;
            Bitmap newMaskShapeBitmap = null;
            // Sampled once, from the second source bitmap when firstIsCameraPacket is set and from
            // the first otherwise, then kept for later frames.
            if (dominantColor == null) {
                dominantColor = GraphicsUtils.getDominantColor(firstIsCameraPacket ? bitmap1 : bitmap0);
                paint.setColor(dominantColor);
            }
            // While a scale animator is mid-way (animProgress neither -1 nor 1) the artwork is
            // scaled by animProgress and the shape layers by animProgress / scaleFactor, e.g. with
            // scaleFactor 1.1 and animProgress 1.05 the artwork grows to 1.05 and the shape
            // shrinks to about 0.95.
            if (animProgress != -1f && animProgress != 1f) {
                // The cone slot scales for type 1 in any style and for types 2-4 only in shape
                // styles; the second slot scales only in shape styles.
                if (type == 1 || ((type == 2 || type == 3 || type == 4) && iconStyleIsShape)) {
                    newScaleBitmap0 = clipScaledBitmap(coneBitmap, animProgress);
                    newScaleShapeBitmap0 = clipScaledBitmap(shapeBitmapA, animProgress * (1 / scaleFactor));
                }
                if (iconStyleIsShape) {
                    newScaleBitmap1 = clipScaledBitmap(iconBitmapB, animProgress);
                    newMaskShapeBitmap = clipScaledBitmap(shapeBitmapB, animProgress * (1 / scaleFactor));
                }
            }
            // Any layer not rescaled above falls back to its unscaled field.
            if (newScaleBitmap0 == null) {
                newScaleBitmap0 = coneBitmap;
            }
            if (newScaleBitmap1 == null) {
                newScaleBitmap1 = iconBitmapB;
            }
            if (newScaleShapeBitmap0 == null) {
                newScaleShapeBitmap0 = shapeBitmapA;
            }
            if (newMaskShapeBitmap == null) {
                newMaskShapeBitmap = shapeBitmapB;
            }
            if (itemWidth > itemHeight) {//land
                // Same width rule as createMixBackground, so the cached background lines up with
                // this bitmap.
                int bgWidth = (int) ((cellWidth + originalDrawableWidth * iconScale) / iconScale);
                Bitmap resultbitmap = Bitmap.createBitmap(bgWidth, originalDrawableHeight, Bitmap.Config.ARGB_8888);
                resultbitmap.eraseColor(Color.TRANSPARENT);
                // For wide frames the shared canvas draws straight into the result bitmap.
                canvas.setBitmap(resultbitmap);
                int translation = 0;
                // Computed only for types 1-4, and only for the closing fade or when
                // iconstylechangemode is false; otherwise it stays 0. Same formula as
                // createMixBackground, e.g. -8 for a 462 pixel result.
                if ((closemode || !iconstylechangemode) && (type == 1 || type == 2 || type == 3 || type == 4)) {
                    int realBgWidth = bgWidth - (originalDrawableWidth - maskOutlineRect.width());
                    translation = (componentIconWidth - realBgWidth) / 2;
                }
                // Centres the component width in the result, e.g. (462 - 430) / 2 = 16; resting
                // icon offsets add it.
                int centerOffset = (bgWidth - componentIconWidth) / 2;
                if (seperateMode) {
                    if (iconstylechangemode) {
                        // Plate offset from the ends: -translation at progress 0 and
                        // translationXVariation at progress 1. In ordinary merge frames
                        // translation is 0, so a variation of 60 puts the plate 30 pixels in at
                        // progress 0.5.
                        int dirTranlation = (int) ((translationXVariation + translation) * progress - translation);
                        // Plates widen with progress, e.g. iconSize 192 plus a 40 pixel variation
                        // at progress 1 gives a 232 pixel plate.
                        int scaleWidth = (int) (widthVariation * progress);
                        int scaledIconWidth = iconSize + scaleWidth;
                        Bitmap sidebitmap = Bitmap.createBitmap(scaledIconWidth, originalDrawableHeight,
                                Bitmap.Config.ARGB_8888);
                        // Mask margin scaled by the growth so the visible edge keeps its place,
                        // e.g. left margin 8, growth 40 and iconSize 192 give 8 * 40 / 192 = 1
                        // pixel.
                        int scaledIconMaskRect = translationX * scaleWidth / iconSize;
                        Bitmap sidebitmapMasked;
                        // Themed plates are two halves coloured by getBgColor with closemode as
                        // its first argument, so ordinary merge frames blend the colours while
                        // closing-fade frames use bgColor directly.
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            // Shape styles fade the plates in through initialAlpha, written by
                            // setInitialAlpha.
                            if (iconStyleIsShape) {
                                paint.setAlpha(initialAlpha);
                            }
                            // Types 3 and 4 draw the same two plates in an order set by
                            // firstIsCameraPacket, so which plate overlaps the other changes while
                            // each keeps its colour; the last masked plate is kept in
                            // sidebitmapMasked for the outline step.
                            if (type == 3 || type == 4) {
                                if (firstIsCameraPacket) {
                                    sidebitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                    Bitmap sidebitmap2 = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(sidebitmap2, bgWidth - scaledIconWidth - dirTranlation +
                                            scaledIconMaskRect, 0, paint);
                                    sidebitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                    sidebitmapMasked = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(sidebitmapMasked, dirTranlation - scaledIconMaskRect, 0, paint);
                                } else {
                                    sidebitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                    Bitmap sidebitmap2 = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(sidebitmap2, dirTranlation - scaledIconMaskRect, 0, paint);
                                    sidebitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                    sidebitmapMasked = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(sidebitmapMasked, bgWidth - scaledIconWidth - dirTranlation +
                                            scaledIconMaskRect, 0, paint);
                                }
                            } else {
                                sidebitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                Bitmap sidebitmap3 = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                        maskBitmap, maskRadius, maskRadius, true);
                                canvas.drawBitmap(sidebitmap3, dirTranlation - scaledIconMaskRect, 0, paint);
                                sidebitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                sidebitmapMasked = IconSettings.getInstance().createMaskedBitmap(sidebitmap,
                                        maskBitmap, maskRadius, maskRadius, true);
                                canvas.drawBitmap(sidebitmapMasked, bgWidth - scaledIconWidth - dirTranlation +
                                        scaledIconMaskRect, 0, paint);
                            }
                        } else {
                            // Without a theme both plates use dominantColor at alpha 102 and
                            // mirror each other across the centre.
                            paint.setAlpha(102);
                            sidebitmap.eraseColor(dominantColor);
                            sidebitmapMasked = IconSettings.getInstance().createMaskedBitmap(sidebitmap, maskBitmap,
                                    maskRadius, maskRadius, true);
                            canvas.drawBitmap(sidebitmapMasked, dirTranlation - scaledIconMaskRect, 0, paint);
                            canvas.drawBitmap(sidebitmapMasked, bgWidth - scaledIconWidth - dirTranlation +
                                    scaledIconMaskRect, 0, paint);
                            paint.reset();
                        }
                        // Only the first frame that reaches here refills maskOutlineRect from a
                        // masked plate; the band and the positions below read it straight after.
                        if (!outlineComputed) {
                            GraphicsUtils.computeOutlineRect(sidebitmapMasked, maskOutlineRect);
                            LogUtils2.Logger.debug("Launcher.ComponentIcon", "recompute radiusBitmap " +
                                    "mMaskOutlineRect=" + maskOutlineRect);
                            outlineComputed = true;
                        }
                        // The closing fade adds the band between the plate centres, narrowing as
                        // progress falls, and applies the title alpha from the text animator.
                        if (closemode) {
                            if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                                paint.setColor(bgColor);
                            } else {
                                paint.setColor(dominantColor);
                                paint.setAlpha(102);
                            }
                            // e.g. result 462, iconSize 192 and variation 60 at progress 0.5 give
                            // a band from 96 + 30 = 126 to 462 - 96 - 30 = 336.
                            Rect bgR = new Rect(iconSize / 2 + (int) (translationXVariation * progress),
                                    maskOutlineRect.top,
                                    bgWidth - iconSize / 2 - (int) (translationXVariation * progress),
                                    maskOutlineRect.bottom);
                            canvas.drawRect(bgR, paint);
                            if (textAlphaB != -1) {
                                setTextColor(getTextColors().withAlpha(textAlphaB));
                            }
                            paint.reset();
                        }
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            // translationR mirrors dirTranlation from the far end, e.g. 462 - 192
                            // - 30 = 240.
                            int endPoint = bgWidth - originalDrawableWidth;
                            int translationR = endPoint - dirTranlation;
                            // In the closing fade the icons move from translationXVariation at
                            // progress 1 to their resting offset plus centerOffset at progress 0,
                            // the same slots resting frames use, so the fade ends on the merged
                            // layout.
                            if (closemode) {
                                if (firstIsCameraPacket) {
                                    // This side rounds up with Math.ceil while the other side
                                    // truncates.
                                    dirTranlation = (int) Math.ceil((translationXVariation - (minTranslationXPacket +
                                            centerOffset)) * progress + minTranslationXPacket + centerOffset);
                                } else {
                                    dirTranlation = (int) ((translationXVariation - (minTranslationXCamera +
                                            centerOffset)) * progress + minTranslationXCamera + centerOffset);
                                }
                                translationR = endPoint - dirTranlation;
                            }
                            int translationPointX;
                            int translationPointY;
                            // The cone artwork takes the left slot when firstIsCameraPacket is set
                            // and the right slot otherwise; the second artwork takes the remaining
                            // slot.
                            if (firstIsCameraPacket) {
                                translationPointX = dirTranlation;
                                translationPointY = translationR;
                            } else {
                                translationPointX = translationR;
                                translationPointY = dirTranlation;
                            }
                            // Once alphaAnimC is set (written by setAlphaD, falling from 1 to 0)
                            // the cone artwork is opaque and shapeBitmapA beneath it fades; unless
                            // the style is exquisite without shapes, the second slot's shape is
                            // laid over its artwork at the same fading alpha.
                            if (alphaAnimC != -1) {
                                paint.setAlpha(alphaAnimC);
                                canvas.drawBitmap(newScaleShapeBitmap0, translationPointX, 0, paint);
                                paint.setAlpha(255);
                                canvas.drawBitmap(newScaleBitmap0, translationPointX, 0, paint);
                                if (iconStyleIsExquisive && !iconStyleIsShape) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap1, translationPointY, 0, paint);
                                } else {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap1, translationPointY, 0, paint);
                                    paint.setAlpha(alphaAnimC);
                                    canvas.drawBitmap(newMaskShapeBitmap, translationPointY, 0, paint);
                                }
                            } else {
                                // Before that, while alphaAnimD rises from 0 to 1, shapeBitmapA is
                                // opaque and the cone artwork fades in over it; with neither alpha
                                // set, no cone or second artwork is drawn.
                                if (alphaAnimD != -1) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleShapeBitmap0, translationPointX, 0, paint);
                                    paint.setAlpha(alphaAnimD);
                                    canvas.drawBitmap(newScaleBitmap0, translationPointX, 0, paint);
                                    if (iconStyleIsExquisive && !iconStyleIsShape) {
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newScaleBitmap1, translationPointY, 0, paint);
                                    } else {
                                        paint.setAlpha(alphaAnimD);
                                        canvas.drawBitmap(newScaleBitmap1, translationPointY, 0, paint);
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newMaskShapeBitmap, translationPointY, 0, paint);
                                    }
                                }
                            }
                            // Type 1 draws its logo on the cone slot; the overlay alpha is 255
                            // minus alphaAnimD.
                            if (type == 1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(logoBitmap, translationPointX, 0, paint);
                                if (logoOverlayBitmap != null) {
                                    paint.setAlpha(255 - alphaAnimD);
                                    canvas.drawBitmap(logoOverlayBitmap, translationPointX, 0, paint);
                                }
                            }
                            paint.reset();
                        } else {
                            // Without a theme the two source icons ride the plates directly,
                            // mirrored across the centre.
                            canvas.drawBitmap(bitmap0, dirTranlation, 0, paint);
                            canvas.drawBitmap(bitmap1, bgWidth - originalDrawableWidth - dirTranlation, 0, paint);
                        }
                        return new BitmapIconDrawable(getResources(), resultbitmap);
                    } else {
                        // Fold frames: each half plate widens from the icon width at progress 0
                        // until its visible mask width is half the component width at progress 1,
                        // e.g. component 430 and mask 176 of 192: 215 / 0.9167 - 192 = 42, so each
                        // half is 234 pixels wide at progress 1.
                        int leftBgWidth = (int) ((componentIconWidth / 2f / (maskOutlineRect.width() / ((float)
                                originalDrawableWidth)) - originalDrawableWidth) * progress);
                        int foldScaledIconWidth = originalDrawableWidth + leftBgWidth;
                        Bitmap resultbitmap2 = Bitmap.createBitmap(foldScaledIconWidth, originalDrawableHeight,
                                Bitmap.Config.ARGB_8888);
                        // Mask margin scaled by the added width, e.g. 8 * 42 / 192 = 1.
                        int foldMaskTranslation = (int) (((float) (translationX * leftBgWidth)) / iconSize);
                        int bgColorCurrent;
                        if (type == 1 || type == 2 || type == 3 || type == 4) {
                            bgColorCurrent = bgColor;
                        } else {
                            bgColorCurrent = dominantColor;
                        }
                        // Base colour before masking; the themed paths overwrite it for each half
                        // with getBgColor.
                        resultbitmap2.eraseColor(bgColorCurrent);
                        // The title fades out through textAlphaA from the split's text animator.
                        if (textAlphaA != -1) {
                            setTextColor(getTextColors().withAlpha(textAlphaA));
                        }
                        // The fourth createMaskedBitmap argument runs from 0 at progress 1 to
                        // maskRadius at progress 0, e.g. 40 at progress 0.5 gives 20, while the
                        // third stays maskRadius.
                        int radius = (int) (this.maskRadius * (1.0F - progress));
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            // Shape styles fade the plates through paintAlpha, which setPaintAlpha
                            // lowers from 255.
                            if (iconStyleIsShape) {
                                paint.setAlpha(paintAlpha);
                            } else {
                                paint.setAlpha(255);
                            }
                            // Types 3 and 4 choose the drawing order by firstIsCameraPacket; in
                            // every themed case the left half is drawn upright and the right half
                            // as its horizontal mirror.
                            if (type == 4 || type == 3) {
                                if (!firstIsCameraPacket) {
                                    resultbitmap2.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                    Bitmap leftBtm = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                            maskBitmap, maskRadius, radius, false);
                                    // The left half slides from -(translation + margin) at
                                    // progress 1 to 0 at progress 0, and the right half mirrors it
                                    // from the far end.
                                    canvas.drawBitmap(leftBtm, (int) (-translation * progress - foldMaskTranslation)
                                            , 0, paint);
                                    resultbitmap2.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                    Bitmap leftBtm2 = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                            maskBitmap, maskRadius, radius, false);
                                    canvas.drawBitmap(flipBitmap(leftBtm2, true), bgWidth - foldScaledIconWidth +
                                            (int) (translation * progress) + foldMaskTranslation, 0, paint);
                                } else {
                                    resultbitmap2.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                    Bitmap leftBtm = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                            maskBitmap, maskRadius, radius, false);
                                    canvas.drawBitmap(flipBitmap(leftBtm, true), bgWidth - foldScaledIconWidth +
                                            (int) (translation * progress) + foldMaskTranslation, 0, paint);
                                    resultbitmap2.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                    Bitmap leftBtm2 = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                            maskBitmap, maskRadius, radius, false);
                                    canvas.drawBitmap(leftBtm2, (int) (-translation * progress - foldMaskTranslation)
                                            , 0, paint);
                                }
                            } else {
                                resultbitmap2.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                Bitmap leftBtm = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                        maskBitmap, maskRadius, radius, false);
                                canvas.drawBitmap(leftBtm, (int) (-translation * progress - foldMaskTranslation),
                                        0, paint);
                                resultbitmap2.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                Bitmap leftBtm2 = IconSettings.getInstance().createMaskedBitmap(resultbitmap2,
                                        maskBitmap, maskRadius, radius, false);
                                canvas.drawBitmap(flipBitmap(leftBtm2, true), bgWidth - foldScaledIconWidth +
                                        (int) (translation * progress) + foldMaskTranslation, 0, paint);
                            }
                        } else {
                            // Without a theme one masked half is stretched into each side rect at
                            // alpha 102, the right one mirrored.
                            paint.setAlpha(102);
                            Bitmap leftBtm = IconSettings.getInstance().createMaskedBitmap(resultbitmap2, maskBitmap,
                                    maskRadius, radius, false);
                            int halfWidth = bgWidth / 2;
                            // The left rect ends past the centre by the mask's right margin times
                            // progress; the right rect starts before the centre by that margin
                            // less translation, times progress.
                            int realBgWidth = (int) ((originalDrawableWidth - maskOutlineRect.right) * progress)
                                    + halfWidth;
                            Rect bgLR = new Rect((int) (-translation * progress), 0, realBgWidth, originalDrawableHeight);
                            canvas.drawBitmap(leftBtm, null, bgLR, paint);
                            realBgWidth = halfWidth - (int) ((originalDrawableWidth - maskOutlineRect.right
                                    - translation) * progress);
                            bgLR = new Rect(realBgWidth, 0, bgWidth, originalDrawableHeight);
                            canvas.drawBitmap(flipBitmap(leftBtm, true), null, bgLR, paint);
                            paint.reset();
                        }
                        // Icon slots move from the bitmap ends at progress 0 to the resting
                        // offsets at progress 1; startPos always holds the cone artwork and endPos
                        // the other, with left and right swapped by firstIsCameraPacket.
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            int startPos;
                            int endPos;
                            // e.g. packet offset 20, camera offset 24, centerOffset 16, result 462
                            // and icon 192 at progress 1 put the cone at 36 and the other artwork
                            // at 270 - 40 = 230; at progress 0 they sit at 0 and 270.
                            if (firstIsCameraPacket) {
                                startPos = (int) ((minTranslationXPacket + centerOffset) * progress);
                                endPos = bgWidth - originalDrawableWidth - (int) ((minTranslationXCamera
                                        + centerOffset) * progress);
                            } else {
                                endPos = (int) ((minTranslationXCamera + centerOffset) * progress);
                                startPos = bgWidth - originalDrawableWidth - (int) ((minTranslationXPacket
                                        + centerOffset) * progress);
                            }
                            // At progress 0 both plain source icons are drawn in the slots, so the
                            // last frame of the split matches the two separate icons; with
                            // firstIsCameraPacket false the second source icon takes startPos.
                            if (progress == 0.0F) {
                                paint.setAlpha(255);
                                if (firstIsCameraPacket) {
                                    canvas.drawBitmap(bitmap0, startPos, 0, paint);
                                    canvas.drawBitmap(bitmap1, endPos, 0, paint);
                                } else {
                                    canvas.drawBitmap(bitmap1, startPos, 0, paint);
                                    canvas.drawBitmap(bitmap0, endPos, 0, paint);
                                }
                            } else if (alphaAnimA != -1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(newScaleShapeBitmap0, startPos, 0, paint);
                                paint.setAlpha(alphaAnimA);
                                canvas.drawBitmap(newScaleBitmap0, startPos, 0, paint);
                                if (exquisiteRectangle) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newMaskShapeBitmap, endPos, 0, paint);
                                } else {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newMaskShapeBitmap, endPos, 0, paint);
                                    paint.setAlpha(alphaAnimA);
                                    canvas.drawBitmap(newScaleBitmap1, endPos, 0, paint);
                                }
                            } else {
                                // During the B phase (setAlphaB, rising from 0 to 1) the cone
                                // artwork is opaque and its shape fades in beneath it; the shape
                                // is skipped while animProgress is exactly 1.
                                if (alphaAnimB != -1) {
                                    if (animProgress != 1f) {
                                        paint.setAlpha(alphaAnimB);
                                        canvas.drawBitmap(newScaleShapeBitmap0, startPos, 0, paint);
                                    }
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap0, startPos, 0, paint);
                                    if (exquisiteRectangle) {
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newMaskShapeBitmap, endPos, 0, paint);
                                    } else {
                                        paint.setAlpha(alphaAnimB);
                                        canvas.drawBitmap(newMaskShapeBitmap, endPos, 0, paint);
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newScaleBitmap1, endPos, 0, paint);
                                    }
                                }
                            }
                            // Type 1 logo on the cone slot; its overlay alpha follows alphaAnimB.
                            if (type == 1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(logoBitmap, startPos, 0, paint);
                                if (logoOverlayBitmap != null) {
                                    paint.setAlpha(alphaAnimB);
                                    canvas.drawBitmap(logoOverlayBitmap, startPos, 0, paint);
                                }
                            }
                            paint.reset();
                        } else {
                            // Without a theme the two source icons stay at the bitmap ends
                            // throughout the fold.
                            canvas.drawBitmap(bitmap0, 0, 0f, paint);
                            canvas.drawBitmap(bitmap1, bgWidth - originalDrawableWidth, 0f, paint);
                        }
                        return new BitmapIconDrawable(getResources(), resultbitmap);
                    }
                } else {
                    // Resting merged frames: the cached background first, then the artwork at the
                    // resting offsets.
                    if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                        paint.setColor(bgColor);
                    } else {
                        paint.setColor(dominantColor);
                    }
                    paint.setAlpha(255);
                    int endy = bgWidth - originalDrawableWidth;
                    // Built on the first resting frame and then reused; it was sized from the same
                    // cell, icon width and iconScale, so it lines up at (0, 0).
                    if (mixBgBitmap == null) {
                        mixBgBitmap = createMixBackground();
                    }
                    int logoPos;
                    if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                        canvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                        Bitmap toBitmap0;
                        Bitmap toBitmap1;
                        Bitmap fromShape0 = null;
                        Bitmap fromShape1 = null;
                        int startPos;
                        int endPos;
                        // Same slots the fold reaches at progress 1, e.g. with the numbers above
                        // the cone sits at 36 and the other artwork at 230, and the logo follows
                        // the cone.
                        if (firstIsCameraPacket) {
                            startPos = minTranslationXPacket + centerOffset;
                            endPos = endy - (minTranslationXCamera + centerOffset);
                            toBitmap0 = coneBitmap;
                            toBitmap1 = iconBitmapB;
                            // Types 2-4 in style-switch frames start from the artwork saved before
                            // the style changed.
                            if ((type == 2 || type == 3 || type == 4) && stylemode) {
                                fromShape0 = previousConeBitmap;
                                fromShape1 = previousIconBitmap;
                            }
                            logoPos = startPos;
                        } else {
                            startPos = minTranslationXCamera + centerOffset;
                            endPos = endy - (minTranslationXPacket + centerOffset);
                            toBitmap0 = iconBitmapB;
                            toBitmap1 = coneBitmap;
                            if ((type == 2 || type == 3 || type == 4) && stylemode) {
                                fromShape0 = previousIconBitmap;
                                fromShape1 = previousConeBitmap;
                            }
                            logoPos = endPos;
                        }
                        // applyNewShapes swaps in the current artwork, so switchStyleAnim shows
                        // the saved artwork shrinking in its first half and the new artwork
                        // growing in its second.
                        if ((type == 2 || type == 3 || type == 4) && stylemode) {
                            if (applyNewShapes) {
                                fromShape0 = toBitmap0;
                                fromShape1 = toBitmap1;
                            }
                            drawMergedShapes(progress, fromShape0, fromShape1, startPos, endPos);
                        } else {
                            // All other resting frames draw both artworks at full alpha.
                            paint.setAlpha(255);
                            canvas.drawBitmap(toBitmap0, startPos, 0f, paint);
                            canvas.drawBitmap(toBitmap1, endPos, 0f, paint);
                        }
                    } else {
                        // Without a theme the two source icons sit at the ends over the
                        // background.
                        canvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                        Bitmap bitmap00 = drawable0.getBitmap();
                        Bitmap bitmap11 = drawable1.getBitmap();
                        canvas.drawBitmap(bitmap00, 0, 0f, paint);
                        canvas.drawBitmap(bitmap11, endy, 0f, paint);
                        logoPos = 0;
                    }
                    // Type 1 puts the logo on the cone slot.
                    if (type == 1 && builtInTheme) {
                        canvas.drawBitmap(logoBitmap, logoPos, 0f, paint);
                    }
                    return new BitmapIconDrawable(getResources(), resultbitmap);
                }
            } else {//port
                // Same height rule as createMixBackground, e.g. 300 + 192 = 492 at scale 1.0.
                int bgHeight = (int) ((cellHeight + originalDrawableHeight * iconScale) / iconScale);
                Bitmap resultbitmap = Bitmap.createBitmap(originalDrawableWidth, bgHeight, Bitmap.Config.ARGB_8888);
                resultbitmap.eraseColor(Color.TRANSPARENT);
                // Backgrounds are drawn into this copy first; the branches then rebind the canvas
                // to resultbitmap and draw the copy in, stretched sideways in animated frames, and
                // the icons go onto the result afterwards without that stretch.
                Bitmap resultcopy = resultbitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvas.setBitmap(resultcopy);
                int translation = 0;
                // Same formula as the tall branch of createMixBackground, e.g. 13 pixels a side;
                // computed only for themed types 1-4 in the closing fade or when
                // iconstylechangemode is false.
                if ((closemode || !iconstylechangemode) && (type == 1 || type == 2 || type == 3 || type == 4)
                        && builtInTheme) {
                    int realBgWidth = maskOutlineRect.width();
                    translation = (componentIconWidth - realBgWidth) * originalDrawableWidth / realBgWidth / 2;
                }
                if (seperateMode) {
                    if (iconstylechangemode) {
                        // Merge frames move the plates down from the top and up from the bottom by
                        // translationYVariation times progress; unlike the wide case there is no
                        // translation term.
                        int dirTranlation = (int) (translationYVariation * progress);
                        int scaleHeight = (int) (heightVariation * progress);
                        int scaledIconHeight = iconSize + scaleHeight;
                        // Each plate is the icon width wide and iconSize plus heightVariation
                        // times progress tall.
                        Bitmap topbitmap = Bitmap.createBitmap(originalDrawableWidth, scaledIconHeight, Bitmap
                                .Config.ARGB_8888);
                        Bitmap topbitmapNew;
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            if (iconStyleIsShape) {
                                paint.setAlpha(initialAlpha);
                            }
                            if (type == 3 || type == 4) {
                                if (firstIsCameraPacket) {
                                    // Types 3 and 4 swap the drawing order by firstIsCameraPacket;
                                    // in the themed cases the top plate is drawn upright and the
                                    // bottom plate flipped vertically.
                                    topbitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                    Bitmap topbitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(flipBitmap(topbitmap2, false), 0, bgHeight - scaledIconHeight -
                                            dirTranlation, paint);
                                    topbitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                    Bitmap topbitmap3 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    topbitmapNew = Bitmap.createScaledBitmap(topbitmap3, originalDrawableWidth,
                                            scaledIconHeight, false);
                                    canvas.drawBitmap(topbitmapNew, 0, dirTranlation, paint);
                                } else {
                                    topbitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                    Bitmap topbitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(Bitmap.createScaledBitmap(topbitmap2, originalDrawableWidth,
                                            scaledIconHeight, false), 0, dirTranlation, paint);
                                    topbitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                    topbitmapNew = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, maskRadius, true);
                                    canvas.drawBitmap(flipBitmap(topbitmapNew, false), 0, bgHeight -
                                            scaledIconHeight - dirTranlation, paint);
                                }
                            } else {
                                topbitmap.eraseColor(getBgColor(closemode, firstIsCameraPacket, progress));
                                Bitmap topbitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                        maskBitmap, maskRadius, maskRadius, true);
                                canvas.drawBitmap(Bitmap.createScaledBitmap(topbitmap2, originalDrawableWidth,
                                        scaledIconHeight, false), 0, dirTranlation, paint);
                                topbitmap.eraseColor(getBgColor(closemode, !firstIsCameraPacket, progress));
                                topbitmapNew = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                        maskRadius, maskRadius, true);
                                canvas.drawBitmap(flipBitmap(topbitmapNew, false), 0, bgHeight - scaledIconHeight -
                                        dirTranlation, paint);
                            }
                        } else {
                            // Without a theme both plates use dominantColor at alpha 102, and the
                            // flipped bottom plate is raised to account for unequal top and bottom
                            // mask margins.
                            paint.setAlpha(102);
                            topbitmap.eraseColor(dominantColor);
                            topbitmapNew = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                    maskRadius, maskRadius, true);
                            canvas.drawBitmap(topbitmapNew, 0, dirTranlation, paint);
                            // e.g. a 192 pixel plate with mask top 8 and bottom 180 is raised by
                            // 192 - 180 - 8 = 4 pixels; the max keeps the shift from going
                            // negative.
                            canvas.drawBitmap(flipBitmap(topbitmapNew, false), 0, bgHeight - scaledIconHeight -
                                    dirTranlation - Math.max(topbitmapNew.getHeight() -
                                    maskOutlineRect.bottom - maskOutlineRect.top, 0), paint);
                        }
                        // As in the wide case, only the first frame to get here refills
                        // maskOutlineRect.
                        if (!outlineComputed) {
                            GraphicsUtils.computeOutlineRect(topbitmapNew, maskOutlineRect);
                            outlineComputed = true;
                            LogUtils2.Logger.debug("Launcher.ComponentIcon", "vertical merge recompute radiusBitmap " +
                                    "mMaskOutlineRect=" + maskOutlineRect);
                        }
                        // The closing fade adds a band between the plate centres, pulled in by
                        // dirTranlation, and applies textAlphaB to the title.
                        if (closemode) {
                            if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                                paint.setColor(bgColor);
                            } else {
                                paint.setColor(dominantColor);
                                paint.setAlpha(102);
                            }
                            Rect bgT = new Rect(maskOutlineRect.left, iconSize / 2 + dirTranlation, maskOutlineRect
                                    .right + 1, bgHeight - iconSize / 2 - dirTranlation);
                            canvas.drawRect(bgT, paint);
                            if (textAlphaB != -1) {
                                setTextColor(getTextColors().withAlpha(textAlphaB));
                            }
                            paint.reset();
                        }
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            // The stretch shrinks from translation at progress 0 to none at
                            // progress 1; the closing fade runs from 1 to 0, so it ends fully
                            // stretched like the resting background.
                            float rate = 1.0f - progress;
                            Rect bottomR = new Rect((int) (-translation * rate), 0, resultbitmap.getWidth() +
                                    (int) (translation * rate), resultbitmap.getHeight());
                            // From here the canvas draws into the result, so the icons below are
                            // not stretched.
                            canvas.setBitmap(resultbitmap);
                            canvas.drawBitmap(resultcopy, null, bottomR, paint);
                        } else {
                            canvas.setBitmap(resultbitmap);
                            canvas.drawBitmap(resultcopy, 0, 0f, paint);
                        }
                        // Icon slots follow the plates unless the closing fade recomputes them
                        // below.
                        int topPos = dirTranlation;
                        int bottomPos = bgHeight - originalDrawableWidth - dirTranlation;
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            // In the closing fade the icons move from translationYVariation at
                            // progress 1 to the resting offset plus maskOutlineRect.top at
                            // progress 0, matching the resting tall layout.
                            if (closemode) {
                                if (firstIsCameraPacket) {
                                    topPos = (int) ((translationYVariation - (minTranslationYSecond +
                                            maskOutlineRect.top)) * progress) + minTranslationYSecond +
                                            maskOutlineRect.top;
                                } else {
                                    topPos = (int) ((translationYVariation - (minTranslationYFirst +
                                            maskOutlineRect.top)) * progress) + minTranslationYFirst +
                                            maskOutlineRect.top;
                                }
                                bottomPos = bgHeight - originalDrawableHeight - topPos;
                            }
                            // firstPos is the cone slot: the top one when firstIsCameraPacket is
                            // set and the bottom one otherwise.
                            int firstPos;
                            int secondPos;
                            if (firstIsCameraPacket) {
                                firstPos = topPos;
                                secondPos = bottomPos;
                            } else {
                                firstPos = bottomPos;
                                secondPos = topPos;
                            }
                            // Same two alpha phases as the wide merge frame, laid out along y.
                            if (alphaAnimC != -1) {
                                paint.setAlpha(alphaAnimC);
                                canvas.drawBitmap(newScaleShapeBitmap0, 0, firstPos, paint);
                                paint.setAlpha(255);
                                canvas.drawBitmap(newScaleBitmap0, 0, firstPos, paint);
                                if (iconStyleIsExquisive && !iconStyleIsShape) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap1, 0, secondPos, paint);
                                } else {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap1, 0, secondPos, paint);
                                    paint.setAlpha(alphaAnimC);
                                    canvas.drawBitmap(newMaskShapeBitmap, 0, secondPos, paint);
                                }
                            } else {
                                if (alphaAnimD != -1) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleShapeBitmap0, 0, firstPos, paint);
                                    paint.setAlpha(alphaAnimD);
                                    canvas.drawBitmap(newScaleBitmap0, 0, firstPos, paint);
                                    if (iconStyleIsExquisive && !iconStyleIsShape) {
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newScaleBitmap1, 0, secondPos, paint);
                                    } else {
                                        paint.setAlpha(alphaAnimD);
                                        canvas.drawBitmap(newScaleBitmap1, 0, secondPos, paint);
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newMaskShapeBitmap, 0, secondPos, paint);
                                    }
                                }
                            }
                            // Type 1 logo on the cone slot.
                            if (type == 1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(logoBitmap, 0, firstPos, paint);
                            }
                            paint.reset();
                        } else {
                            // Without a theme the plain source icons follow the plates.
                            canvas.drawBitmap(bitmap0, 0f, topPos, paint);
                            canvas.drawBitmap(bitmap1, 0f, bottomPos, paint);
                        }
                        return new BitmapIconDrawable(getResources(), resultbitmap);
                    } else {
                        // Fold frames: each half grows from the icon height at progress 0 to half
                        // the result height at progress 1, e.g. 192 + (246 - 192) = 246 in a 492
                        // pixel result.
                        int bgHeight2 = originalDrawableHeight + (int) ((bgHeight / 2 - originalDrawableHeight)
                                * progress);
                        Bitmap topbitmap = Bitmap.createBitmap(originalDrawableWidth, bgHeight2, Bitmap.Config
                                .ARGB_8888);
                        // Base colour for the non-theme path; themed paths overwrite it for each
                        // half.
                        topbitmap.eraseColor(dominantColor);
                        if (textAlphaA != -1) {
                            setTextColor(getTextColors().withAlpha(textAlphaA));
                        }
                        // Same radius ramp as the wide fold frame.
                        int radius = (int) (this.maskRadius * (1.0F - progress));
                        Bitmap topbitmap3;
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            if (iconStyleIsShape) {
                                paint.setAlpha(paintAlpha);
                            } else {
                                paint.setAlpha(255);
                            }
                            if (type == 4 || type == 3) {
                                if (!firstIsCameraPacket) {
                                    topbitmap.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                    topbitmap3 = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                            maskRadius, radius, false);
                                    // The top half is rotated 90 degrees and the bottom half -90
                                    // degrees, so each masked bitmap is turned on its side before
                                    // being stretched into its rect.
                                    Matrix matrixBitmap = new Matrix();
                                    matrixBitmap.postRotate(90);
                                    Bitmap rotaBitmap = Bitmap.createBitmap(topbitmap3, 0, 0, topbitmap3.getWidth(),
                                            topbitmap3.getHeight(), matrixBitmap, true);
                                    // The top rect runs past bgHeight2 by the mask's bottom margin
                                    // times progress, e.g. mask bottom 184 on a 192 icon at
                                    // progress 1 gives 0 to 246 + 8 = 254.
                                    canvas.drawBitmap(rotaBitmap, null, new Rect(0, 0, originalDrawableWidth,
                                            (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress) +
                                                    bgHeight2), paint);
                                    topbitmap.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                    Bitmap bottombitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, radius, false);
                                    Matrix matrixBitmap2 = new Matrix();
                                    matrixBitmap2.postRotate(-90);
                                    Bitmap rotaBitmap2 = Bitmap.createBitmap(bottombitmap2, 0, 0, bottombitmap2
                                            .getWidth(), bottombitmap2.getHeight(), matrixBitmap2, true);
                                    // The bottom rect mirrors it from the bottom edge, e.g. from
                                    // 492 - 246 - 8 = 238 to 492.
                                    canvas.drawBitmap(rotaBitmap2, null, new Rect(0, bgHeight - bgHeight2 -
                                            (int) ((originalDrawableHeight - maskOutlineRect.bottom) *
                                                    progress), originalDrawableWidth, bgHeight), paint);
                                } else {
                                    topbitmap.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                    Bitmap bottombitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                            maskBitmap, maskRadius, radius, false);
                                    Matrix matrixBitmap2 = new Matrix();
                                    matrixBitmap2.postRotate(-90);
                                    Bitmap rotaBitmap2 = Bitmap.createBitmap(bottombitmap2, 0, 0,
                                            bottombitmap2.getWidth(), bottombitmap2.getHeight(), matrixBitmap2,
                                            true);
                                    canvas.drawBitmap(rotaBitmap2, null, new Rect(0, bgHeight - bgHeight2 -
                                            (int) ((originalDrawableHeight - maskOutlineRect.bottom) *
                                                    progress), originalDrawableWidth, bgHeight), paint);
                                    topbitmap.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                    topbitmap3 = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                            maskRadius, radius, false);
                                    Matrix matrixBitmap = new Matrix();
                                    matrixBitmap.postRotate(90);
                                    Bitmap rotaBitmap = Bitmap.createBitmap(topbitmap3, 0, 0, topbitmap3.getWidth(),
                                            topbitmap3.getHeight(), matrixBitmap, true);
                                    canvas.drawBitmap(rotaBitmap, null, new Rect(0, 0, originalDrawableWidth,
                                            bgHeight2 + (int) ((originalDrawableHeight - maskOutlineRect.bottom) *
                                                    progress)), paint);
                                }
                            } else {
                                topbitmap.eraseColor(getBgColor(false, firstIsCameraPacket, progress));
                                topbitmap3 = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                        maskRadius, radius, false);
                                Matrix matrixBitmap = new Matrix();
                                matrixBitmap.postRotate(90);
                                Bitmap rotaBitmap = Bitmap.createBitmap(topbitmap3, 0, 0, topbitmap3.getWidth(),
                                        topbitmap3.getHeight(), matrixBitmap, true);
                                canvas.drawBitmap(rotaBitmap, null, new Rect(0, 0, originalDrawableWidth,
                                        (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress) +
                                                bgHeight2), paint);
                                topbitmap.eraseColor(getBgColor(false, !firstIsCameraPacket, progress));
                                Bitmap bottombitmap2 = IconSettings.getInstance().createMaskedBitmap(topbitmap,
                                        maskBitmap, maskRadius, radius, false);
                                Matrix matrixBitmap2 = new Matrix();
                                matrixBitmap2.postRotate(-90);
                                Bitmap rotaBitmap2 = Bitmap.createBitmap(bottombitmap2, 0, 0, bottombitmap2
                                        .getWidth(), bottombitmap2.getHeight(), matrixBitmap2, true);
                                canvas.drawBitmap(rotaBitmap2, null, new Rect(0, bgHeight - bgHeight2 -
                                        (int) ((originalDrawableHeight - maskOutlineRect.bottom) *
                                                progress), originalDrawableWidth, bgHeight), paint);
                            }
                        } else {
                            // Without a theme the masked half is drawn upright on top and flipped
                            // below, the flipped one raised by the unequal margin as in the merge
                            // frame.
                            topbitmap3 = IconSettings.getInstance().createMaskedBitmap(topbitmap, maskBitmap,
                                    maskRadius, radius, false);
                            canvas.drawBitmap(topbitmap3, null, new Rect(0, 0, originalDrawableWidth,
                                    (int) ((originalDrawableHeight - maskOutlineRect.bottom) * progress) + bgHeight2),
                                    paint);
                            Bitmap bottombitmap = flipBitmap(topbitmap3, false);
                            int bottomTop = bgHeight - bgHeight2 - (int) ((originalDrawableHeight -
                                    maskOutlineRect.bottom) * progress) - (originalDrawableHeight -
                                    maskOutlineRect.bottom - maskOutlineRect.top);
                            canvas.drawBitmap(bottombitmap, null, new Rect(0, bottomTop, originalDrawableWidth,
                                    bgHeight), paint);
                        }
                        // Same one-time outline refill as the other animated frames.
                        if (!outlineComputed) {
                            GraphicsUtils.computeOutlineRect(topbitmap3, maskOutlineRect);
                            outlineComputed = true;
                        }
                        // Here the stretch grows with progress and is full at progress 1, where
                        // the split starts from the resting layout.
                        Rect topR = new Rect((int) (-translation * progress), 0, resultbitmap.getWidth() +
                                (int) (translation * progress), resultbitmap.getHeight());
                        canvas.setBitmap(resultbitmap);
                        canvas.drawBitmap(resultcopy, null, topR, paint);
                        if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                            int topPos;
                            int bottomPos;
                            // Same slot ramps as the wide fold, along y and with
                            // maskOutlineRect.top in place of centerOffset; topPos always holds
                            // the cone artwork, even when it is the lower slot.
                            if (firstIsCameraPacket) {
                                topPos = (int) ((minTranslationYSecond + maskOutlineRect.top) * progress);
                                bottomPos = bgHeight - originalDrawableHeight - (int) ((minTranslationYFirst +
                                        maskOutlineRect.top) * progress);
                            } else {
                                bottomPos = (int) ((minTranslationYFirst + maskOutlineRect.top) * progress);
                                topPos = bgHeight - originalDrawableHeight - (int) ((minTranslationYSecond +
                                        maskOutlineRect.top) * progress);
                            }
                            // At progress 0 the plain source icons are drawn, matching the two
                            // separate icons.
                            if (progress == 0.0F) {
                                paint.setAlpha(255);
                                if (firstIsCameraPacket) {
                                    canvas.drawBitmap(bitmap0, 0, topPos, paint);
                                    canvas.drawBitmap(bitmap1, 0, bottomPos, paint);
                                } else {
                                    canvas.drawBitmap(bitmap1, 0, topPos, paint);
                                    canvas.drawBitmap(bitmap0, 0, bottomPos, paint);
                                }
                            } else if (alphaAnimA != -1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(newScaleShapeBitmap0, 0, topPos, paint);
                                paint.setAlpha(alphaAnimA);
                                canvas.drawBitmap(newScaleBitmap0, 0, topPos, paint);
                                if (exquisiteRectangle) {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newMaskShapeBitmap, 0, bottomPos, paint);
                                } else {
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newMaskShapeBitmap, 0, bottomPos, paint);
                                    paint.setAlpha(alphaAnimA);
                                    canvas.drawBitmap(newScaleBitmap1, 0, bottomPos, paint);
                                }
                            } else {
                                // B phase as in the wide fold; here the second slot's shape is
                                // also skipped while animProgress is exactly 1.
                                if (alphaAnimB != -1) {
                                    if (animProgress != 1f) {
                                        paint.setAlpha(alphaAnimB);
                                        canvas.drawBitmap(newScaleShapeBitmap0, 0, topPos, paint);
                                    }
                                    paint.setAlpha(255);
                                    canvas.drawBitmap(newScaleBitmap0, 0, topPos, paint);
                                    if (exquisiteRectangle) {
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newMaskShapeBitmap, 0, bottomPos, paint);
                                    } else {
                                        if (animProgress != 1f) {
                                            paint.setAlpha(alphaAnimB);
                                            canvas.drawBitmap(newMaskShapeBitmap, 0, bottomPos, paint);
                                        }
                                        paint.setAlpha(255);
                                        canvas.drawBitmap(newScaleBitmap1, 0, bottomPos, paint);
                                    }
                                }
                            }
                            if (type == 1) {
                                paint.setAlpha(255);
                                canvas.drawBitmap(logoBitmap, 0, topPos, paint);
                            }
                            paint.reset();
                        } else {
                            // Without a theme the plain icons stay at the top and bottom.
                            canvas.drawBitmap(bitmap0, 0, 0f, paint);
                            canvas.drawBitmap(bitmap1, 0, bgHeight - originalDrawableHeight, paint);
                        }
                        return new BitmapIconDrawable(getResources(), resultbitmap);
                    }
                } else {
                    // Resting tall frames draw everything into the copy and copy it across
                    // unstretched at the end.
                    if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                        paint.setColor(bgColor);
                    } else {
                        paint.setColor(dominantColor);
                    }
                    paint.setAlpha(255);
                    int endy = bgHeight - originalDrawableHeight;

                    if (mixBgBitmap == null) {
                        mixBgBitmap = createMixBackground();
                    }
                    int logoPos;
                    if ((type == 1 || type == 2 || type == 3 || type == 4) && builtInTheme) {
                        LogUtils2.Logger.debug("Launcher.ComponentIcon", "mMixBg");
                        canvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                        Bitmap toBitmap0;
                        Bitmap toBitmap1;
                        Bitmap fromShape0 = null;
                        Bitmap fromShape1 = null;
                        int translationTop;
                        int translationB;
                        // e.g. result 492 and icon 192 give endy 300; with firstIsCameraPacket
                        // set, offsets 20 (Second) and 24 (First) and mask top 8, the cone sits at
                        // 28 and the other artwork at 300 - 32 = 268.
                        if (firstIsCameraPacket) {
                            translationTop = minTranslationYSecond + maskOutlineRect.top;
                            translationB = endy - (minTranslationYFirst + maskOutlineRect.top);
                            toBitmap0 = coneBitmap;
                            toBitmap1 = iconBitmapB;
                            if ((type == 2 || type == 3 || type == 4) && stylemode) {
                                fromShape0 = previousConeBitmap;
                                fromShape1 = previousIconBitmap;
                            }
                            logoPos = translationTop;
                        } else {
                            translationTop = minTranslationYFirst + maskOutlineRect.top;
                            translationB = endy - (minTranslationYSecond + maskOutlineRect.top);
                            toBitmap0 = iconBitmapB;
                            toBitmap1 = coneBitmap;
                            if ((type == 2 || type == 3 || type == 4) && stylemode) {
                                fromShape0 = previousIconBitmap;
                                fromShape1 = previousConeBitmap;
                            }
                            logoPos = translationB;
                        }
                        LogUtils2.Logger.debug("Launcher.ComponentIcon", "notanim vertical topPos = " +
                                translationTop + " bottomPos=" + translationB);
                        // Style-switch shapes as in the wide case; drawMergedShapes reads vertical
                        // to choose the axis.
                        if ((type == 2 || type == 3 || type == 4) && stylemode) {
                            if (applyNewShapes) {
                                fromShape0 = toBitmap0;
                                fromShape1 = toBitmap1;
                            }
                            drawMergedShapes(progress, fromShape0, fromShape1, translationTop, translationB);
                        } else {
                            paint.setAlpha(255);
                            canvas.drawBitmap(toBitmap0, 0, translationTop, paint);
                            canvas.drawBitmap(toBitmap1, 0, translationB, paint);
                        }
                    } else {
                        canvas.drawBitmap(mixBgBitmap, 0, 0, paint);
                        Bitmap bitmap00 = drawable0.getBitmap();
                        Bitmap bitmap11 = drawable1.getBitmap();
                        canvas.drawBitmap(bitmap00, 0, 0, paint);
                        canvas.drawBitmap(bitmap11, 0, endy, paint);
                        logoPos = 0;
                    }
                    if (type == 1 && builtInTheme) {
                        paint.setAlpha(255);
                        canvas.drawBitmap(logoBitmap, 0, logoPos, paint);
                    }
                    // Copies the finished copy into the result without stretching.
                    paint.setAlpha(255);
                    canvas.setBitmap(resultbitmap);
                    canvas.drawBitmap(resultcopy, 0, 0f, paint);
                    return new BitmapIconDrawable(getResources(), resultbitmap);
                }
            }
        } else {
            // Null tells the caller no frame was drawn; isAcceptingInfo passes it to setIcon
            // unchanged.
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "getComponentDrawable content's " +
                    "size is smaller than 2, size=" + item.getContentSize());
            return null;
        }
    }

    /**
     * Side-animator listeners turn the animated fraction into a 0-255 alpha in a field the next
     * frame reads, e.g. 0.5 gives 127.
     */
    private void setAlphaA(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();
        alphaAnimA = (int) (255 * value);
    }

    private void setAlphaB(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        alphaAnimB = (int) (255 * alpha);
    }

    /**
     * Writes alphaAnimC, which merge frames test before alphaAnimD.
     */
    private void setAlphaD(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        alphaAnimC = (int) (255 * alpha);
    }

    /**
     * Writes the same value to initialAlpha and alphaAnimD, so the plate fade-in and the D phase
     * stay in step.
     */
    private void setInitialAlpha(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        initialAlpha = alphaAnimD = (int) (255 * alpha);
    }

    /**
     * Split title fade, from 1 down to 0.
     */
    private void setTextAlphaA(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        textAlphaA = (int) (255 * alpha);
    }

    /**
     * Merge title fade-in, from 0 up to 1.
     */
    private void setTextAlphaB(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        textAlphaB = (int) (255 * alpha);
    }

    /**
     * Both write animProgress: this one for the split, growing from 1 to scaleFactor, the next one
     * for the merge, shrinking back to 1.
     */
    private void setAnimProgress(ValueAnimator va) {
        animProgress = (Float) va.getAnimatedValue();
    }

    private void setAnimProgressAlt(ValueAnimator va) {
        animProgress = (Float) va.getAnimatedValue();
    }

    /**
     * Plate alpha for shape styles in fold frames.
     */
    private void setPaintAlpha(ValueAnimator va) {
        float alpha = (Float) va.getAnimatedValue();
        paintAlpha = (int) (255 * alpha);
    }

    /**
     * Only logs the first content's package name; it returns null in every case.
     */
    private String getLogoText() {
        ComponentInfo info = (ComponentInfo) getPresenter().getInfo();
        if (info.getContents().size() > 0) {
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "getLogoText pkgName="
                    + ((ItemInfo) info.getContents().get(0)).getPackageName());
        }
        return null;
    }

    /**
     * Reads the scale for the current layout mode; merged bitmap sizes divide by it.
     */
    private void updateIconScale() {
        FenvaTecLauncherEnvironmentManager envManager = FenvaTecLauncherEnvironmentManager
                .getInstance();
        iconScale = LayoutSwitchHelper.getIconScale(envManager.getLayoutMode());
    }

    /**
     * Prepares the pair for drawing; isAcceptingInfo calls it before the first frame. Order
     * matters: sizes and iconSize are read before any artwork is rendered at iconSize,
     * argbEvaluator exists before getBgColor runs, and loadIcons fills the source drawables before
     * initMask, which can fall back to their bitmaps.
     */
    public void initComponent() {
        exploreDesktop = true;
        cellWidth = FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        cellHeight = FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight();
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "mCellWidth=" + cellWidth + " mCellHeight=" + cellHeight);
        iconStyleBefore = IconSettings.getInstance().getDefaultIconStyle();
        widthVariation = getResources().getDimensionPixelSize(R.dimen.component_icon_width_variation);
        heightVariation = getResources().getDimensionPixelSize(R.dimen.component_icon_height_variation);
        // exploreDesktop was set just above, so the B-set variation dimensions are read.
        if (exploreDesktop) {
            translationXVariation = getResources().getDimensionPixelSize(R.dimen
                    .component_icon_b_translationx_variation);
            translationYVariation = getResources().getDimensionPixelSize(R.dimen
                    .component_icon_b_translationy_variation);
        } else {
            translationXVariation = getResources().getDimensionPixelSize(R.dimen
                    .component_icon_translationx_variation);
            translationYVariation = getResources().getDimensionPixelSize(R.dimen
                    .component_icon_translationy_variation);
        }

        // BitmapMemoryUtil prepares the shared canvas here, before any frame binds it.
        BitmapMemoryUtil.prepareCanvas(canvas);
        builtInTheme = DisplayUtils.isBuiltInTheme();

        ComponentInfo item = (ComponentInfo) getPresenter().getInfo();
        // Type becomes the first of four component-name pairs the item contains, and only under
        // the built-in theme; otherwise it keeps its value, 0 for a new view.
        if (item.containsComponents("com.android.camera/com.android.camera.CameraActivity",
                "com.android.camera/com.android.camera.packet.CameraPacketActivity") && builtInTheme) {
            type = 1;
        } else if (item.containsComponents("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity",
                "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity") && builtInTheme) {
            type = 2;
        } else if (item.containsComponents("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity",
                "com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity") && builtInTheme) {
            type = 3;
        } else if (item.containsComponents("com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity",
                "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity") && builtInTheme) {
            type = 4;
        }
        // Tall only when the span is taller than it is wide.
        vertical = item.getSpanX() < item.getSpanY();
        // Flag for type 1 from content 0's flattened component name; types 2-4 overwrite it below
        // with their own comparison.
        firstIsCameraPacket = "com.android.camera/com.android.camera.packet.CameraPacketActivity".equals(
                ((ItemInfo) item.getContents().get(0)).getComponentName().flattenToString());
        iconStyle = DisplayUtils.getIconStyle();
        updateIconScale();
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "init mIconStyle="
                + iconStyle + "  mIsExploreDesktop=" + exploreDesktop + " mType=" + type
                + " mIsVertical=" + vertical
                + " mFirstIsCameraPacket=" + firstIsCameraPacket + " mIsBuildInTheme=" + builtInTheme
                + " mIconScale=" + iconScale);

        // The explore desktop also takes iconSize from the cell height and reads the B-set offsets
        // and component sizes.
        if (exploreDesktop) {
            iconStyleIsShape = false;
            iconStyleIsExquisive = (iconStyle == 1);
            exquisiteRectangle = (iconStyle == 1);
            iconSize = FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight();
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "B mIconStyleIsExquisive="
                    + iconStyleIsExquisive + ";" + (iconSize));

            // Type 1 reads its own resting offsets; every other type, including 0, reads the
            // shared ones.
            if (type == 1) {
                minTranslationXCamera = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_camera_b_min_translationx);
                minTranslationXPacket = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_packet_b_min_translationx);
                minTranslationYSecond = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_packet_b_min_translationy);
                minTranslationYFirst = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_camera_b_min_translationy);
            } else {
                minTranslationXCamera = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_interaction_b_min_translationx);
                minTranslationXPacket = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_deformer_b_min_translationx);
                minTranslationYSecond = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_deformer_b_min_translationy);
                minTranslationYFirst = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_interaction_b_min_translationy);
            }
            // Component size depends on orientation: the 1x2 dimensions for tall pairs and the 2x1
            // ones for wide pairs.
            if (vertical) {
                componentIconWidth = getResources().getDimensionPixelSize(R.dimen.component_icon_width_b_1x2);
                componentIconHeight = getResources().getDimensionPixelSize(R.dimen.component_icon_height_b_1x2);
            } else {
                componentIconWidth = getResources().getDimensionPixelSize(R.dimen.component_icon_width_b_2x1);
                componentIconHeight = getResources().getDimensionPixelSize(R.dimen.component_icon_height_b_2x1);
            }
        } else {
            // Otherwise iconSize comes from the app icon dimension and the A-set offsets and sizes
            // are read.
            iconStyleIsShape = (iconStyle == 3 || iconStyle == 4);
            iconStyleIsExquisive = (iconStyle == 3 || iconStyle == 1);
            exquisiteRectangle = (iconStyle == 1);
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "A mIconStyleIsExquisive=" +
                    iconStyleIsExquisive + "  mIconStyleIsShape=" + iconStyleIsShape
                    + " mIconStyleIsExquisiveRectangle=" + exquisiteRectangle);
            iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);

            if (type == 1) {
                minTranslationXCamera = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_camera_a_min_translationx);
                minTranslationXPacket = getResources().getDimensionPixelSize(R.dimen
                        .camera_mix_packet_a_min_translationx);
                // Type 1 picks its vertical offsets by which side is on top.
                if (!firstIsCameraPacket) {
                    minTranslationYFirst = getResources().getDimensionPixelSize(R.dimen
                            .camera_mix_camera_a_min_translationy_camera_top);
                    minTranslationYSecond = getResources().getDimensionPixelSize(R.dimen
                            .camera_mix_packet_a_min_translationy_packet_bottom);
                } else {
                    minTranslationYSecond = getResources().getDimensionPixelSize(R.dimen
                            .camera_mix_packet_a_min_translationy_packet_top);
                    minTranslationYFirst = getResources().getDimensionPixelSize(R.dimen
                            .camera_mix_camera_a_min_translationy_camera_bottom);
                }
            } else {
                minTranslationXCamera = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_deformer_a_min_translationx);
                minTranslationXPacket = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_interaction_a_min_translationx);
                minTranslationYSecond = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_deformer_a_min_translationy);
                minTranslationYFirst = getResources().getDimensionPixelSize(R.dimen
                        .deformer_mix_interaction_a_min_translationxy);
            }
            if (vertical) {
                componentIconWidth = getResources().getDimensionPixelSize(R.dimen.component_icon_width_a_1x2);
                componentIconHeight = getResources().getDimensionPixelSize(R.dimen.component_icon_height_a_1x2);
            } else {
                componentIconWidth = getResources().getDimensionPixelSize(R.dimen.component_icon_width_a_2x1);
                componentIconHeight = getResources().getDimensionPixelSize(R.dimen.component_icon_height_a_2x1);
            }
        }
        // Theme folder: the text before the first "style" plus launcher/, e.g. a/b/style/c gives
        // a/b/launcher/.
        resourcePrefix = DisplayUtils.getThemeResourcePath().split("style")[0] + "launcher" + "/";
        argbEvaluator = new ArgbEvaluator();
        // Type 1 artwork: the two fallback icons, logo, cone and mix icon, then shape layers
        // chosen by the two style flags; each index argument selects the fallback table entry for
        // that file.
        if (type == 1 && builtInTheme) {
            packetIconBitmap = loadIconBitmap("com.android.camera.png", resourcePrefix, 0);
            cameraIconBitmap = loadIconBitmap("com.android.camera.packet.CameraPacketActivity.png", resourcePrefix,
                    1);
            logoBitmap = loadIconBitmap("camera_mix_logo_black.png", resourcePrefix, 2);
            coneBitmap = loadIconBitmap("camera_packet_mix_cone_icon.png", resourcePrefix, 4);
            // Records the cone artwork's outline in maskRect.
            GraphicsUtils.computeOutlineRect(coneBitmap, maskRect);

            iconBitmapB = loadIconBitmap("camera_mix_icon.png", resourcePrefix, 5);
            if (iconStyleIsShape) {
                File file = new File(resourcePrefix + "camera_mix_logo_white.png");
            }
            // Shape layers by style: shape files for shape styles and rectangle files otherwise;
            // for exquisite styles without shapes, shapeBitmapB is the mix icon itself.
            if (iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("camera_packet_original_shape.png", resourcePrefix, 9);
                shapeBitmapB = loadIconBitmap("camera_exquisite_shape.png", resourcePrefix, 8);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("camera_packet_original_shape.png", resourcePrefix, 9);
                shapeBitmapB = loadIconBitmap("camera_simple_shape.png", resourcePrefix, 7);
            } else if (!iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("camera_packet_original_retangle.png", resourcePrefix, 3);
                shapeBitmapB = iconBitmapB;
            } else {
                shapeBitmapA = loadIconBitmap("camera_packet_original_retangle.png", resourcePrefix, 3);
                shapeBitmapB = loadIconBitmap("camera_simple_retangle.png", resourcePrefix, 6);
            }
            // When no packet artwork loads, IconAnimConfig supplies the icon of content 1 when
            // firstIsCameraPacket is set, else of content 0, and the camera slot reuses it if it
            // is also null.
            if (packetIconBitmap == null) {
                packetIconBitmap = IconAnimConfig.getInstance().getIconBitmap(firstIsCameraPacket
                        ? item.getContentItem(1) : item.getContentItem(0));
            }
            if (cameraIconBitmap == null) {
                cameraIconBitmap = packetIconBitmap;
            }
        } else if (type == 2 && builtInTheme) {
            // Types 2-4 scale artwork up to 1.26 in shape styles and not at all otherwise.
            scaleFactor = (iconStyleIsShape) ? 1.26f : 1.0f;
            cameraIconBitmap = loadIconBitmap("desk_deformer_icon.png", resourcePrefix, 0);
            packetIconBitmap = loadIconBitmap("com.vivo.interaction.minscreen.activity.InteractionActivity.png",
                    resourcePrefix, 1);
            // Type 2 sets the flag by comparing content 0 with the first component of its pair.
            firstIsCameraPacket = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(
                    ((ItemInfo) item.getContents().get(0)).getComponentName().flattenToString());
            // Shape layers come from table entries 2-9, picked by the two style flags.
            if (iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_exquisite_shape.png", resourcePrefix, 2);
                shapeBitmapB = loadIconBitmap("interaction_exquisite_shape.png", resourcePrefix, 3);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_simple_shape.png", resourcePrefix, 4);
                shapeBitmapB = loadIconBitmap("interaction_simple_shape.png", resourcePrefix, 5);
            } else if (!iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_exquisite_retangle.png", resourcePrefix, 6);
                shapeBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", resourcePrefix, 7);
            } else {
                shapeBitmapA = loadIconBitmap("deformer_simple_retangle.png", resourcePrefix, 8);
                shapeBitmapB = loadIconBitmap("interaction_simple_retangle.png", resourcePrefix, 9);
            }
            // Shape styles load separate rectangle artwork for the cone and second slots; other
            // styles reuse the shape-layer bitmaps, so the same objects fill both roles.
            if (iconStyleIsShape && iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("deformer_exquisite_retangle.png", resourcePrefix, 6);
                iconBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", resourcePrefix, 7);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("deformer_simple_retangle.png", resourcePrefix, 8);
                iconBitmapB = loadIconBitmap("interaction_simple_retangle.png", resourcePrefix, 9);
            } else {
                coneBitmap = shapeBitmapA;
                iconBitmapB = shapeBitmapB;
            }
            if (packetIconBitmap == null) {
                packetIconBitmap = IconAnimConfig.getInstance().getIconBitmap(firstIsCameraPacket
                        ? item.getContentItem(1) : item.getContentItem(0));
            }
            if (cameraIconBitmap == null) {
                cameraIconBitmap = packetIconBitmap;
            }
            // Themed plate colour for types 2-4, replacing the default.
            bgColor = Color.parseColor("#3E4045");
        } else if (type == 3 && builtInTheme) {
            scaleFactor = (iconStyleIsShape) ? 1.26f : 1.0f;
            cameraIconBitmap = loadIconBitmap("com.evmerel.launcher2.DeformerActivity.png", resourcePrefix, 0);
            packetIconBitmap = loadIconBitmap("com.vivo.vivoconsole.MainActivity.png",
                    resourcePrefix, 1);
            // Type 3 compares content 0 with the first component of its own pair.
            firstIsCameraPacket = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(
                    ((ItemInfo) item.getContents().get(0)).getComponentName().flattenToString());
            if (iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_exquisite_shape.png", resourcePrefix, 2);
                shapeBitmapB = loadIconBitmap("console_exquisite_shape.png", resourcePrefix, 3);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_simple_shape.png", resourcePrefix, 4);
                shapeBitmapB = loadIconBitmap("console_simple_shape.png", resourcePrefix, 5);
            } else if (!iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("deformer_exquisite_retangle.png", resourcePrefix, 6);
                shapeBitmapB = loadIconBitmap("console_exquisite_retangle.png", resourcePrefix, 7);
            } else {
                shapeBitmapA = loadIconBitmap("deformer_simple_retangle.png", resourcePrefix, 8);
                shapeBitmapB = loadIconBitmap("console_simple_retangle.png", resourcePrefix, 9);
            }
            if (iconStyleIsShape && iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("deformer_exquisite_retangle.png", resourcePrefix, 6);
                iconBitmapB = loadIconBitmap("console_exquisite_retangle.png", resourcePrefix, 7);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("deformer_simple_retangle.png", resourcePrefix, 8);
                iconBitmapB = loadIconBitmap("console_simple_retangle.png", resourcePrefix, 9);
            } else {
                coneBitmap = shapeBitmapA;
                iconBitmapB = shapeBitmapB;
            }
            if (packetIconBitmap == null) {
                packetIconBitmap = IconAnimConfig.getInstance().getIconBitmap(firstIsCameraPacket
                        ? item.getContentItem(1) : item.getContentItem(0));
            }
            if (cameraIconBitmap == null) {
                cameraIconBitmap = packetIconBitmap;
            }
            bgColor = Color.parseColor("#3E4045");
        } else if (type == 4 && builtInTheme) {
            scaleFactor = (iconStyleIsShape) ? 1.26f : 1.0f;
            cameraIconBitmap = loadIconBitmap("com.vivo.vivoconsole.MainActivity.png", resourcePrefix, 0);
            packetIconBitmap = loadIconBitmap("com.vivo.interaction.minscreen.activity.InteractionActivity.png",
                    resourcePrefix, 1);
            // Type 4 compares content 0 with the second component of its pair.
            firstIsCameraPacket = "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity"
                    .equals(((ItemInfo) item.getContents().get(0)).getComponentName().flattenToString());
            if (iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("console_exquisite_shape.png", resourcePrefix, 2);
                shapeBitmapB = loadIconBitmap("interaction_exquisite_shape.png", resourcePrefix, 3);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("console_simple_shape.png", resourcePrefix, 4);
                shapeBitmapB = loadIconBitmap("interaction_simple_shape.png", resourcePrefix, 5);
            } else if (!iconStyleIsShape && iconStyleIsExquisive) {
                shapeBitmapA = loadIconBitmap("console_exquisite_retangle.png", resourcePrefix, 6);
                shapeBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", resourcePrefix, 7);
            } else {
                shapeBitmapA = loadIconBitmap("console_simple_retangle.png", resourcePrefix, 8);
                shapeBitmapB = loadIconBitmap("interaction_simple_retangle.png", resourcePrefix, 9);
            }
            if (iconStyleIsShape && iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("console_exquisite_retangle.png", resourcePrefix, 6);
                iconBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", resourcePrefix, 7);
            } else if (iconStyleIsShape && !iconStyleIsExquisive) {
                coneBitmap = loadIconBitmap("console_simple_retangle.png", resourcePrefix, 8);
                iconBitmapB = loadIconBitmap("interaction_simple_retangle.png", resourcePrefix, 9);
            } else {
                coneBitmap = shapeBitmapA;
                iconBitmapB = shapeBitmapB;
            }
            if (packetIconBitmap == null) {
                packetIconBitmap = IconAnimConfig.getInstance().getIconBitmap(firstIsCameraPacket
                        ? item.getContentItem(1) : item.getContentItem(0));
            }
            if (cameraIconBitmap == null) {
                cameraIconBitmap = packetIconBitmap;
            }
            bgColor = Color.parseColor("#3E4045");
        }
        // Source icons first, then the mask, which may fall back to their bitmaps.
        loadIcons(false);
        initMask(false);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Caches the two items' icons; true forces both to be rebuilt, as startSeparateAnim does when
     * the style changed or for types 2-4.
     */
    private void loadIcons(boolean fromupslide) {
        Drawable icon0 = sourceDrawable;
        if (icon0 == null || fromupslide) {
            icon0 = createIconDrawable(0);
        }
        Drawable icon1 = sourceDrawableAlt;
        if (icon1 == null || fromupslide) {
            icon1 = createIconDrawable(1);
        }

        sourceDrawable = icon0;
        sourceDrawableAlt = icon1;
    }

    /**
     * Icon for the content at offset: the morph drawable of that item's own icon view when it is a
     * VSMorphItemIcon; otherwise, or when that drawable has no bitmap, themed fallback artwork for
     * types 1-4 and the default icon resource for type 0.
     */
    private Drawable createIconDrawable(int offset) {
        Drawable icon = null;
        Bitmap iconBitmap = null;

        ComponentInfo item = (ComponentInfo) getPresenter().getInfo();
        ItemInfo itemInfo = (ItemInfo) item.getContents().get(offset);
        VSItemIcon itemIcon = ((AppItemData) itemInfo.getItemData()).getItemIcon();
        if (itemIcon instanceof VSMorphItemIcon) {
            icon = ((VSMorphItemIcon) itemIcon).getPresenter().getMorphDrawable(
                    ((VSMorphItemIcon) itemIcon).getCellAndSpan());
        } else {
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "icon not instanceof MorphItemIcon");
        }

        // The cast requires the morph drawable to be a BitmapDrawable.
        if (icon == null || ((BitmapDrawable) icon).getBitmap() == null) {
            LogUtils2.Logger.warn("Launcher.ComponentIcon", "redrawIcon occurs error: drawable or bitmap is " +
                    "null, info: " + itemInfo.toString() + " intent: " + String.valueOf(itemInfo.getIntent()) +
                    " mType: " + type);
            String componentName = itemInfo.getComponentName().flattenToString();
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                // cameraIconBitmap goes to either of these two component names and
                // packetIconBitmap to every other one.
                if ("com.android.camera/com.android.camera.packet.CameraPacketActivity".equals(componentName)
                        || "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity".equals(componentName)) {
                    iconBitmap = cameraIconBitmap;
                } else {
                    iconBitmap = packetIconBitmap;
                }
            } else {
                iconBitmap = FileBitmapLoader.decodeResource(this.getResources(),
                        R.drawable.default_icon, "VSRedrawIcon");
            }
            icon = new BitmapIconDrawable(this.getResources(), iconBitmap);
        }
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "drawable.w=" + icon.getIntrinsicWidth()
                + " h=" + icon.getIntrinsicHeight());
        return icon;
    }

    /**
     * Renders the resource drawable into an iconSize square bitmap, so iconSize must already be
     * set.
     */
    private Bitmap loadDefaultBitmap(int resourceId) {
        Drawable icon = getResources().getDrawable(resourceId, null);
        return BitmapUtils.drawableToBitmap(icon, iconSize, iconSize);
    }

    /**
     * Binding entry point: initializes the pair, shows the resting merged frame at progress 0 and
     * accepts the item.
     */
    @Override
    public boolean isAcceptingInfo(ItemInfo item, BindOptions opts) {
        initComponent();
        setIcon(buildComponentDrawable(0, (ComponentInfo) item, false, false, true, false, false));
        return true;
    }

    /**
     * Re-reads the icon style and reports whether the exquisite flag changed; when it did, it
     * saves the current artwork for switchStyleAnim and loads new rectangle artwork for types 2-4.
     * Types 0 and 1 report true without loading new artwork.
     */
    public boolean refreshStyleIfChanged() {
        iconStyle = DisplayUtils.getIconStyle();
        boolean newIconStyleIsExquisive;
        if (exploreDesktop) {
            iconStyleIsShape = false;
            newIconStyleIsExquisive = (iconStyle == 1);
            exquisiteRectangle = iconStyleIsExquisive;
        } else {
            iconStyleIsShape = (iconStyle == 3 || iconStyle == 4);
            newIconStyleIsExquisive = (iconStyle == 3 || iconStyle == 1);
            exquisiteRectangle = (iconStyle == 1);
        }
        // Returning false leaves all the artwork as it is.
        if (newIconStyleIsExquisive == iconStyleIsExquisive) {
            return false;
        }
        iconStyleIsExquisive = newIconStyleIsExquisive;
        String resolution = DisplayUtils.getThemeResourcePath();
        String currentTheme = resolution.split("style")[0] + "launcher" + "/";
        // Saved before reloading so switchStyleAnim can shrink the old artwork out.
        previousConeBitmap = coneBitmap;
        previousIconBitmap = iconBitmapB;
        if (iconStyleIsExquisive) {
            if (type == 2) {
                coneBitmap = loadIconBitmap("deformer_exquisite_retangle.png", currentTheme, 6);
                iconBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", currentTheme, 7);
            } else if (type == 3) {
                coneBitmap = loadIconBitmap("deformer_exquisite_retangle.png", currentTheme, 6);
                iconBitmapB = loadIconBitmap("console_exquisite_retangle.png", currentTheme, 7);
            } else if (type == 4) {
                coneBitmap = loadIconBitmap("console_exquisite_retangle.png", currentTheme, 6);
                iconBitmapB = loadIconBitmap("interaction_exquisite_retangle.png", currentTheme, 7);
            } else {
                return true;
            }
        } else {
            if (type == 2) {
                coneBitmap = loadIconBitmap("deformer_simple_retangle.png", currentTheme, 8);
                iconBitmapB = loadIconBitmap("interaction_simple_retangle.png", currentTheme, 9);
            } else if (type == 3) {
                coneBitmap = loadIconBitmap("deformer_simple_retangle.png", currentTheme, 8);
                iconBitmapB = loadIconBitmap("console_simple_retangle.png", currentTheme, 9);
            } else if (type == 4) {
                coneBitmap = loadIconBitmap("console_simple_retangle.png", currentTheme, 8);
                iconBitmapB = loadIconBitmap("interaction_simple_retangle.png", currentTheme, 9);
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Loads the mask and its corner radius. Types 1-3, and type 4 under the built-in theme, use
     * the deformer background (its B variant on the explore desktop); otherwise the theme's
     * icon_mask.png, and failing that a source icon's own bitmap becomes the mask.
     */
    private void initMask(boolean fromupslide) {
        if (type == 1 || type == 2 || type == 3 || (type == 4 && builtInTheme)) {
            maskBitmap = loadDefaultBitmap(exploreDesktop ? R.drawable.b_deformer_bg : R.drawable.deformer_bg);
        }
        // Only a null field triggers the fallbacks, so for type 0 a mask loaded by an earlier call
        // is kept.
        if (this.maskBitmap == null) {
            this.maskBitmap = FileBitmapLoader.decodeFile(resourcePrefix + "icon_mask.png",
                    "preForGetDrawable");
            if (this.maskBitmap == null) {
                Bitmap resultBitmap;
                // The fallback takes the first source icon unless firstIsCameraPacket is set, then
                // the second.
                if (!firstIsCameraPacket) {
                    BitmapDrawable drawable0 = ((BitmapDrawable) sourceDrawable);
                    resultBitmap = drawable0.getBitmap();
                } else {
                    BitmapDrawable drawable1 = ((BitmapDrawable) sourceDrawableAlt);
                    resultBitmap = drawable1.getBitmap();
                }
                this.maskBitmap = resultBitmap;
            }
        }
        Rect radiusRect = new Rect();
        // IconSettings computes a radius from the mask and adjusts it; a negative adjusted value
        // falls back to the raw one.
        int radius = IconSettings.getInstance().computeMaskRadius(this.maskBitmap, radiusRect, true, 200);
        this.maskRadius = IconSettings.getInstance().adjustMaskRadius(radius);
        if (maskRadius < 0) {
            maskRadius = radius;
        }
        updateMaskOutlineRect();
    }

    /**
     * Refills maskOutlineRect from the current mask; maskOutlineWidth keeps only the first
     * positive width it sees.
     */
    private void updateMaskOutlineRect() {
        GraphicsUtils.computeOutlineRect(maskBitmap, maskOutlineRect);
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "initMaskBitmapOutlineRect " +
                "mMaskOutlineRect=" + maskOutlineRect.toString() + " mask w=" + maskBitmap.getWidth()
                + " h=" + maskBitmap.getHeight());
        int maskOutlineWidth = maskOutlineRect.width();
        if (this.maskOutlineWidth <= 0) {
            this.maskOutlineWidth = maskOutlineWidth;
        }
    }

    /**
     * Closing-fade frame: animated, with closemode on and merge geometry.
     */
    private void setIconFrameFade(ComponentInfo info, ValueAnimator animator) {
        Float progress = (Float) animator.getAnimatedValue();
        Drawable drawable = buildComponentDrawable(progress, info, true, true, true, false, false);
        setIcon(drawable);
    }

    /**
     * Merge frame: animated, no band, plate colours blending.
     */
    private void updateMergeFrame(ComponentInfo info, ValueAnimator animator) {
        Float progress = (Float) animator.getAnimatedValue();
        Drawable drawable = buildComponentDrawable(progress, info, true, false, true, false, false);
        setIcon(drawable);
    }

    /**
     * Second half of the style switch, with the new artwork growing in.
     */
    private void updateIconFrame(ComponentInfo info, ValueAnimator animator) {
        Float progress = (Float) animator.getAnimatedValue();
        Drawable drawable = buildComponentDrawable(progress, info, false, false, false, true, true);
        setIcon(drawable);
    }

    /**
     * First half of the style switch, with the saved artwork shrinking out.
     */
    private void updateSecondIconFrame(ComponentInfo info, ValueAnimator animator) {
        Float progress = (Float) animator.getAnimatedValue();
        Drawable drawable = buildComponentDrawable(progress, info, false, false, false, true, false);
        setIcon(drawable);
    }

    /**
     * Fold frame for the split; an exception while building a frame is logged and that frame is
     * skipped while the animator keeps running.
     */
    private void updateCloseFrame(ComponentInfo info, ValueAnimator animator) {
        Float progress = (Float) animator.getAnimatedValue();
        try {
            Drawable drawable = buildComponentDrawable(progress, info, true, false, false, false, false);
            setIcon(drawable);
        } catch (Exception e) {
            LogUtils2.Logger.error("Launcher.ComponentIcon", "startSeparateAnim animation exception, e :", e);
        }
    }

    /**
     * Forwards the tapped half and the orientation to the presenter.
     */
    private void showBadgeByFlag(final int type, final boolean isVertical) {
        getPresenter().onComponentClick(type, isVertical);
    }

    /**
     * Hit-tests the last touch point against each half's icon square, 0 for the first and 1 for
     * the second one cell over, and ignores taps anywhere else.
     */
    @Override
    public void onClick(View view) {
        Rect rect0 = new Rect();
        Rect rect1 = new Rect();
        int paddingLeft = getIconToDrawablePaddingLeft();
        rect0.set(paddingLeft, getPaddingTop(), paddingLeft + iconSize, getPaddingTop() + iconSize);
        // The second square is one cell height lower for tall pairs and one cell width to the
        // right for wide ones, e.g. padding 10, cell 270 and icon 192 give 280 to 472.
        if (vertical) {
            rect1.set(paddingLeft, getPaddingTop() + cellHeight, paddingLeft + iconSize, getPaddingTop() +
                    cellHeight + iconSize);
        } else {
            rect1.set(paddingLeft + cellWidth, getPaddingTop(), paddingLeft + cellWidth + iconSize, getPaddingTop() +
                    iconSize);
        }
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "onClick rect0 " + rect0 + ";rect1 " + rect1 + ";up "
                + "ponit " + touchPoint + " mIsVertical=" + vertical);
        // This local hides the field type; the value passed on is the tapped half.
        int type = 0;
        if (rect0.contains(touchPoint.x, touchPoint.y)) {
            type = 0;
        } else if (rect1.contains(touchPoint.x, touchPoint.y)) {
            type = 1;
        } else {
            return;
        }
        showBadgeByFlag(type, vertical);
    }

    /**
     * Merge animation. The merge step va (200 ms) grows and spreads the plates, then the fade step
     * va4 runs from 1 to 0 in closing-fade frames, 450 ms wide or 550 ms tall, with the title
     * fade-in. For types 1-4 the D and C alpha phases (150 ms each) and the scale animator vaI8
     * (350 ms) start together with va.
     */
    public void startCloseAnim() {
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "startCloseAnim type=" + type);
        // Stores the current style so startSeparateAnim can tell whether it changed after the
        // merge.
        int newStyle = IconSettings.getInstance().getCurrentIconStyle(iconStyleBefore);
        iconStyleAfter = newStyle;
        final ComponentInfo info = (ComponentInfo) getPresenter().getInfo();
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        boolean isVert = vertical;
        va.setDuration(200);
        va.setInterpolator(springInterpolator);
        va.addUpdateListener(animator -> updateMergeFrame(info, animator));
        ValueAnimator va2 = ValueAnimator.ofFloat(0f, 1f);
        va2.setDuration(150);
        va2.setInterpolator(new LinearInterpolator());
        va2.addUpdateListener(animator -> setTextAlphaB(animator));
        // The title is set and kept transparent when the fade-in starts; va2 then writes
        // textAlphaB, which the closing-fade frames apply.
        va2.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                setTitle(info.getTitle());
                VSComponentIcon.this.updateTitleBgFromWallpaper();
                setTextColor(getTextColors().withAlpha(0));
            }
        });
        // Hides the title before any frame runs.
        setTextColor(getTextColors().withAlpha(0));
        // Runs from 1 to 0, so closing-fade frames move from the spread layout to the resting one.
        ValueAnimator va4 = ValueAnimator.ofFloat(1f, 0f);
        va4.setDuration(vertical ? 550 : 450);
        va4.setInterpolator(easeOutInterpolator);
        va4.addUpdateListener(animator -> setIconFrameFade(info, animator));
        va4.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
            }
        });
        AnimatorSet aniset = new AnimatorSet();
        AnimatorSet set2 = new AnimatorSet();
        set2.play(va4);
        AnimatorSet set4 = new AnimatorSet();
        // va must finish before set2, and with it va4, starts.
        set4.play(va).before(set2);
        if (type == 1 || type == 2 || type == 3 || type == 4) {
            ValueAnimator va6 = ValueAnimator.ofFloat(1f, 0f);
            va6.setDuration(150);
            va6.setInterpolator(new LinearInterpolator());
            va6.addUpdateListener(animator -> setAlphaD(animator));
            ValueAnimator va8 = ValueAnimator.ofFloat(0f, 1f);
            va8.setDuration(150);
            va8.setInterpolator(new LinearInterpolator());
            va8.addUpdateListener(animator -> setInitialAlpha(animator));
            // From scaleFactor down to 1, e.g. 1.26 to 1 for shape styles of types 2-4.
            ValueAnimator vaI8 = ValueAnimator.ofFloat(scaleFactor, 1f);
            vaI8.setDuration(350);
            vaI8.setInterpolator(expandInterpolator);
            vaI8.addUpdateListener(animator -> setAnimProgressAlt(animator));
            // The D phase (va8) runs before the C phase (va6); this pair and vaI8 both start with
            // va.
            aniset.play(va8).before(va6);
            set4.play(va).with(aniset);
            set4.play(va).with(vaI8);
        }
        // In multi-window mode the title is set at once and its fade-in animator is not played.
        if (FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            set2.play(va4).with(va2);
        } else {
            setTitle(info.getTitle());
            VSComponentIcon.this.updateTitleBgFromWallpaper();
            setTextColor(getTextColors().withAlpha(0));
        }
        // merging is true while the set runs, and the back workspace preview, when present, is
        // asked to update at both ends.
        set4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                merging = false;
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance()
                        .getBackWorkspacePreview() != null) {
                    FenvaTecLauncher.getInstance().getBackWorkspacePreview().requestUpdate("componentIcon merge end");
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                merging = true;
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance()
                        .getBackWorkspacePreview() != null) {
                    FenvaTecLauncher.getInstance().getBackWorkspacePreview().requestUpdate("componentIcon merge start");
                }
            }
        });
        set4.start();
    }

    /**
     * Split animation. It reloads the source icons when the style changed after the merge or for
     * types 2-4, reloads the mask, then plays 450 ms of fold frames from 1 to 0 and calls
     * separateComponent when they end or are cancelled. For types 1-4 the B phase and the scale-up
     * start with the fold and the A phase follows B.
     */
    public void startSeparateAnim() {
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "startSeparateAnim type=" + type);
        int newStyle = IconSettings.getInstance().getCurrentIconStyle(iconStyleBefore);
        int newStyleAfter = iconStyleAfter;
        boolean iconLoad = false;
        // Before any merge iconStyleAfter is -1, so the style is compared with the one captured by
        // initComponent.
        if (newStyleAfter == -1) {
            if (iconStyleBefore != newStyle) {
                iconLoad = true;
            }
        } else {
            if (iconStyleAfter != newStyle) {
                iconLoad = true;
            }
        }
        // A DisplayUtils style that differs from the cached iconStyle also forces the reload.
        if (DisplayUtils.getIconStyle() != iconStyle || iconLoad || (type == 2 || type == 3 || type == 4)) {
            loadIcons(true);
        }
        initMask(true);

        final ComponentInfo info = (ComponentInfo) getPresenter().getInfo();
        AnimatorSet set = new AnimatorSet();
        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(450);
        va.setInterpolator(settleInterpolator);
        va.addUpdateListener(animator -> updateCloseFrame(info, animator));
        // Both end and cancel call separateComponent, so stopping the fold either way splits the
        // pair.
        va.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                separateComponent();
                LogUtils2.Logger.debug("Launcher.ComponentIcon", "separateAnim " +
                        "onLauncherAnimationEnd");
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
                LogUtils2.Logger.debug("Launcher.ComponentIcon", "separateAnim " +
                        "onLauncherAnimationCancel");
                separateComponent();
            }
        });
        // Title fade-out over 50 ms, written to textAlphaA.
        final ValueAnimator va2 = ValueAnimator.ofFloat(1f, 0f);
        va2.setDuration(50);
        va2.setInterpolator(new LinearInterpolator());
        va2.addUpdateListener(animator -> setTextAlphaA(animator));
        if (type == 1 || type == 2 || type == 3 || type == 4) {
            // A-phase alpha, falling over 250 ms.
            ValueAnimator va3 = ValueAnimator.ofFloat(1f, 0f);
            va3.setDuration(250);
            va3.setInterpolator(new LinearInterpolator());
            va3.addUpdateListener(animator -> setAlphaA(animator));
            // B-phase alpha, rising over 150 ms.
            ValueAnimator va4 = ValueAnimator.ofFloat(0f, 1f);
            va4.setDuration(150);
            va4.setInterpolator(new LinearInterpolator());
            va4.addUpdateListener(animator -> setAlphaB(animator));
            // Plate alpha for shape styles, falling over 200 ms.
            ValueAnimator vaAnim1 = ValueAnimator.ofFloat(1f, 0f);
            vaAnim1.setDuration(200);
            vaAnim1.setInterpolator(new LinearInterpolator());
            vaAnim1.addUpdateListener(animator -> setPaintAlpha(animator));
            // The artwork grows from 1 to scaleFactor in step with the fold.
            ValueAnimator vaAnim = ValueAnimator.ofFloat(1f, scaleFactor);
            vaAnim.setDuration(450);
            vaAnim.setInterpolator(settleInterpolator);
            vaAnim.addUpdateListener(animator -> setAnimProgress(animator));
            // Shape styles also fade the plates through paintAlpha alongside the B phase.
            if (this.iconStyleIsShape) {
                set.play(va4).with(vaAnim1);
            }
            // Outside multi-window mode the title fade runs with the A phase.
            if (FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
                set.play(va2).with(va3);
            }
            // Fold, B phase and scale start together; the A phase starts when B ends at 150 ms and
            // ends at 400 ms, before the 450 ms fold.
            set.play(va).with(va4);
            set.play(va).with(vaAnim);
            set.play(va3).after(va4);
        } else {
            // Other types play the fold alone in multi-window mode and with the title fade
            // otherwise.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
                set.play(va);
            } else {
                set.play(va2).with(va);
            }
        }
        set.start();
    }

    /**
     * Style-switch animation for types 2-4: 400 ms of the saved artwork shrinking out, then 450 ms
     * of the new artwork growing in, and a final full-size frame on end or cancel. Its first half
     * draws previousConeBitmap and previousIconBitmap, which refreshStyleIfChanged fills.
     */
    public void switchStyleAnim() {
        if (!(type == 2 || type == 3 || type == 4)) {
            return;
        }
        // Every frame of both halves draws the resting background first.
        if (mixBgBitmap == null) {
            mixBgBitmap = createMixBackground();
        }
        LogUtils2.Logger.debug("Launcher.ComponentIcon", "switchStyleAnim");
        final ComponentInfo info = (ComponentInfo) getPresenter().getInfo();
        AnimatorSet set = new AnimatorSet();
        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(400);
        va.setInterpolator(switchInterpolator);
        va.addUpdateListener(animator -> updateSecondIconFrame(info, animator));
        ValueAnimator va2 = ValueAnimator.ofFloat(0f, 1f);
        va2.setDuration(450);
        va2.setInterpolator(switchInterpolator);
        va2.addUpdateListener(animator -> updateIconFrame(info, animator));
        // Saved artwork first, new artwork second.
        set.play(va).before(va2);
        // Ends on a progress 1 frame with the new artwork, even when cancelled.
        set.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Drawable drawable1 = buildComponentDrawable(1f, info, false, false, false, true, true);
                setIcon(drawable1);
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
                Drawable drawable1 = buildComponentDrawable(1f, info, false, false, false, true, true);
                setIcon(drawable1);
            }
        });
        set.start();
    }

    /**
     * True while the merge animation set is running.
     */
    public boolean getComponentIconMerging() {
        return merging;
    }

    /**
     * Splits the pair into two items: each child's cell info is moved into this component's
     * container and screen, the merged item is deleted from the database, and two shortcut icons
     * are built, linked as merge neighbours and added to the workspace before this view is
     * removed. It reads children 0 and 1, so the item must hold at least two.
     */
    public void separateComponent() {
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher != null) {
            ComponentInfo appInfo = (ComponentInfo) getPresenter().getInfo();
            CopyOnWriteArrayList<ItemInfo> children = appInfo.getContents();
            CellInfo currentCellInfo = appInfo.getCellInfo();

            ItemInfo info = children.get(0);
            CellInfo cellInfo0 = info.getCellInfo().copy();
            cellInfo0.setContainer(currentCellInfo.getContainer());
            cellInfo0.setScreenId(currentCellInfo.getScreenId());
            // The first child takes the component's top-left cell.
            cellInfo0.setPosition(currentCellInfo.getCellX(), currentCellInfo.getCellY(), 0L);
            info.updateCellInfo(getContext(), cellInfo0);

            ItemInfo info2 = children.get(1);
            CellInfo cellInfo1 = info2.getCellInfo().copy();
            cellInfo1.setContainer(currentCellInfo.getContainer());
            cellInfo1.setScreenId(currentCellInfo.getScreenId());
            // The second child takes the far cell, e.g. a 2x1 span at (1, 3) gives (2, 3) and a
            // 1x2 span at (1, 3) gives (1, 4).
            cellInfo1.setPosition(currentCellInfo.getCellX() + currentCellInfo.getSpanX() - 1,
                    currentCellInfo.getCellY() + currentCellInfo.getSpanY() - 1, 0L);
            info2.updateCellInfo(getContext(), cellInfo1);

            // The merged item's own row is deleted after both children are written.
            appInfo.deleteFromDatabase(getContext());

            // Both children must be DownloadInfo instances; new DownloadInfo objects are built
            // from them and initialized for the new icons.
            DownloadInfo dlinfo0 = new DownloadInfo((DownloadInfo) info);
            dlinfo0.initialize(getContext());
            DownloadInfo dlinfo1 = new DownloadInfo((DownloadInfo) info2);
            dlinfo1.initialize(getContext());

            // When the factory returns an icon without a drawable, the source icon used by the
            // merged frames is given to it.
            VSShortcutIcon itemIcon = (VSShortcutIcon) ComponentIconFactory.createItemIcon((ItemInfo) dlinfo0, true);
            if (itemIcon.getIcon() == null) {
                itemIcon.setIcon(sourceDrawable);
            }
            VSShortcutIcon itemIcon2 = (VSShortcutIcon) ComponentIconFactory.createItemIcon((ItemInfo) dlinfo1, true);
            if (itemIcon2.getIcon() == null) {
                itemIcon2.setIcon(sourceDrawableAlt);
            }

            LogUtils2.Logger.debug("Launcher.ComponentIcon", "separateComponent itemIcon = " + itemIcon +
                    " info = " + info);
            LogUtils2.Logger.debug("Launcher.ComponentIcon", "separateComponent itemIcon2 = " + itemIcon2 +
                    " info2 = " + info2);

            // Wide pairs link right and left neighbours; tall pairs link bottom and top.
            if (currentCellInfo.getSpanX() > currentCellInfo.getSpanY()) { //land
                itemIcon.setMergeNeighbor(itemIcon2, VSShortcutIcon.MergePosition.RIGHT, true);
                itemIcon2.setMergeNeighbor(itemIcon, VSShortcutIcon.MergePosition.LEFT, true);
            } else {
                itemIcon.setMergeNeighbor(itemIcon2, VSShortcutIcon.MergePosition.BOTTOM, true);
                itemIcon2.setMergeNeighbor(itemIcon, VSShortcutIcon.MergePosition.TOP, true);
            }

            // Both parents are looked up; without either one, the new icons are not added and this
            // view stays.
            VSCellLayout cellLayout = DeviceUtils2.findParentOfType(VSComponentIcon.this,
                    VSCellLayout.class);
            FenvaTecWorkspace workspace = DeviceUtils2
                    .findParentOfType(this, FenvaTecWorkspace.class);
            if (cellLayout == null) {
                LogUtils2.Logger.warn("Launcher.ComponentIcon", "separate component, can't find " +
                        "cellllayout");
                return;
            }
            if (workspace == null) {
                return;
            }

            // Each new icon takes a single cell at its child's updated position.
            workspace.addItemToScreen(itemIcon, currentCellInfo.getContainer(), currentCellInfo.getScreenId(),
                    info.getCellX(), info.getCellY(), 1, 1, true);
            workspace.addItemToScreen(itemIcon2, currentCellInfo.getContainer(), currentCellInfo.getScreenId(),
                    info2.getCellX(), info2.getCellY(), 1, 1, true);
            // This view is removed only after both icons have been added.
            cellLayout.removeView(VSComponentIcon.this);
            if (workspace instanceof VSFolderPagedView) {
                ((VSFolderPagedView) workspace).bindFolderInfo(appInfo);
            }
            // New icons start with transparent titles; outside multi-window mode their titles are
            // also hidden through hideTitleTransparent.
            itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(0));
            itemIcon2.setTextColor(itemIcon2.getTextColors().withAlpha(0));
            if (!FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
                itemIcon.hideTitleTransparent();
                itemIcon2.hideTitleTransparent();
            }
            // When the environment asks for it, the current screen is re-laid out 500 ms later on
            // the launcher's handler.
            if (FenvaTecLauncherEnvironmentManager.getInstance().shouldRefreshCurrentScreen()) {
                final VSCellLayout currentLayout = workspace.getCurrentScreen();
                if (currentLayout != null) {
                    vsLauncher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((CellPresenter) currentLayout.getPresenter()).refreshLayout();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Title of the ComponentInfo; a single space is returned when there is no presenter or info.
     */
    @Override
    public String getTitle() {
        if (presenter != null && presenter.getInfo() != null) {
            return ((ComponentInfo) presenter.getInfo()).getTitle();
        }
        return " ";
    }

    /**
     * Reports no children, so callers that walk this view's children see none.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    /**
     * The superclass handles the event first and its result is returned; the rest only updates
     * pressed and up state, and nothing happens while the launcher instance is null.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        final FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher == null) {
            return handled;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                setIconPressed(true);
                break;
            }
            // Cancel and up both clear the pressed state; the up state is set only when no drag is
            // in progress.
            case MotionEvent.ACTION_CANCEL:
                if ((FenvaTecLauncher.getInstance() != null) && (!FenvaTecLauncher.getInstance()
                        .isAnyDragState())) {
                    setIsUpState(true);
                }
                setIconPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                if ((FenvaTecLauncher.getInstance() != null) && (!FenvaTecLauncher.getInstance()
                        .isAnyDragState())) {
                    setIsUpState(true);
                }
                setIconPressed(false);
                // On release in menu state, an unlocked layout cancels the presenter's progress
                // animation and a locked one shows the drag-lock toast.
                if (vsLauncher.isMenuState() && presenter != null) {
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
                        presenter.cancelProgressAnim();
                    } else {
                        ToastUtils.showToast(vsLauncher, vsLauncher.getResources()
                                .getString(R.string.lock_drag_tips));
                    }
                }
                break;
        }
        return handled;
    }

}
