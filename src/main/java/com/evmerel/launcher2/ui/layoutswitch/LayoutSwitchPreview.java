/*
 * A paged strip of layout-size previews used to pick the home-screen grid. A tap reaches onClick,
 * which splits the chosen "rowXcol" entry of LayoutSwitchPresenter.layoutSizes and checks it with
 * LayoutSwitchController. It then resizes every workspace CellLayout, applies and commits the
 * layout, and calls updateCurrentLayout to mark the item and refresh its accessibility text.
 * LayoutChangedHelper then runs on a background executor. When the child count is one more than
 * layoutSizes.length, index 0 is an extra backup item and the other indexes shift by one.
 * onFinishInflate builds the edge shadows, onMeasure sizes them and dispatchDraw fades them with
 * the scroll position.
 */
package com.evmerel.launcher2.ui.layoutswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.accessibility.TalkBackManager;
import com.evmerel.launcher2.changed.layout.LayoutChangedHelper;
import com.evmerel.launcher2.data.info.BaseItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.PagedItemsView;
import com.evmerel.launcher2.ui.Workspace;
import app.workspace.LayoutSwitchPresenter;
import com.evmerel.launcher2.ui.contract.PagePresenterContract;
import com.evmerel.launcher2.util.CommonUtils;
import log2.Logger;
import com.evmerel.launcher2.util.async.AsyncExecutor;

/**
 * Phone布局设置界面的layout选择的view
 *
 */
