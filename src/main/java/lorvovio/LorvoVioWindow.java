/*
 * Shows a tooltip popup anchored to a view, with an arrow pointing at the anchor, built on
 * PopupWindow around a VTipsContainer whose tips layout and content area receive views from
 * createTipView and setContent. setGravity picks the arrow side, turning START and END into LEFT
 * and RIGHT by layout direction, and showWithArrowOffset turns that side into drop-down offsets.
 * Each show registers a window-attach listener that may give the window an arrow-shaped outline
 * and then starts a scale-and-fade-in; dismiss plays the reverse before the real dismissal. The
 * showInProgress and dismissing flags block overlapping show and dismiss calls and are cleared by
 * animation callbacks, or at once when the system animator scale is zero. Detaching the popup
 * window, or the anchor given to showWithArrowOffset, dismisses straight away with no animation.
 */
package lorvovio;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.LayoutDirection;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.tipspopupwindow.R;
import com.torviria.widget.tipspopupwindow.VTipsContainer;
import com.torviria.widget.tipspopupwindow.VTipsLayout;

import java.lang.reflect.Method;

public class LorvoVioWindow extends PopupWindow {

    /**
     * Root view of the popup window (the container's parent), captured when the window attaches;
     * the animations and the outline act on it, and it stays null until the first attach.
     */
    private View parentView;
    private VTipsContainer container = null;
    private VTipsLayout tipsLayout = null;
    /**
     * Arrow side in absolute LEFT/RIGHT terms once setGravity has resolved START and END;
     * getArrowPosition, applyOffset, showWithArrowOffset and the outline all switch on it.
     */
    private int gravity = Gravity.TOP;
    /**
     * Shift added by applyOffset to the outline's arrow tip along the edge the arrow sits on.
     */
    private int extraOffset;

    private RelativeLayout contentLayout = null;
    private ViewTreeObserver viewTreeObserver = null;
    private ViewTreeObserver.OnWindowAttachListener windowAttachListener = null;
    private Context context = null;
    /**
     * Set when a show is accepted; cleared when the enter animation ends or is cancelled, when the
     * exit animation starts, or on the no-animation dismissal path.
     */
    private boolean showInProgress = false; //在加入窗口的状态
    /**
     * Set by dismiss while the exit animation runs so repeated dismiss calls and new shows are
     * ignored; cleared when that animation ends or is cancelled, on the no-animation path, or by
     * animateIn.
     */
    private boolean dismissing = false;

    /**
     * Distance from the popup's left or right edge to the arrow for the corner gravities; computed
     * once when the class loads.
     */
    private final static int arrowInset = VResUtils.dp2Px(28);
    /**
     * Both follow flags are handed to the container in setContent; followSystemRadius also decides
     * whether setupOutline reads the system corner level.
     */
    private boolean followSystemColor = true;
    private boolean followSystemRadius = true;
    private TipsViewHolder viewHolder;

    /**
     * CLEAR_TIPS content gets a transparent window background and no elevation; TOOL_TIPS content
     * gets elevation, may get the custom outline, and is hidden at attach until the enter
     * animation fades it in.
     */
    public static final int CLEAR_TIPS = 0;
    public static final int TOOL_TIPS = 1;
    /**
     * Stays -1 until createTipView sets it; setContent with -1 skips both background branches and
     * only applies the radius flag.
     */
    private int tipType = -1;
    /**
     * -1 means no limit, so createTipView leaves the text view's own maximum width untouched.
     */
    private int maxWidth = -1;
    /**
     * Reflected feature-query method, looked up on the first call to isSpaceSystemSupported and
     * reused after that.
     */
    private Method featureMethod;

    /**
     * Copies the tips layout's content size into a new Size; returns null when there is no tips
     * layout.
     */
    public Size getContentSize() {
        int height = 0;
        int width = 0;
        if (tipsLayout != null) {
            Size contentSize = tipsLayout.getContentSize();
            height = contentSize.getHeight();
            width = contentSize.getWidth();

            Size size = new Size(width, height);
            return size;
        } else {
            return null;
        }
    }

