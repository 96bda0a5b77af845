package com.evmerel.launcher2.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.util.graphics.ProgressImageView;
import com.vivo.common.widget.BBKAnimWidgetBase;

import java.util.ArrayList;
import java.util.List;

import app.oblalin.SuggestPageView;
import app.suggest.util.OblaLinUtils;
import app.widget.AppWidgetPressAnimHelper;
import app.workspace.AppWidgetPresenter;
import log2.Logger;

/**
 * The view a widget has on the home screen: the widget's own LauncherAppWidgetView inside a
 * LauncherAppWidgetViewParent, a title under it, a progress image shown while the widget's app is
 * installing, a loading image, an image used for style-change animations and a check box for multi
 * pick. The widget host asks for appWidgetHostView when it creates the view for a widget id, so the
 * framework fills that view with the widget's content. Its presenter, an AppWidgetPresenter, does the
 * drag and state work.
 */
public class LauncherAppWidgetHostView extends FrameLayout {
    private static final String TAG = "Launcher.LauncherAppWidgetHostView";

    private static final long TITLE_ANIM_DURATION = 250L;

    /**
     * Event sent to the widget when the icon style (size, radius) changes.
     */
    public static final int WIDGET_EVENT_ICON_STYLE = 10;

    /**
     * The widget's own view. The other names are the ones callers read the same view under.
     */
    public final LauncherAppWidgetView appWidgetHostView;
    public final LauncherAppWidgetView mAppWidgetHostView;
    public final LauncherAppWidgetView mAppWidgetView;
    public final LauncherAppWidgetView appWidgetView;
    public final LauncherAppWidgetView widgetView;

    public final LauncherAppWidgetViewParent parentView;
    public final TextView titleView;
    public final ProgressImageView imageView;
    public final ImageView loadingImageView;
    public final ImageView animView;
    public final CheckBox checkBox;
    public final AppWidgetPresenter widgetPresenter;
    public final AppWidgetPressAnimHelper pressAnimHelper;

    public LauncherAppWidgetInfo bindWidgetInfo;
    public int titleBgStyle;
    public boolean editState;
    public boolean pickedMode;
    public boolean pickedMark;
    public boolean dragState;
    public boolean inFolder;
    public boolean inCurrentPage;
    public boolean exploreTitleShow;
    public boolean animateOnLayout;
    public boolean loadingAndDrawing;
    public boolean hostVisible = true;
    public boolean active;
    public boolean pressAnimDisabled;
    public int widgetMode;
    public int suggestState;
    public int titleColor = -1;
    public float initScale = 1.0f;
    public Animator cellAnimator;
    public Animator titleAnimator;
    public final Paint snapshotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LauncherAppWidgetHostView(Context context) {
        this(context, null);
    }

    public LauncherAppWidgetHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherAppWidgetHostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LauncherAppWidgetView content = new LauncherAppWidgetView(context);
        appWidgetHostView = content;
        mAppWidgetHostView = content;
        mAppWidgetView = content;
        appWidgetView = content;
        widgetView = content;

