package com.evmerel.launcher2.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.oblalin.view.OblaLinView;

import java.util.ArrayList;
import java.util.List;

import app.oblalin.SuggestPageView;
import app.suggest.util.OblaLinUtils;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import log2.Logger;

/**
 * The AppWidgetHostView of one widget. It is created by its LauncherAppWidgetHostView, which hands
 * it to the widget host when the framework asks for a view, so the framework fills it with the
 * widget's RemoteViews. Messages for the widget (folder, copilot, AI and drag events) are commands
 * with extras for the widget's own app; the channel that carries them belongs to the device's
 * framework, which is not part of this build, so they are logged here.
 */
public class LauncherAppWidgetView extends AppWidgetHostView {
    private static final String TAG = "Launcher.LauncherAppWidgetView";

    /**
     * Padding between a widget's cells and its content; the same value LauncherAppWidgetViewParent
     * measures with.
     */
    public static int widgetPadding = LauncherAppWidgetViewParent.widgetPadding;
    /**
     * Both fields copy the parent's value once, when this class loads. Later changes to
     * LauncherAppWidgetViewParent.widgetPadding don't reach them.
     */
    public static int sWidgetPadding = LauncherAppWidgetViewParent.widgetPadding;

    public static final int EVENT_COLOR_STYLE = 11;

    /**
     * The widget's own style: its DIY type, new style, fixed size and size type. The code names no
     * source for them, so every widget keeps the values of a plain widget.
     */
    public int widgetDiyType = 0;
    public boolean newStyle = false;
    public boolean fixedSize = false;
    public int sizeType = 0;

    public ItemInfo2 bindWidgetInfo;
    public boolean previewState;
    public Bitmap styleBitmap;
    public ValueAnimator styleAnimator;
    public final List<View> newAnimViews = new ArrayList<>();

    public LauncherAppWidgetView(Context context) {
        super(context);
    }

    public LauncherAppWidgetView(Context context, AttributeSet attrs) {
        super(context);
    }