    /**
     * A scale of zero counts as disabled, so a missing setting means animations run.
     */
    private boolean isAnimatorDisabled() {
        // The global setting is read again on every call, so a scale change takes effect at the
        // next show or dismiss.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    /**
     * The container supplies the tips layout and the content area that setContent later fills.
     */
    public LorvoVioWindow(Context context) {
        this.context = context;

        container = new VTipsContainer(context);
        tipsLayout = container.getVTips();
        contentLayout = container.getVTipsContent();
        tipsLayout.updateBackground();
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap outside close the popup through the
        // overridden, animated dismiss; createTipView turns focus off again.
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(container);
        // Style 0 turns off PopupWindow's own transition so only the custom enter and exit
        // animations run.
        setAnimationStyle(0);
    }

    /**
     * A null context counts as left-to-right.
     */
    private boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        return layoutDirection == LayoutDirection.RTL;
    }

    /**
     * Looks up a hidden platform feature query by reflection and asks it about one feature; any
     * failure, such as the class being absent, is logged and reported as unsupported, which turns
     * the feature style off.
     */
    private boolean isSpaceSystemSupported() {
        try {
            if (featureMethod == null) {
                Class<?> featureClass = Class.forName("android.util.FtFeature");
                featureMethod = featureClass.getDeclaredMethod("isFeatureSupport", String.class);
                featureMethod.setAccessible(true);
            }

            Object invoke = featureMethod.invoke(null, "vivo.software.spacesystem");
            boolean result = (Boolean) invoke;
            return result;
        } catch (Exception e) {
            VLogUtils.e("VLorvoVioWindow", "isFeatureSupport failed: " + e.toString());
            return false;
        }
    }

    /**
     * Returns the arrow tip in the given view's own coordinates; getOutline passes the popup's
     * root view here. For a 200x80 view, TOP gives (100, 0), LEFT gives (0, 40) and RIGHT|BOTTOM
     * gives (200 - arrowInset, 80).
     */
    private PointF getArrowPosition(View anchor) {
        PointF arrowPoint = new PointF(0, 0);
        int width = anchor.getWidth();
        int height = anchor.getHeight();

        switch (gravity) {
            case Gravity.LEFT:
                arrowPoint.x = 0;
                arrowPoint.y = (float) height / 2;
                break;
            case Gravity.RIGHT:
                arrowPoint.x = width;
                arrowPoint.y = (float) height / 2;
                break;
            case Gravity.TOP:
                arrowPoint.x = (float) width / 2;
                arrowPoint.y = 0;
                break;
            case Gravity.BOTTOM:
                arrowPoint.x = (float) width / 2;
                arrowPoint.y = height;
                break;
            case Gravity.RIGHT | Gravity.TOP:
                arrowPoint.x = width - arrowInset;
                arrowPoint.y = 0;
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                arrowPoint.x = width - arrowInset;
                arrowPoint.y = height;
                break;
            case Gravity.LEFT | Gravity.TOP:
                arrowPoint.x = arrowInset;
                arrowPoint.y = 0;
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                arrowPoint.x = arrowInset;
                arrowPoint.y = height;
                break;
            // Any gravity not listed keeps the tip at the origin (0, 0).
            default:

        }

        return arrowPoint;
    }

    private void startEnterAnimation() {
        animateIn();
    }