        parentView = new LauncherAppWidgetViewParent(context, null);
        parentView.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(parentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageView = new ProgressImageView(context, null);
        imageView.setVisibility(GONE);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingImageView = new ImageView(context);
        loadingImageView.setVisibility(GONE);
        addView(loadingImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        animView = new ImageView(context);
        animView.setVisibility(GONE);
        addView(animView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);
        addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setVisibility(GONE);
        addView(checkBox, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        widgetPresenter = new AppWidgetPresenter(this, context);
        pressAnimHelper = new AppWidgetPressAnimHelper(this);
    }

    /**
     * Sets the child views up again; used when a host view is inflated for the overflow area.
     */
    public void initHostView() {
        prepareLayout();
        setTitleAlpha(false);
        animView.setVisibility(GONE);
        loadingImageView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    // ------------------------------------------------------------ views and presenter

    public AppWidgetPresenter getPresenter() {
        return widgetPresenter;
    }

    public LauncherAppWidgetView getLauncherAppWidgetView() {
        return appWidgetHostView;
    }

    public View getContentView() {
        return parentView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressImageView getImageView() {
        return imageView;
    }

    public ImageView getLoadingImageView() {
        return loadingImageView;
    }

    public ImageView getAnimView() {
        return animView;
    }

    public AppWidgetPressAnimHelper getPressAnimHelper() {
        return pressAnimHelper;
    }

    /**
     * Set while the widget's app is out of time: the widget is drawn darkened, as out-of-time app
     * icons are (each colour channel at 45%). darkTag names the package or widget that caused it.
     */
    public boolean darkStatus = false;
    public String darkTag;

    public void setDarkStatus(boolean dark, String tag) {
        darkStatus = dark;
        darkTag = tag;
        if (dark) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setScale(0.45F, 0.45F, 0.45F, 1.0F);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        } else {
            setLayerType(LAYER_TYPE_NONE, null);
        }
        invalidate();
    }

    /**
     * The widget item this view shows, kept as the view's tag.
     */
    public LauncherAppWidgetInfo getInfo() {
        Object tag = getTag();
        if (tag instanceof LauncherAppWidgetInfo) {
            return (LauncherAppWidgetInfo) tag;
        }
        return bindWidgetInfo;
    }

    public void setBindWidgetInfo(LauncherAppWidgetInfo info) {
        bindWidgetInfo = info;
        parentView.setBindWidgetInfo(info);
        appWidgetHostView.setBindWidgetInfo(info);
    }

    public void updateItemInfo(LauncherAppWidgetInfo info) {
        setTag(info);
        setBindWidgetInfo(info);
        refreshTitle();
    }

    public void updateInfo(ItemInfo2 info) {
        if (info instanceof LauncherAppWidgetInfo) {
            updateItemInfo((LauncherAppWidgetInfo) info);
        }
    }

    public void bindItemInfo(ItemInfo2 info) {
        updateInfo(info);
        refreshDisplay();
    }

    public AppWidgetProviderInfo getProviderInfo() {
        AppWidgetProviderInfo info = appWidgetHostView.getAppWidgetInfo();
        if (info == null && getInfo() != null) {
            info = getInfo().getProviderInfo();
        }
        return info;
    }

    public String getProviderName() {
        AppWidgetProviderInfo info = getProviderInfo();
        return info == null || info.provider == null ? null : info.provider.flattenToShortString();
    }

    public int getWidgetType() {
        return appWidgetHostView.getWidgetDiyType();
    }

    // ------------------------------------------------------------ kinds of widget

    public boolean isOblaLin() {
        return OblaLinUtils.isOblaLinProvider(getProviderInfo());
    }

    public boolean isCopilotWidget() {
        return OblaLinUtils.isCopilotProvider(getProviderInfo());
    }

    public boolean isSuggestionWidget() {
        return OblaLinUtils.isSuggestOrCopilot(getProviderInfo());
    }

    public boolean isAiWidget() {
        return appWidgetHostView.getIAIWidgetView() != null;
    }

    public boolean isSmartWidget() {
        return isAiWidget() || isSuggestionWidget();
    }

    public boolean isRecommendWidget() {
        return isOblaLin();
    }

    /**
     * Widgets whose content the launcher draws itself rather than from RemoteViews.
     */
    public boolean isCustomWidget() {
        return appWidgetHostView.getOblaLinView() != null || isAiWidget();
    }

    public boolean isCardWidget() {
        return appWidgetHostView.isDiyWidget();
    }

    /**
     * The widget's app is gone: no provider answers for this view.
     */
    public boolean isPluginMissing() {
        return getProviderInfo() == null;
    }

    public SparseArray<ItemInfo2> getAiWidgetIconList() {
        SparseArray<ItemInfo2> items = new SparseArray<>();
        OblaLinView oblaLinView = appWidgetHostView.getOblaLinView();
        if (oblaLinView == null) {
            return items;
        }
        int index = 0;
        for (View child : collectChildren(oblaLinView, View.class)) {
            if (child.getTag() instanceof ItemInfo2) {
                items.put(index++, (ItemInfo2) child.getTag());
            }
        }
        return items;
    }

    public List<View> getIVivoWidgetBase() {
        List<View> views = new ArrayList<>();
        for (BBKAnimWidgetBase base : getAnimWidgetBases()) {
            views.add((View) base);
        }
        return views;
    }

    public List<BBKAnimWidgetBase> getAnimWidgetBases() {
        return collectChildren(appWidgetHostView, BBKAnimWidgetBase.class);
    }

    private <T> List<T> collectChildren(View root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (type.isInstance(child)) {
                    result.add(type.cast(child));
                }
                result.addAll(collectChildren(child, type));
            }
        }
        return result;
    }

    // ------------------------------------------------------------ title

    public String getTitle() {
        CharSequence text = titleView.getText();
        return text == null ? "" : text.toString();
    }

    public void setTitle(CharSequence title, boolean hidden) {
        setTitleText(title == null ? null : title.toString(), hidden);
    }

    public void setTitleText(String title, boolean hidden) {
        if (title != null) {
            titleView.setText(title);
        }
        if (hidden) {
            titleView.setVisibility(GONE);
        }
    }

    public void updateTitle(CharSequence title, boolean hidden) {
        setTitle(title, hidden);
    }

    /**
     * Shows the title when select is true and the widget's info lets it show one.
     */
    public void setTitleAlpha(boolean select) {
        titleView.setVisibility(select ? VISIBLE : GONE);
        titleView.setAlpha(select ? 1.0f : 0.0f);
    }

    public void refreshTitle() {
        LauncherAppWidgetInfo info = getInfo();
        if (info != null && info.getTitle() != null) {
            titleView.setText(info.getTitle());
        }
        updateTitleColor(titleColor);
    }

    public void refreshTitleView() {
        refreshTitle();
        titleView.requestLayout();
    }

    public int getTitleBgStyle() {
        return titleBgStyle;
    }

    public void setTitleBgStyle(int style) {
        titleBgStyle = style;
    }

    /**
     * Colours the title; -1 picks white on dark backgrounds (style 0) and black on light ones.
     */
    public void updateTitleColor(int color) {
        titleColor = color;
        int resolved = color != -1 ? color : (titleBgStyle == 1 ? 0xFF000000 : 0xFFFFFFFF);
        titleView.setTextColor(resolved);
    }

    public void setTitleShadowLayer(float radius, float dx, float dy, int color) {
        titleView.setShadowLayer(radius, dx, dy, color);
    }

    public void setExploreTitleShow(boolean show) {
        exploreTitleShow = show;
    }

    public boolean isShowExploreTitle() {
        return exploreTitleShow;
    }

    public void showExploreTitle(boolean animate) {
        exploreTitleShow = true;
        animateTitle(1f, animate);
    }

    public void hideExploreTitle(boolean animate) {
        exploreTitleShow = false;
        animateTitle(0f, animate);
    }

    private void animateTitle(float alpha, boolean animate) {
        if (titleAnimator != null) {
            titleAnimator.cancel();
        }
        titleView.setVisibility(VISIBLE);
        if (!animate) {
            titleView.setAlpha(alpha);
            titleView.setVisibility(alpha > 0f ? VISIBLE : GONE);
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleView, ALPHA, titleView.getAlpha(), alpha);
        animator.setDuration(TITLE_ANIM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (titleView.getAlpha() == 0f) {
                    titleView.setVisibility(GONE);
                }
                titleAnimator = null;
            }
        });
        titleAnimator = animator;
        animator.start();
    }

    // ------------------------------------------------------------ layout and content

    /**
     * Gives the widget its padding and the parent its info before the first layout.
     */
    public void prepareLayout() {
        int padding = LauncherAppWidgetViewParent.getDefaultWidgetPadding();
        parentView.setPadding(padding, padding, padding, padding);
        if (bindWidgetInfo != null) {
            parentView.setBindWidgetInfo(bindWidgetInfo);
        }
    }

    public void refreshLayout() {
        prepareLayout();
        requestLayout();
    }

    public void refreshDisplay() {
        refreshTitle();
        refreshContent();
    }

    public void refreshContent() {
        appWidgetHostView.invalidate();
        parentView.requestLayout();
    }

    public void refreshContentView() {
        refreshContent();
    }

    public void refreshWidgetState() {
        setEditState(editState);
        refreshDisplay();
    }

    public void setWidgetContentVisibility(boolean visible) {
        parentView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean getContentVisibility() {
        return parentView.getVisibility() == VISIBLE;
    }

    public void setLoadingAndDrawing(boolean loadingAndDrawing) {
        this.loadingAndDrawing = loadingAndDrawing;
        loadingImageView.setVisibility(loadingAndDrawing ? VISIBLE : GONE);
    }

    public void setHostVisible(boolean visible) {
        hostVisible = visible;
        appWidgetHostView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Brings the host view into its first state: shown, at full size, with the given mode.
     */
    public void updateState(boolean shown, int mode, int page) {
        setHostVisible(shown);
        widgetMode = mode;
        if (page >= 0) {
            inCurrentPage = getWidgetPageIndex() == page;
        }
    }

    public void updateLayoutState(boolean enable, int row, int col, boolean portrait) {
        setEnabled(enable);
        requestLayout();
    }

    public void updateForHandMode() {
        refreshLayout();
    }

    public void refreshSuggestState(int state) {
        suggestState = state;
        SuggestPageView view = appWidgetHostView.getIAIWidgetView();
        if (view != null) {
            view.setActive(state != 0);
        }
    }

    public void setWidgetMode(int mode, boolean animate) {
        widgetMode = mode;
        setEditState(mode != 0);
    }

    public void resetWidgetState() {
        widgetMode = 0;
        editState = false;
        setCheckBoxVisible(false);
        setScaleX(initScale);
        setScaleY(initScale);
    }

    // ------------------------------------------------------------ lifecycle

    public boolean isActive() {
        Launcher launcher = Launcher.getInstance();
        return launcher != null && launcher.hasWindowFocus();
    }

    public void onResume() {
        active = true;
        appWidgetHostView.handleMessage(1, null);
    }

    public void onPause() {
        active = false;
        appWidgetHostView.handleMessage(2, null);
    }

    // ------------------------------------------------------------ edit, pick and drag states

    public void setEditState(boolean edit) {
        editState = edit;
        setCheckBoxVisible(edit && pickedMode);
    }

    public void enterEditMode(boolean current) {
        inCurrentPage = current;
        setEditState(true);
    }

    public void enterMenuMode() {
        enterEditMode(inCurrentPage);
    }

    public void setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setPickedMode(boolean picked) {
        pickedMode = picked;
        setCheckBoxVisible(picked);
    }

    public void setPickedMark(boolean mark) {
        pickedMark = mark;
        setChecked(mark);
    }

    public void updatePickedState(boolean picked) {
        setPickedMark(picked);
        setAlpha(picked ? 0.6f : 1.0f);
    }

    public void cancelPickState(boolean animate) {
        pickedMark = false;
        checkBox.setChecked(false);
        restorePickStyle(animate);
    }

    public void restorePickStyle(boolean animate) {
        if (animate) {
            animate().alpha(1.0f).setDuration(TITLE_ANIM_DURATION).start();
        } else {
            setAlpha(1.0f);
        }
    }

    public void setDragState(boolean dragging) {
        dragState = dragging;
        setVisibility(dragging ? INVISIBLE : VISIBLE);
    }

    public void prepareForDrag() {
        clearPressedState();
        setCheckBoxVisible(false);
    }

    public void clearPressedState() {
        setPressed(false);
        pressAnimHelper.onPressCancel();
    }

    public void setInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public void setInCurrentPage(boolean current) {
        inCurrentPage = current;
    }

    public void setAnimateOnLayout(boolean animate) {
        animateOnLayout = animate;
    }

    public boolean isPressAnimDisabled() {
        return pressAnimDisabled || editState;
    }

    public void setInitScale(float scale) {
        initScale = scale;
    }

    public float getInitScale() {
        return initScale;
    }

    public void cancelScaleAnimation() {
        animate().cancel();
    }

    public void resetScale(boolean animate, long duration) {
        cancelScaleAnimation();
        if (animate) {
            animate().scaleX(initScale).scaleY(initScale).setDuration(duration).start();
        } else {
            setScaleX(initScale);
            setScaleY(initScale);
        }
    }

    public boolean isCellAnimRunning() {
        return cellAnimator != null && cellAnimator.isRunning();
    }

    public void resetCellAnim(boolean end) {
        if (cellAnimator != null) {
            if (end) {
                cellAnimator.end();
            } else {
                cellAnimator.cancel();
            }
            cellAnimator = null;
        }
    }

    public void startAlphaShowAnimation() {
        setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f);
        animator.setDuration(TITLE_ANIM_DURATION);
        cellAnimator = animator;
        animator.start();
    }

    public void updateAfterShow() {
        setAlpha(1f);
        refreshDisplay();
    }

    /**
     * Takes the widget off the home screen through its page.
     */
    public void removeFromDesktop(boolean animate) {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof CellLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((CellLayout) parent).removeItemView(this, null, animate, true);
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Resets the view before it is reused for another widget.
     */
    public void prepareForReuse() {
        resetWidgetState();
        setTag(null);
        bindWidgetInfo = null;
        titleView.setText(null);
        setVisibility(VISIBLE);
        setAlpha(1f);
    }

    /**
     * The index of the home-screen page this widget sits on, or -1.
     */
    public int getWidgetPageIndex() {
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof Workspace)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof Workspace) {
            return ((Workspace) parent).indexOfChild(child);
        }
        return -1;
    }

    /**
     * Tells the widget that a folder around it opened or closed.
     */
    public void notifyFolderStateChanged(boolean open, int what, int page) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("folderOpen", open);
        bundle.putInt("widgetPage", page >= 0 ? page : getWidgetPageIndex());
        appWidgetHostView.sendFolderEvent(what, bundle);
    }

    public void applyIconStyle(IconStyleInfo info) {
        Bitmap bitmap = getSnapshotBitmap(false, true);
        appWidgetHostView.prepareDraw();
        appWidgetHostView.applyBitmap(bitmap, this);
        refreshDisplay();
    }

    /**
     * Tells the widget the icon size now used on the home screen, so it can match its own icons.
     */
    public void applyWidgetStyle(int iconSize, LauncherAppWidgetInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt("iconSize", iconSize);
        appWidgetHostView.sendCommand(WIDGET_EVENT_ICON_STYLE, bundle);
        if (info != null) {
            updateItemInfo(info);
        }
    }

    /**
     * Tells the widget the icon corner radius now used on the home screen.
     */
    public void updateIconRadius(int radius, LauncherAppWidgetInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt("iconRadius", radius);
        appWidgetHostView.sendCommand(WIDGET_EVENT_ICON_STYLE, bundle);
        parentView.invalidate();
    }

    // ------------------------------------------------------------ bitmaps

    /**
     * Draws this view into a bitmap; withTitle false leaves the title out.
     */
    public Bitmap getSnapshotBitmap(boolean withTitle, boolean contentOnly) {
        View source = contentOnly ? parentView : this;
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int titleVisibility = titleView.getVisibility();
        if (!withTitle) {
            titleView.setVisibility(INVISIBLE);
        }
        source.draw(canvas);
        titleView.setVisibility(titleVisibility);
        return bitmap;
    }

    public Bitmap getFallbackSnapshot(boolean withTitle, boolean contentOnly) {
        Bitmap bitmap = getSnapshotBitmap(withTitle, contentOnly);
        if (bitmap == null && bindWidgetInfo != null) {
            bitmap = bindWidgetInfo.getPreviewBitmap();
        }
        return bitmap;
    }

    public Bitmap getAnimSnapshot(boolean withTitle) {
        return getSnapshotBitmap(withTitle, true);
    }

    public Bitmap getWidgetBitmap(boolean withTitle) {
        return getSnapshotBitmap(withTitle, true);
    }

    public Bitmap createDragOutline(boolean withTitle) {
        return getSnapshotBitmap(withTitle, false);
    }

    public void updateSnapshot() {
        Bitmap bitmap = getSnapshotBitmap(false, true);
        if (bitmap != null) {
            animView.setImageBitmap(bitmap);
        }
    }

    /**
     * The content drawn into a bitmap with its corners rounded by radius. Layout type 4 (bubblet)
     * shows widgets at 0.8 of their width, so the preview is scaled the same way; with animations
     * disabled the bitmap is drawn without filtering.
     */
    public Bitmap createPreviewBitmap(boolean withTitle, int radius, int layoutType, boolean animDisabled) {
        Bitmap snapshot = getSnapshotBitmap(withTitle, true);
        if (snapshot == null) {
            return null;
        }
        float scale = layoutType == 4 ? 0.8f : 1.0f;
        int width = Math.max(1, Math.round(snapshot.getWidth() * scale));
        int height = Math.max(1, Math.round(snapshot.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.scale(scale, scale);
        Paint paint = animDisabled ? new Paint(Paint.ANTI_ALIAS_FLAG) : snapshotPaint;
        canvas.drawBitmap(snapshot, 0, 0, paint);
        return result;
    }

    /**
     * Draws this view scaled, for page thumbnails.
     */
    public void drawScaled(Canvas canvas, float scale) {
        int save = canvas.save();
        canvas.scale(scale, scale);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