    /**
     * The view made for the suggestion provider holds the suggestion card's OblaLinView, which the
     * launcher draws itself.
     */
    @Override
    public void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        super.setAppWidget(appWidgetId, info);
        // The null check keeps a second OblaLinView from being added when setAppWidget runs again
        // on the same view.
        if (OblaLinUtils.isOblaLinProvider(info) && getOblaLinView() == null) {
            addView(new OblaLinView(getContext()));
        }
    }

    public ItemInfo2 getBindWidgetInfo() {
        return bindWidgetInfo;
    }

    public void setBindWidgetInfo(ItemInfo2 info) {
        this.bindWidgetInfo = info;
    }

    public static int getDefaultWidgetPadding() {
        return LauncherAppWidgetViewParent.getDefaultWidgetPadding();
    }

    public int getWidgetDiyType() {
        return widgetDiyType;
    }

    public boolean isDiyWidget() {
        return getWidgetDiyType() != 0;
    }

    public boolean isNewStyle() {
        return newStyle;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public int getSizeType() {
        return sizeType;
    }

    /**
     * A widget whose provider is part of the system image.
     */
    public boolean isSystemWidget() {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        // An unbound view or one with no provider is never a system widget.
        if (info == null || info.provider == null) {
            return false;
        }
        try {
            int flags = getContext().getPackageManager()
                    .getApplicationInfo(info.provider.getPackageName(), 0).flags;
            return (flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A widget laid out at a size other than the span its provider asks for.
     */
    public boolean isSpecialLayout() {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        // This needs bound item info, a provider that resizes in both directions, and a fixed
        // size. Without all three it is false.
        return info != null && bindWidgetInfo != null
                && (info.resizeMode & AppWidgetProviderInfo.RESIZE_BOTH) != 0 && isFixedSize();
    }

    // ------------------------------------------------------------ contained views

    private <T> T findChildOfType(View view, Class<T> type) {
        // The root is skipped, so the search only returns a descendant. Children are searched
        // depth-first in child order, and the first match wins.
        if (type.isInstance(view) && view != this) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChildOfType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public OblaLinView getOblaLinView() {
        return findChildOfType(this, OblaLinView.class);
    }

    public SuggestPageView getIAIWidgetView() {
        return findChildOfType(this, SuggestPageView.class);
    }

    public SuggestPageView getAiWidgetView() {
        return getIAIWidgetView();
    }

    public List<View> getNewAnimViews() {
        return newAnimViews;
    }

    /**
     * The scale of the LauncherAppWidgetHostView this view sits in, or 1 outside one.
     */
    public float getLauncherAppWidgetHostViewScale() {
        View parent = this;
        // The walk ends at the first parent that is not a View, which is the view root. Only the
        // nearest LauncherAppWidgetHostView counts, and only its X scale is read.
        while (parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof LauncherAppWidgetHostView) {
                return parent.getScaleX();
            }
        }
        return 1.0f;
    }

    // ------------------------------------------------------------ messages to the widget

    /**
     * One command for the widget's app. The framework channel that delivers it is outside this
     * build: the command is logged with its extras.
     */
    public void handleMessage(int what, Bundle extras) {
        Logger.d(TAG, "handleMessage " + what + " to widget " + getAppWidgetId() + " extras " + extras);
    }

    public void sendCommand(int what, Bundle extras) {
        // Every sending method below goes to handleMessage unchanged. Only the what code tells
        // commands apart.
        handleMessage(what, extras);
    }

    public void sendMessage(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    public void dispatchAction(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    public void sendFolderEvent(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    public void callAiWidget(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    public void sendCopilotEvent(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    public void dispatchCopilotRequest(int what, Bundle extras) {
        handleMessage(what, extras);
    }

    /**
     * Passes the suggested colour style to the widget.
     */
    public void setColorStyle(String colorStyle) {
        Bundle bundle = new Bundle();
        bundle.putString("colorStyle", colorStyle);
        handleMessage(EVENT_COLOR_STYLE, bundle);
    }

    // ------------------------------------------------------------ drawing and style changes

    public boolean isPreviewState() {
        return previewState;
    }

    public void setPreviewState(boolean previewState) {
        this.previewState = previewState;
        invalidate();
    }

    public boolean hasBackground() {
        return getBackground() != null;
    }

    /**
     * The background colour when it is a plain colour, otherwise transparent.
     */
    public int getMaxColor() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    public boolean isMaxColorBackground() {
        // Only a fully opaque plain colour counts. An alpha of 254 or a non-colour drawable gives
        // false.
        return getBackground() instanceof ColorDrawable && Color.alpha(getMaxColor()) == 255;
    }

    /**
     * The content is redrawn from the RemoteViews when no style bitmap stands in for it.
     */
    public boolean needsRefresh() {
        // This is also true again once a style animation ends or prepareDraw runs.
        return styleBitmap == null;
    }

    /**
     * Drops a style bitmap left over from the last change before a new snapshot is drawn.
     */
    public void prepareDraw() {
        if (styleAnimator != null) {
            styleAnimator.cancel();
        }
        styleBitmap = null;
    }

    /**
     * Shows the bitmap in the host's animation view while the widget's content changes style.
     */
    public void applyBitmap(Bitmap bitmap, LauncherAppWidgetHostView hostView) {
        styleBitmap = bitmap;
        // With no host or no animation view, only the field is set.
        if (hostView != null && hostView.getAnimView() != null) {
            hostView.getAnimView().setImageBitmap(bitmap);
        }
        invalidate();
    }

    /**
     * Cross-fades from the old look, held by animView, to the widget's own content over duration.
     */
    public void setStyleAnim(Bitmap bitmap, boolean styleChanged, IconStyleInfo styleInfo, boolean newStyle,
            boolean titleShown, long duration, ImageView animView) {
        // Cancelling a running animator also runs its end listener. That listener restores full
        // alpha, hides the previous animView and clears styleBitmap and styleAnimator, all before
        // the new values below are set. On the early return the widget is left fully opaque.
        prepareDraw();
        if (animView == null || !styleChanged) {
            return;
        }
        styleBitmap = bitmap;
        animView.setImageBitmap(bitmap);
        animView.setVisibility(VISIBLE);
        animView.setAlpha(1f);
        // The content starts hidden under the old look and fades in as animView fades out. Their
        // alphas always add up to 1.
        setAlpha(0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // ValueAnimator rejects a negative duration, so it is clamped to zero. Zero makes the fade
        // finish at once.
        animator.setDuration(Math.max(0L, duration));
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            setAlpha(progress);
            animView.setAlpha(1f - progress);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener also runs on cancel, so the widget never stays
                // part-transparent, whatever the last update value was.
                setAlpha(1f);
                animView.setVisibility(GONE);
                animView.setImageBitmap(null);
                styleBitmap = null;
                styleAnimator = null;
            }
        });
        styleAnimator = animator;
        animator.start();
    }

    /**
     * Draws the widget's content, at its size or scaled down to a small preview.
     */
    public Bitmap createPreviewBitmap(boolean small) {
        int width = getWidth();
        int height = getHeight();
        // A view that is not laid out yet has no size. Callers get null and must handle it.
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = small ? 0.5f : 1.0f;
        // A bitmap can't have a zero side, so each side is at least 1. A 301x200 view drawn small
        // gives 150x100, and a 1x1 view gives 1x1, not 0x0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets draw work at full size while filling the half-size bitmap.
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }
}