    /**
     * START and END combinations are turned into absolute sides from the context's layout
     * direction, so in RTL START|TOP becomes RIGHT|TOP; the window's gravity and the layout's
     * arrow gravity are always updated together so the drawn arrow and the offsets agree.
     */
    public void setGravity(int g) {
        switch (g) {
            case Gravity.START | Gravity.TOP:
                if (isRtl(context)) {
                    gravity = Gravity.RIGHT | Gravity.TOP;
                    tipsLayout.setArrowGravity(Gravity.RIGHT | Gravity.TOP);
                } else {
                    gravity = Gravity.LEFT | Gravity.TOP;
                    tipsLayout.setArrowGravity(Gravity.LEFT | Gravity.TOP);
                }
                break;
            case Gravity.END | Gravity.TOP:
                if (isRtl(context)) {
                    gravity = Gravity.LEFT | Gravity.TOP;
                    tipsLayout.setArrowGravity(Gravity.LEFT | Gravity.TOP);
                } else {
                    gravity = Gravity.RIGHT | Gravity.TOP;
                    tipsLayout.setArrowGravity(Gravity.RIGHT | Gravity.TOP);
                }
                break;

            case Gravity.START | Gravity.BOTTOM:
                if (isRtl(context)) {
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    tipsLayout.setArrowGravity(Gravity.RIGHT | Gravity.BOTTOM);
                } else {
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    tipsLayout.setArrowGravity(Gravity.LEFT | Gravity.BOTTOM);
                }
                break;

            case Gravity.END | Gravity.BOTTOM:
                if (isRtl(context)) {
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    tipsLayout.setArrowGravity(Gravity.LEFT | Gravity.BOTTOM);
                } else {
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    tipsLayout.setArrowGravity(Gravity.RIGHT | Gravity.BOTTOM);
                }
                break;

            // 处理左侧、右侧和上下居中的情况
            case Gravity.START:
                // 适配RTL
                if (isRtl(context)) {
                    gravity = Gravity.RIGHT;
                    tipsLayout.setArrowGravity(Gravity.RIGHT);
                } else {
                    gravity = Gravity.LEFT;
                    tipsLayout.setArrowGravity(Gravity.LEFT);
                }
                break;
            case Gravity.END:
                // 适配RTL
                if (isRtl(context)) {
                    gravity = Gravity.LEFT;
                    tipsLayout.setArrowGravity(Gravity.LEFT);
                } else {
                    gravity = Gravity.RIGHT;
                    tipsLayout.setArrowGravity(Gravity.RIGHT);
                }
                break;
            // TOP, BOTTOM and values already given as LEFT or RIGHT are stored unchanged; a value
            // no switch in this class handles gives zero offsets and an arrow tip at the origin.
            default:
                gravity = g;
                if (tipsLayout != null) tipsLayout.setArrowGravity(g);
                break;

        }
    }

    /**
     * Inflates the text tip layout, fills in the text, wires the close controls and installs the
     * view through setContent as CLEAR_TIPS, returning a holder for later styling. tipType is set
     * first because setContent picks its background branch from it.
     */
    public TipsViewHolder createTipView(CharSequence tips) {
        tipType = CLEAR_TIPS;
        LayoutInflater inflater = LayoutInflater.from(context);
        XmlResourceParser layoutParser = context.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0);
        View popupView = inflater.inflate(layoutParser, null, false);

        TextView tipsText = popupView.findViewById(R.id.tips_text);
        // maxWidth only takes effect when set before this call; text views already created keep
        // their width.
        if (maxWidth != -1) {
            tipsText.setMaxWidth(maxWidth);
        }
        VTextWeightUtils.setTextWeight60(tipsText);
        ImageButton imageButton = popupView.findViewById(R.id.tips_img);
        final ImageButton finalImageButton = imageButton;
        // Tapping the close icon runs the animated dismiss, not dismissNow.
        finalImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        viewHolder = new TipsViewHolder();
        viewHolder.setIconView(imageButton);
        viewHolder.setTipsText(tipsText);
        viewHolder.setMaxWidth(VResUtils.dp2Px(62));

        if (tipsText != null) tipsText.setText(tips);