public class LayoutSwitchPreview extends PagedItemsView implements View.OnClickListener,
        PagePresenterContract.View {

    /**
     * Edge strips scrollZoneWidth wide and the full height, filled in by onMeasure once the view
     * has a positive size.
     */
    private Rect leftScrollZone = new Rect();
    private Rect rightScrollZone = new Rect();
    private int scrollZoneWidth;
    /**
     * The "rowXcol" text of the layout in use, compared with each item's description. onClick sets
     * it, and updateCurrentLayout derives it from the grid size when it is still empty.
     */
    private String currentLayoutDes;
    /**
     * Layout index of the last tapped item, or -1 before any tap. It is set before the
     * availability checks, so a rejected choice is still recorded. setPreviewsEnable keeps this
     * item enabled.
     */
    private int checkedIndex = -1;
    /**
     * A second tap on the same view is dropped. The view is stored before any check, so after a
     * rejected tap that item stays ignored until another item is tapped.
     */
    private View lastClickedView = null;
    /** Shadows drawn at the left and right edges while more pages lie that way. */
    private GradientDrawable leftEdgeShadow;
    private GradientDrawable rightEdgeShadow;
    /** Scroll distance over which an edge shadow fades in, and the shadow width. */
    private int edgeShadowWidth;


    public LayoutSwitchPreview(Context context) {
        this(context, null);
    }

    public LayoutSwitchPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutSwitchPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the layout description and the checked or unchecked word into the item speech format.
     * The result becomes each item's content description, so TalkBack reads its state.
     */
    public String buildSpeechDescription(String layoutDes, boolean checked) {
        String speech = null;
        if (checked) {
            speech = String.format(getResources().getString(R.string.speech_layout_switch_preview_item), layoutDes,
                    getResources().getString(R.string.speech_checked_shortcut));
        } else {
            speech = String.format(getResources().getString(R.string.speech_layout_switch_preview_item), layoutDes,
                    getResources().getString(R.string.speech_unchecked_shortcut));
        }
        return speech;

    }

    /**
     * With force, the child at position curChooseScreen becomes current and is announced, and
     * every other child is cleared; the method then returns without scrolling. Without force,
     * items whose description equals currentLayoutDes and are not backups are marked, and the
     * strip returns to page 0, animated only when scroll is set.
     */
    protected void updateCurrentLayout(boolean scroll, boolean force, int curChooseScreen) {
        if (Logger.DEBUG) {
            Logger.debug("Launcher.LayoutSwitchPreview", "notifyCurrentScreenChange");
        }
        int count = getChildCount();
        if (force) {
            for (int i = 0; i < count; i++) {
                LayoutSwitchPreviewItem item = (LayoutSwitchPreviewItem) getChildAt(i);
                if (i == curChooseScreen) {
                    item.setCurrently(true);

                    String speech = item.getLayoutDes();
                    // The announcement joins the description and the checked word directly, unlike
                    // the formatted content description.
                    speech = speech + getResources().getString(R.string.speech_checked_shortcut);

                    TalkBackManager.getInstance().sendAnnouncement(speech);
                } else {
                    item.setCurrently(false);
                }
                CharSequence des = buildSpeechDescription(item.getLayoutDes(), item.getCurrently());
                item.setContentDescription(des);
            }
            return;
        }
        // Only used when no choice has been recorded yet. For example, a grid size of {4, 6} gives
        // "4X6".
        if (currentLayoutDes == null || TextUtils.isEmpty(currentLayoutDes)) {
            int[] screensize = CommonUtils.getCurrentGridSize(LauncherApplication.getInstance());
            currentLayoutDes = screensize[0] + "X" + screensize[1];
        }
        for (int i = 0; i < count; i++) {
            LayoutSwitchPreviewItem item = (LayoutSwitchPreviewItem) getChildAt(i);
            String str = item.getLayoutDes();
            // Items with no description keep their previous state and content description.
            if (str == null || TextUtils.isEmpty(str)) {
                continue;
            }
            if (str.equals(currentLayoutDes) && !item.isBackup()) {
                item.setCurrently(true);
            } else {
                item.setCurrently(false);
            }
            CharSequence des = buildSpeechDescription(item.getLayoutDes(), item.getCurrently());
            item.setContentDescription(des);
        }
        // Moving only when the next page is not already 0 avoids restarting a scroll.
        if (getNextPage() != 0) {
            if (scroll) {
                scrollToPage(0);
            } else {
                setCurrentPage(0);
            }
        }

    }

    /**
     * This view has no presenter: the getter always returns null and the setter discards its
     * argument.
     */
    @Override
    public PagePresenterContract.Presenter getPresenter() {
        return null;
    }

    @Override
    public void setPresenter(PagePresenterContract.Presenter presenter) {
        // Do Nothing
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFadeInAdjacentScreens(false);
        setFirstPageLayoutCenter(true);
        // The scroll zones and the edge shadows share the scroll_zone width, so shadows fade in
        // over exactly one zone width.
        scrollZoneWidth = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
        edgeShadowWidth = scrollZoneWidth;
        // Dark at the edge, fading to clear towards the middle.
        leftEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x33000000, 0x00000000});
        rightEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, 0x00000000});
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The zones are set only while one of them is still empty, so a later measure at a
        // different size keeps the first values.
        if (leftScrollZone.width() <= 0 || leftScrollZone.height() <= 0 || rightScrollZone.width() <= 0
                || rightScrollZone.height() <= 0) { // has not been set
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            leftScrollZone.set(0, 0, scrollZoneWidth, height);
            rightScrollZone.set(width - scrollZoneWidth, 0, width, height);
            // The shadows run the full height and are one shadow width wide.
            if (leftEdgeShadow != null && rightEdgeShadow != null) {
                // setSize fixes the intrinsic width and height that dispatchDraw reads when it
                // places the shadows.
                leftEdgeShadow.setSize(edgeShadowWidth, height);
                rightEdgeShadow.setSize(edgeShadowWidth, height);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int pageCount = getChildCount();
        Drawable mLeftEdgeShadow = leftEdgeShadow;
        Drawable mRightEdgeShadow = rightEdgeShadow;
        if (pageCount > 0) {
            // A -1 at either end of visibleRange skips child drawing, but the shadows below are
            // still drawn.
            computeVisibleRange(visibleRange);
            int leftScreen = visibleRange[0];
            int rightScreen = visibleRange[1];
            if (leftScreen != -1 && rightScreen != -1) {
                final long drawingTime = getDrawingTime();
                canvas.save();
                // 绘制裁剪的范围
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                    getScrollY() + getBottom() - getTop());
                for (int i = 0; i < pageCount; ++i) {
                    final View v = getChildAt(i);
                    // Visibility is rewritten on every draw: pages outside the range become
                    // INVISIBLE. forceDrawAll draws every page once and is then reset.
                    if (forceDrawAll || (leftScreen <= i && i <= rightScreen && isChildVisible(v))) {
                        v.setVisibility(VISIBLE);
                        drawChild(canvas, v, drawingTime);
                    } else {
                        v.setVisibility(INVISIBLE);
                    }
                }
                forceDrawAll = false;
                canvas.restore();
            }

            // 布局的左右两边都有阴影
            if (getPageCount() > 1) {
                View v = getChildAt(0);
                int vLeft = getScrollX();
                int vEdgeShadowWidth = edgeShadowWidth;
                int alpha;
                if (mLeftEdgeShadow != null && vLeft > 0) {
                    // Example: with a shadow width of 40 and scrollX 10, alpha is 10*255/40 = 63;
                    // from 40 on it is 255. At scrollX 0 no left shadow is drawn.
                    alpha = vLeft >= vEdgeShadowWidth ? 255 : (vLeft * 255) / vEdgeShadowWidth;
                    int top = v.getTop() + (v.getMeasuredHeight() / 2) - (mLeftEdgeShadow.getIntrinsicHeight() / 2);
                    mLeftEdgeShadow.setBounds(vLeft, top, vLeft + mLeftEdgeShadow.getIntrinsicWidth(), top
                            + mLeftEdgeShadow.getIntrinsicHeight());
                    mLeftEdgeShadow.setAlpha(alpha);
                    mLeftEdgeShadow.draw(canvas);
                }

                if (mRightEdgeShadow != null && vLeft < maxScrollOffset) {
                    // The right shadow fades out the same way as the scroll nears maxScrollOffset.
                    alpha = maxScrollOffset - vLeft < vEdgeShadowWidth ? ((maxScrollOffset - vLeft) * 255) / vEdgeShadowWidth
                            : 255;
                    int left = getMeasuredWidth() - mRightEdgeShadow.getIntrinsicWidth();
                    int top = v.getTop() + (v.getMeasuredHeight() / 2) - (mRightEdgeShadow.getIntrinsicHeight() / 2);
                    mRightEdgeShadow.setBounds(left + vLeft, top, getMeasuredWidth() + vLeft, top
                            + mRightEdgeShadow.getIntrinsicHeight());
                    mRightEdgeShadow.setAlpha(alpha);
                    mRightEdgeShadow.draw(canvas);
                }
            }
        } else {
            // With no pages, the default drawing is used.
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        Launcher la = Launcher.getLauncher();
        // Taps are ignored while the launcher or workspace is missing or a page is still moving.
        if (la == null || (la.getWorkspace() == null) || (la.getWorkspace().isPageMoving())) {
            return;
        }

        if (lastClickedView == v) {
            Logger.error("Launcher.LayoutSwitchPreview", "choose last layout type, return.");
            return;
        }
        lastClickedView = v;

        if (v instanceof LayoutSwitchPreviewItem) {
            LayoutSwitchController preController = LayoutSwitchController.getInstance();
            String text = la.getResources().getString(R.string.layout_switch_disable_des);
            LayoutSwitchPreviewItem item = (LayoutSwitchPreviewItem) v;
            // Each item's tag must be a PreviewTag, since the cast here and in setPreviewsEnable
            // assumes it.
            PreviewTag info = (PreviewTag) item.getTag();
            int layoutIndex = info.getLayoutIndex();
            checkedIndex = layoutIndex;
            // In backup mode, when the extra item exists, index 0 does nothing and index i uses
            // layoutSizes[i-1]; otherwise row and col stay 0. The click is reported before the
            // availability check, and backup mode ends only when the choice is accepted.
            if (preController.isBackupMode()) {
                int row = 0;
                int col = 0;
                if (getChildCount() == LayoutSwitchPresenter.layoutSizes.length + 1) {
                    if (layoutIndex == 0) {
                        return;
                    }
                    String[] title = LayoutSwitchPresenter.layoutSizes[layoutIndex - 1].split("X");
                    row = Integer.valueOf(title[0]);
                    col = Integer.valueOf(title[1]);
                }
                VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                        "005|001|01|097", row, col, false);
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                        "005|001|01|097", row, col, false);
                if (!preController.isLayoutAvailable(row, col)) {
                    Toast.makeText(la, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getChildCount() == LayoutSwitchPresenter.layoutSizes.length + 1) {
                    currentLayoutDes = LayoutSwitchPresenter.layoutSizes[layoutIndex - 1];
                }
                preController.setBackupMode(false);
                Workspace workspace = la.getWorkspace();
                // In this branch the pages get the current grid size, not the chosen row and col,
                // before applyLayout and onGridSizeChanged receive the new values.
                int[] screenSize = CommonUtils.getCurrentGridSize(la);
                int childCount = workspace.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                    cellLayout.setGridSize(screenSize[0], screenSize[1]);
                }
                preController.applyLayout(row, col, item.isBackup());
                la.getWorkspace().getPresenter().onGridSizeChanged(row, col);
                preController.commitLayout();

                updateCurrentLayout(false, true, layoutIndex);
                return;
            }
            int row = 0;
            int col = 0;
            // When the child count equals layoutSizes.length, the index maps straight to
            // layoutSizes. With one extra child, index 0 is the backup item.
            if (getChildCount() == LayoutSwitchPresenter.layoutSizes.length) {
                String[] title = LayoutSwitchPresenter.layoutSizes[layoutIndex].split("X");
                row = Integer.valueOf(title[0]);
                col = Integer.valueOf(title[1]);
                if (!preController.isLayoutAvailable(row, col)) {
                    VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                            "005|001|01|097", row, col, false);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                            "005|001|01|097", row, col, false);
                    Toast.makeText(la, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                currentLayoutDes = LayoutSwitchPresenter.layoutSizes[layoutIndex];
            } else if (getChildCount() == LayoutSwitchPresenter.layoutSizes.length + 1) {
                if (layoutIndex == 0) {
                    // Restoring the backup needs a stored backup. It applies the default grid size
                    // and updates the environment, but does not resize the pages or commit. It is
                    // reported with 0, 0 and true.
                    if (!preController.hasBackupLayout()) {
                        Toast.makeText(la, text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int[] screenSize = CommonUtils.getDefaultGridSize(la);
                    LayoutSwitchController.getInstance().applyLayout(screenSize[0], screenSize[1], item.isBackup());
                    LauncherEnvironmentManager.getInstance().updateGridSize(screenSize[0], screenSize[1]);
                    preController.setBackupRestored(true);
                    updateCurrentLayout(false, true, layoutIndex);
                    VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                            "005|001|01|097", 0, 0, true);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                            "005|001|01|097", 0, 0, true);
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            LayoutChangedHelper.clear();
                            LayoutChangedHelper.load(la);
                            LayoutChangedHelper.refresh(la, true);
                        }
                    });
                    return;
                } else {
                    String[] title = LayoutSwitchPresenter.layoutSizes[layoutIndex - 1].split("X");
                    row = Integer.valueOf(title[0]);
                    col = Integer.valueOf(title[1]);
                    if (!preController.isLayoutAvailable(row, col)) {
                        VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                                "005|001|01|097", row, col, false);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutTypeClick(
                                "005|001|01|097", row, col, false);
                        Toast.makeText(la, text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    currentLayoutDes = LayoutSwitchPresenter.layoutSizes[layoutIndex - 1];
                }
            }
            // If the child count matches neither shape, row and col stay 0, a 4X6 grid is applied,
            // and currentLayoutDes is left unchanged.
            if (row == 0) {
                row = 4;
            }
            if (col == 0) {
                col = 6;
            }
            // Every workspace page is resized first. Then applyLayout, onGridSizeChanged and
            // commitLayout run in that order, and updateCurrentLayout marks the tapped item.
            Workspace workspace = la.getWorkspace();
            int childCount = workspace.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                cellLayout.setGridSize(row, col);
            }
            preController.applyLayout(row, col, item.isBackup());
            la.getWorkspace().getPresenter().onGridSizeChanged(row, col);
            preController.commitLayout();
            updateCurrentLayout(false, true, layoutIndex);
            // Clearing, loading and refreshing the changed layout run on AsyncExecutor, after the
            // commit, and outside the click handler.
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LayoutChangedHelper.clear();
                    LayoutChangedHelper.load(la);
                    LayoutChangedHelper.refresh(la, true);
                }
            });

            VivoDataReportHelper.getInstance(LauncherApplication.getInstance())
                    .reportLayoutTypeClick("005|001|01|097", row, col, false);
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportLayoutTypeClick("005|001|01|097", row, col, false);
        }
    }

    /**
     * The tag of each preview item. onClick and setPreviewsEnable read its layoutIndex, and it
     * keeps a screen index through the BaseItemInfo overrides.
     */
    public static class PreviewTag extends BaseItemInfo {

        private int screenIndex;

        private int layoutIndex;

        private boolean backup = false;

        private long unusedLong = -1;

        private int unusedInt = -1;

        @Override
        public int getScreenIndex() {
            return screenIndex;
        }

        public void setLayoutIndex(int layoutIndex) {
            this.layoutIndex = layoutIndex;
        }

        public int getLayoutIndex() {
            return layoutIndex;
        }

        @Override
        public void setScreenIndex(int index) {
            screenIndex = index;
        }


    }

    // When disabled, only the checked layout item stays enabled
    public void setPreviewsEnable(boolean mEnabled) {
        // Enabling turns every item on. Disabling before any tap leaves checkedIndex at -1, which
        // disables every item.
        int childCount = getChildCount();
        for (int indexCount = 0; indexCount < childCount; indexCount++) {
            LayoutSwitchPreviewItem view = (LayoutSwitchPreviewItem) getChildAt(indexCount);
            if (!mEnabled) {
                PreviewTag info = (PreviewTag) view.getTag();
                int layoutIndex = info.getLayoutIndex();
                if (checkedIndex != -1 && layoutIndex == checkedIndex) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(true);
            }
        }
    }
}