        // The surrounding close area forwards its taps to the icon button, so both trigger the
        // same dismissal.
        RelativeLayout layout = popupView.findViewById(R.id.tips_close);
        final ImageButton finalImageButton1 = imageButton;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalImageButton1.callOnClick();
            }
        });

        VViewUtils.setClickAnimByTouchListener(imageButton);
        VViewUtils.setClickAnimByTouchListener(layout);

        // Overrides the focusable setting from the constructor for text tips.
        setFocusable(false);
        setContent(popupView);
        return viewHolder;
    }

    /**
     * Same as showWithArrowOffset with no extra shift.
     */
    public void showAnchored(View anchor) {
        showWithArrowOffset(anchor, 0, 0);
    }

    /**
     * Works out showAsDropDown offsets from the anchor's measured size, the content size, the
     * arrow height and arrowInset for the current gravity, then adds the caller's shift. With
     * LEFT, an anchor 40 high and content 120 high, y = -(120 + 40) / 2 = -80, so the popup spans
     * from 80 above the anchor's bottom to 40 below it and its centre meets the anchor's centre.
     * With TOP, anchor width 100 and content width 300, x = -(300 - 100) / 2 = -100, centring the
     * popup under the anchor.
     */
    public void showWithArrowOffset(View anchor, int arrowOffsetX, int arrowOffsetY) {
        // Lets a detached anchor close the popup; the listener removes itself when it fires.
        anchor.addOnAttachStateChangeListener(attachStateListener); // 添加附加监听器
        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();
        int x = 0;
        int y = 0;
        Size contentSize = getContentSize();

        // 根据 gravity 设置不同的坐标偏移
        switch (gravity) {
            case Gravity.LEFT:
                x = anchorWidth; // 横向：锚点右侧
                y = -(contentSize.getHeight() + anchorHeight) / 2; // 纵向：居中
                break;
            case Gravity.RIGHT:
                x = -(contentSize.getWidth() + getArrowHeight()); // 横向：减去内容宽度及箭头高度
                y = -(contentSize.getHeight() + anchorHeight) / 2; // 纵向：居中
                break;
            case Gravity.TOP:
                x = -(contentSize.getWidth() - anchorWidth) / 2; // 横向：居中（减去左侧内容宽度）
                y = 0; // 无需偏移
                break;
            case Gravity.BOTTOM:
                x = -(contentSize.getWidth() - anchorWidth) / 2; // 横向：居中（减去左侧内容宽度）
                // Lifts the popup above the anchor: with anchor 40, content 120 and arrow 20, y =
                // -180 from the anchor's bottom, which puts the popup's top 140 above the anchor's
                // top.
                y = -anchorHeight - contentSize.getHeight() - getArrowHeight(); // 纵向：位于锚点上方
                break;
            case Gravity.RIGHT | Gravity.TOP:
                x = -(contentSize.getWidth() - arrowInset - anchorWidth / 2); // 横向：左对齐（考虑左侧内容偏移）
                y = 0; // 无需偏移
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                x = -(contentSize.getWidth() - anchorWidth / 2 - arrowInset); // 横向：左对齐（考虑左侧内容偏移）
                y = -anchorHeight - contentSize.getHeight() - getArrowHeight(); // 纵向：位于锚点上方
                break;
            case Gravity.LEFT | Gravity.TOP:
                // Places the arrow, arrowInset from the popup's left edge, over the anchor's
                // horizontal centre.
                x = anchorWidth / 2 - arrowInset; // 横向：右对齐（考虑锚点宽度）
                y = 0; // 无需偏移
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                x = anchorWidth / 2 - arrowInset; // 横向：右对齐（考虑锚点宽度）
                y = -anchorHeight - contentSize.getHeight() - getArrowHeight(); // 纵向：位于锚点上方
                break;
        }
        // In RTL the anchor width is taken off x as well. The three-argument call reaches the
        // overridden four-argument showAsDropDown, so the show guards apply.
        showAsDropDown(anchor, (isRtl(context) ? x - anchorWidth : x) + arrowOffsetX, y + arrowOffsetY);
    }

    /**
     * Goes straight to PopupWindow's dismissal, with no animation and no check of the dismissing
     * flag.
     */
    public void dismissNow() {
        // 隐藏无动画
        super.dismiss();
    }

    /**
     * Only the first call while the popup is showing starts the exit; later calls during the
     * animation do nothing.
     */
    @Override
    public void dismiss() {
        // 执行隐藏动画
        if (isShowing() && !dismissing && tipsLayout != null) {
            dismissing = true;
            // Drops any queued what == 0 message, which the handler would otherwise turn into
            // another dismiss call.
            handler.removeMessages(0);
            animateOut();
        }
    }

    // 监听 PopupWindow 关联视图的附加事件
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // 视图附加到窗口时的逻辑（暂未实现）
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // 从窗口移除视图时，隐藏并清理
            v.removeOnAttachStateChangeListener(this); // 移除监听
            dismissNow(); // 立即隐藏 PopupWindow
        }
    };

    /**
     * Runs on the main looper; a what == 0 message triggers the animated dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismiss();
            }
        }
    };

    /**
     * Replaces whatever the content area held with the given view, hands the tip type and holder
     * to the container, and sets the window background and elevation for that type. Returns the
     * same view it was given.
     */
    public View setContent(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        container.setTipType(tipType);
        container.setViewWrap(viewHolder);
        if (tipType == CLEAR_TIPS) {
            container.setFollowSystemColor(followSystemColor);
            // Clear tips get no window shadow: the background is transparent and elevation is
            // zero.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setElevation(0);
        } else if (tipType == TOOL_TIPS) {
            container.setFollowSystemColor(followSystemColor);
            if (shouldUseFeatureStyle()) {
                // With the feature style, the overridden draw fills the bounds with the tool
                // background colour.
                setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0)) {
                    @Override
                    public void draw(Canvas canvas) {
                        Rect bounds = getBounds();
                        Paint paint = new Paint();
                        paint.setColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        canvas.drawRect(bounds, paint);
                    }
                });
            } else {
                // Without the feature style the drawable is built with the shadow colour, but its
                // draw paints only transparent, so that colour is never drawn.
                setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_shadow_color_rom_14_0)) {
                    @Override
                    public void draw(Canvas canvas) {
                        Rect bounds = getBounds();
                        Paint paint = new Paint();
                        paint.setColor(Color.TRANSPARENT);
                        canvas.drawRect(bounds, paint);
                    }
                });
            }
            setElevation(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_tips_elevation_rom14_0));
        }

        // The radius flag is applied for every tip type, including the initial -1.
        container.setFollowSystemRadius(followSystemRadius);
        return view;
    }

    /**
     * Called on every accepted show to add a fresh window-attach listener to the container's tree
     * observer. On attach it grabs the window root and, for tool tips, hides it and sets the
     * outline before starting the enter animation; on detach it removes itself and closes at once.
     */
    private void registerWindowListener() {

        viewTreeObserver = container.getViewTreeObserver();
        windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                parentView = (View) container.getParent();
                if (parentView != null && tipType == TOOL_TIPS) {
                    // Alpha 0 keeps tool tips from showing at full opacity during the 36 ms wait
                    // before the fade-in.
                    parentView.setAlpha(0f);
                    setupOutline(parentView);
                }
                // parentView, read by animateIn, has been set just above before this runnable is
                // queued.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEnterAnimation();
                    }
                }, 36);
            }

            @Override
            public void onWindowDetached() {
                // The window is already detached, so the listener removes itself and skips the
                // exit animation.
                container.getViewTreeObserver().removeOnWindowAttachListener(windowAttachListener);
                dismissNow();
            }
        };
        viewTreeObserver.addOnWindowAttachListener(windowAttachListener);
    }

    /**
     * Returns 0 when there is no tips layout, and the offset and outline maths then ignore the
     * arrow.
     */
    public int getArrowHeight() {
        if (tipsLayout != null) {
            return tipsLayout.getArrowHeight();
        } else return 0;
    }

    /**
     * Arrow tip in the view's coordinates, shifted by extraOffset.
     */
    private PointF getAnchorPoint(View anchor) {
        PointF pointF = getArrowPosition(anchor);
        pointF = applyOffset(pointF);
        return pointF;
    }

    public int getArrowWidth() {
        if (tipsLayout != null) {
            return tipsLayout.getArrowWidth();
        } else return 0;
    }

    /**
     * Top and bottom arrows move along x, side arrows along y; the given point is changed in place
     * and returned.
     */
    private PointF applyOffset(PointF point) {
        switch (gravity) {
            case Gravity.LEFT | Gravity.TOP:
            case Gravity.RIGHT | Gravity.TOP:
            case Gravity.RIGHT | Gravity.BOTTOM:
            case Gravity.LEFT | Gravity.BOTTOM:
            case Gravity.TOP:
            case Gravity.BOTTOM:
                point.x += extraOffset;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                point.y += extraOffset;
                break;
        }
        return point;
    }

    /**
     * Ignored unless nothing is showing, no show or exit is in progress and a tips layout exists.
     * The flag is set and the listener registered before the window is added, so the attach
     * callback cannot be missed.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (!isShowing() && !showInProgress && !dismissing && tipsLayout != null) {
            showInProgress = true;
            registerWindowListener();
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    /**
     * Same guards and attach handling as showAsDropDown, but placement comes straight from the
     * caller.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!isShowing() && !showInProgress && !dismissing && tipsLayout != null) {
            showInProgress = true;
            registerWindowListener();
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * On each layout of the popup root, sets a large elevation and uses reflection to call hidden
     * View methods that set the light source geometry and alpha, then redraws. If a call fails,
     * the catch puts back the standard elevation dimension, so the view never keeps 208 without
     * its light settings.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // 通过反射设置光源参数以调整阴影
            try {
                Class viewClass = Class.forName("android.view.View");
                Method method = viewClass.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method method1 = viewClass.getMethod("setLightSourceAlpha", float.class, float.class);
                // 设置阴影区域
                v.setElevation(208f);
                method.setAccessible(true);
                method.invoke(v, 0f, 0f, 10000f, 2650f);

                method1.setAccessible(true);
                method1.invoke(v, 0f, 0.13f);

                v.invalidate();
            } catch (Exception e) {
                v.setElevation(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_tips_elevation_rom14_0));
                VLogUtils.e("VLorvoVioWindow", "setLightSourceGeometry: ", e);
            }


        }
    };

    /**
     * Only acts with the feature style. It shapes the window root as a rounded rectangle joined to
     * a triangle pointing at the arrow tip, clips to that shape, and adds the shadow listener.
     */
    private void setupOutline(View parentView) {
        if (shouldUseFeatureStyle()) {
            parentView.addOnLayoutChangeListener(layoutChangeListener);

            // A one-element array, because the anonymous outline provider can only read an
            // effectively final local while the switch below still has to assign the radius.
            final int[] cornerRadius = {VResUtils.dp2Px(12)};
            if (followSystemRadius && VRomVersionUtils.getMergedRomVersion(context) >= 14) {
                // 根据系统圆角等级选择圆角半径
                int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
                // Level 0 gives 4 dp, 2 gives 17 dp, 3 gives 24 dp, and any other level 12 dp.
                switch (systemFilletLevel) {
                    case 0:
                        cornerRadius[0] = VResUtils.dp2Px(4);
                        break;
                    case 2:
                        cornerRadius[0] = VResUtils.dp2Px(17);
                        break;
                    case 3:
                        cornerRadius[0] = VResUtils.dp2Px(24);
                        break;
                    default:
                        cornerRadius[0] = VResUtils.dp2Px(12);
                        break;
                }
            }

            parentView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {


                    // Recomputed on each outline request, so it follows the view's current size
                    // and gravity.
                    PointF anchorPoint = getAnchorPoint(view); // 获取锚点坐标
                    Path contentPath = new Path();
                    Path arrowPath = new Path();

                    switch (gravity) {
                        case Gravity.TOP:
                        case Gravity.LEFT | Gravity.TOP:
                        case Gravity.RIGHT | Gravity.TOP:
                            // 顶部矩形（排除箭头高度）
                            RectF top = new RectF(
                                    0, getArrowHeight(), // 避开箭头高度
                                    view.getWidth(), view.getHeight()
                            );
                            // The triangle's base sits 3 px inside the rectangle so the union
                            // joins the two shapes. For a 300x100 view with arrow height 20 and
                            // width 40 under TOP, the tip is (150, 0) and the base runs from (130,
                            // 23) to (170, 23).
                            contentPath.addRoundRect(top, cornerRadius[0], cornerRadius[0], Path.Direction.CW);

                            // 顶部箭头（三角形）
                            arrowPath.moveTo(anchorPoint.x - getArrowWidth() / 2.0f, getArrowHeight() + 3);
                            arrowPath.lineTo(anchorPoint.x, anchorPoint.y);
                            arrowPath.lineTo(anchorPoint.x + getArrowWidth() / 2.0f, getArrowHeight() + 3);
                            break;

                        case Gravity.BOTTOM:
                        case Gravity.RIGHT | Gravity.BOTTOM:
                        case Gravity.LEFT | Gravity.BOTTOM:
                            // 底部矩形（排除箭头高度）
                            RectF bottom = new RectF(
                                    0, 0,
                                    view.getWidth(), view.getHeight() - getArrowHeight()
                            );
                            // The tip is at the view's bottom edge, and the base is 3 px above the
                            // arrow strip, inside the rectangle.
                            contentPath.addRoundRect(bottom, cornerRadius[0], cornerRadius[0], Path.Direction.CW);

                            // 底部箭头（三角形）
                            arrowPath.moveTo(anchorPoint.x - getArrowWidth() / 2.0f, anchorPoint.y - getArrowHeight() - 3);
                            arrowPath.lineTo(anchorPoint.x, anchorPoint.y);
                            arrowPath.lineTo(anchorPoint.x + getArrowWidth() / 2.0f, anchorPoint.y - getArrowHeight() - 3);
                            break;

                        case Gravity.LEFT:
                            // 左侧矩形（排除箭头高度）
                            RectF left = new RectF(
                                    getArrowHeight(), 0, // 避开箭头高度
                                    view.getWidth(), view.getHeight()
                            );
                            contentPath.addRoundRect(left, cornerRadius[0], cornerRadius[0], Path.Direction.CW);

                            // 左侧箭头（三角形）
                            arrowPath.moveTo(getArrowHeight() + 3, anchorPoint.y - getArrowWidth() / 2.0f);
                            arrowPath.lineTo(anchorPoint.x, anchorPoint.y);
                            arrowPath.lineTo(getArrowHeight() + 3, anchorPoint.y + getArrowWidth() / 2.0f);
                            break;

                        case Gravity.RIGHT:
                            // 右侧矩形（排除箭头高度）
                            RectF right = new RectF(
                                    0, 0,
                                    view.getWidth() - getArrowHeight(), view.getHeight()
                            );
                            contentPath.addRoundRect(right, cornerRadius[0], cornerRadius[0], Path.Direction.CW);

                            // 右侧箭头（三角形）
                            arrowPath.moveTo(view.getWidth() - getArrowHeight() - 3, anchorPoint.y - getArrowWidth() / 2.0f);
                            arrowPath.lineTo(anchorPoint.x, anchorPoint.y);
                            arrowPath.lineTo(view.getWidth() - getArrowHeight() - 3, anchorPoint.y + getArrowWidth() / 2.0f);
                            break;
                        // An unlisted gravity leaves both paths empty, so the outline is an empty
                        // path.
                        default:
                    }
                    arrowPath.close();
                    // 合并两个路径（形成一个闭合路径）
                    contentPath.op(arrowPath, Path.Op.UNION);
                    outline.setPath(contentPath);
                }
            });
            // 应用裁剪
            parentView.setClipToOutline(true);
        }
    }

    /**
     * With animations off, the tip becomes fully visible at once. Otherwise the root scales from
     * 0.8 to 1 and fades from 0 to 1 over 300 ms, pivoting on the arrow tip so it seems to grow
     * out of the arrow; at value 0.5 the scale is 0.9 and alpha is 0.5. Nothing runs while
     * parentView is null.
     */
    private void animateIn() {
        if (isAnimatorDisabled()) {
            if (tipsLayout != null)
                tipsLayout.setVisibility(View.VISIBLE);
            if (parentView != null) parentView.setAlpha(1.0f);
        } else {
            if (parentView != null) {
                // Clears dismissing so a dismiss can start once this enter animation is under way.
                dismissing = false;
                PointF arrowTopPoint = tipsLayout.getArrowTopPoint();
                parentView.setPivotX(arrowTopPoint.x);
                parentView.setPivotY(arrowTopPoint.y);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

                // 设置动画时长（300ms）
                animator.setDuration(300);

                // 自定义曲线：使用 PathInterpolator 定义 (0.28, 0.85, 0.3, 1.0)
                animator.setInterpolator(new PathInterpolator(0.28f, 0.85f, 0.3f, 1.0f));

                // 持续一次
                animator.setRepeatCount(0);

                // 监听动画更新
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取动画进度（0 -> 1.0）
                        float value = (float) animation.getAnimatedValue();

                        // Scale 属性动画（0.8 -> 1.0）
                        parentView.setScaleX(0.8f + 0.2f * value);
                        parentView.setScaleY(0.8f + 0.2f * value);

                        // 透明度：从 0.0 到 1.0
                        parentView.setAlpha(value);

                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Also hides the root for clear tips, which were not hidden when the
                        // window attached.
                        tipsLayout.setVisibility(View.VISIBLE);
                        if (parentView != null) parentView.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Ending or cancelling the enter animation lets new shows through again.
                        showInProgress = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        showInProgress = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // 执行动画
                animator.start();
            }
        }
    }

    /**
     * Reverse of animateIn: over 300 ms the root shrinks from 1 to 0.8 and fades out around the
     * arrow tip, at value 0.25 scale 0.85 and alpha 0.25, then the window is really dismissed.
     */
    private void animateOut() {
        if (isAnimatorDisabled()) {
            // With animations disabled, no animation end runs, so both flags are reset here.
            super.dismiss();
            showInProgress = false;
            dismissing = false;
        } else {
            if (parentView != null) {
                PointF arrowTopPoint = tipsLayout.getArrowTopPoint();
                parentView.setPivotX(arrowTopPoint.x);
                parentView.setPivotY(arrowTopPoint.y);

                // 创建透明度和缩放动画
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);

                // 设置动画时长（300ms）
                animator.setDuration(300);

                // 自定义曲线：使用 PathInterpolator 定义 (0.25, 0.1, 0.25, 1.0)
                animator.setInterpolator(new android.view.animation.PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));

                // 持续一次
                animator.setRepeatCount(0);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取动画进度（1.0 -> 0）
                        float value = (float) animation.getAnimatedValue();

                        // Scale 属性动画（1.0 -> 0.8）
                        parentView.setScaleX(0.8f + 0.2f * value);
                        parentView.setScaleY(0.8f + 0.2f * value);

                        // 透明度：从 1.0 到 0.0
                        parentView.setAlpha(value);

                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Calls PopupWindow's own dismiss, because this class's dismiss would do
                        // nothing while dismissing is still true.
                        LorvoVioWindow.super.dismiss();
                        // animateIn makes the layout visible again at the next show.
                        tipsLayout.setVisibility(View.INVISIBLE);
                        dismissing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LorvoVioWindow.super.dismiss();
                        tipsLayout.setVisibility(View.INVISIBLE);
                        dismissing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // 执行动画
                showInProgress = false;
                animator.start();
            }
        }
    }

    /**
     * Runs the reflected query again on each call; only the method lookup is cached.
     */
    private boolean shouldUseFeatureStyle() {
        if (isSpaceSystemSupported()) {
            return true;
        } else {
            return false;
        }
    }

}
