/*
 * Draws the overlay shown while a morph item is resized: a cover shape stretched over the span
 * being dragged out, and an activate handle near its corner. updatePosition, driven by touch
 * moves, grows targetRect from originRect toward the finger, clips it to workspaceRect, reports
 * the matching cell span to morphItem and places the handle. onDraw paints both drawables and,
 * once the overlay is hidden, steps frameIndex through the precomputed interpolations to fade the
 * cover and move the handle to the cell's corner. startAnimation and removeView dereference
 * morphItem, so it must be set first.
 */
package com.evmerel.fenvatec.exploredesktop.ui.icon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.exploredesktop.ui.manager.DragManager;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.common.CellAndSpan;
import com.evmerel.fenvatec.ui.common.DragLayerUtils;
import com.evmerel.fenvatec.ui.common.animation.AnimationCallback;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.LogUtils;

public class VSMorphResizeView extends View {
    private static final String TAG = "Launcher.MorphResizeView";
    private Drawable coverDrawable;
    /**
     * Index into interpolations; onDraw advances it once per frame and pins it at the last entry.
     */
    private int frameIndex;

    /**
     * Bounds of the handle drawable; while empty the handle is not drawn.
     */
    private Rect iconRect = new Rect();
    /**
     * Union of originRect and the touch point, clipped to workspaceRect; the cover is drawn from
     * it.
     */
    private Rect targetRect = new Rect();
    private Rect originRect = new Rect();
    private Rect dragRect = new Rect();
    private Rect workspaceRect = new Rect();
    private Rect cellRect = new Rect();
    private Rect backgroundRect = new Rect();

    private VSMorphItemIcon morphItem;
    private PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Set when a move is handled; nothing here sets it back to false.
     */
    private boolean dragging = false;
    private final int version;
    private float iconOffset;
    private int offsetY = 0;
    private int spacing = 9; //单元格间距
    private int topOffset = 0;

    private float[] interpolations;
    private Drawable activateDrawable;
    private VSCellLayout cellLayout;
    private final Resources resources;
    private int iconPadding; //图标内边距

    public VSMorphResizeView(Context context) {
        this(context, null);
    }

    public VSMorphResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        version = 1;
        resources = context.getResources();
        iconPadding = DisplayConfig.getInstance().getIconPadding();
        iconOffset = resources.getDimensionPixelSize(R.dimen.expand_icon_offset_item_icon);
        activateDrawable = resources.getDrawable(R.drawable.expand_activate, null).mutate();
        getDragCoverDrawable();
        initInterpolations();
    }

    // Precomputes one interpolated value per frame of the 400ms animation
    private void initInterpolations() {
        int duration = 400;
        // With a frame of about 16.7 ms this gives round(23.95) = 24 entries sampled at i/24, so
        // the last stored value is the curve at 23/24 rather than exactly 1.
        int maxSteps = Math.round(duration / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        interpolations = new float[maxSteps];
        float stepSize = maxSteps;
        for (int i = 0; i < maxSteps; i++) {
            float value = interpolator.getInterpolation(i / stepSize);
            interpolations[i] = value;
        }
    }


    private void startRemoveAnimation() {
        LogUtils.debug(TAG, "doViewRemoveAnim");
        // The view is detached before the fade starts, and the listener leaves alpha at 0 when the
        // animator finishes.
        VSMorphResizeView.this.removeView(true, true);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(VSMorphResizeView.this, ALPHA, 1, 0);
        objectAnimator.addListener(new AnimationCallback() {
            @Override
            public void onAnimationFinished(Animator animator) {
                setAlpha(0);
            }
        });
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    private void getDragCoverDrawable() {
        coverDrawable = resources.getDrawable(R.drawable.morph_rect_47, null);
        // Chooses among four covers: layout type 4 or any other, crossed with icon shape 1 (rect
        // drawables) or any other (round drawables).
        if (LayoutSwitchHelper.getLayoutType() == 4) {
            if (DisplayUtils.getIconShape() == 1) {
                coverDrawable = resources.getDrawable(R.drawable.morph_rect_59, null);
            } else {
                coverDrawable = resources.getDrawable(R.drawable.morph_round_59, null);
            }
        } else {
            if (DisplayUtils.getIconShape() == 1) {
                coverDrawable = resources.getDrawable(R.drawable.morph_rect_47, null);
            } else {
                coverDrawable = resources.getDrawable(R.drawable.morph_round_47, null);
            }
        }
    }

    public void startAnimation() {
        // A changed size skips the settle frames: frameIndex is pinned to the last entry and the
        // view is removed and faded at once. Otherwise onDraw replays the frames from 0 and
        // removal follows after the same 400 ms.
        if (morphItem.getPresenter().isSizeChanged()) {
            frameIndex = interpolations.length - 1;
            startRemoveAnimation();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    VSMorphResizeView.this.removeView(true, false);
                }
            }, 400);
            LogUtils.debug(TAG, "do up anim");
            frameIndex = 0;
            invalidate();
        }
    }

    public void updatePosition(MotionEvent event) {
        // Moves are ignored unless the overlay is shown, while onDraw animates only when it is
        // not, so dragging and settling never overlap.
        if (!FenvaTecLauncher.getInstance().isOverlayShown()) {
            return;
        }
        if (morphItem == null) {
            return;
        }
        dragging = true;
        if (morphItem.isSpecialItemType()) {
            morphItem.hideMorphBtn(false);
        }
        // combine max min value to the targetRect
        int left = (int) Math.min(originRect.left, event.getRawX());
        int right = (int) Math.max(originRect.right, event.getRawX());
        int top = (int) Math.min(originRect.top, event.getRawY());
        int bottom = (int) Math.max(originRect.bottom, event.getRawY());
        targetRect.set(left, top, right, bottom);
        if (DeformerManager.getInstance().isActive()) {
            targetRect.offset(0, offsetY);
        }
        targetRect.intersect(workspaceRect);
        // A null span leaves the item's previous cell unchanged.
        CellAndSpan presenter = DragManager.getInstance().findCellAndSpan(targetRect);
        if (null != presenter) {
            morphItem.updatePresenterCell(presenter);
        }
        int width = activateDrawable.getIntrinsicWidth();
        int height = activateDrawable.getIntrinsicHeight();
        // The handle stays centred on the finger but stops at the right corner: with iconPadding
        // 10, width 40, spacing 9 and iconOffset 5, x = 350 - (10 + 40 - 8) + 5 = 313, and a
        // finger at 350 gives curRawX 330, so iconX is 313.
        float x = targetRect.right - (iconPadding + width - (spacing - 1)) + iconOffset;
        float curRawX = event.getRawX() - width * 0.5f;
        int iconX = (int) Math.min(curRawX, x);
        // Left of the midpoint measured from originRect.left, the handle is instead kept no
        // further left than the rect's left edge.
        if (event.getRawX() < originRect.left + targetRect.width() * 0.5f) {
            iconX = (int) Math.max(curRawX, targetRect.left - iconOffset + (iconPadding - (spacing - 1)));
        }
        int deformerTop = offsetY + topOffset;
        float y = targetRect.bottom - deformerTop + (spacing - 1) - height + iconOffset;
        float curRawY = event.getRawY() - height * 0.5f;
        int iconY = (int) Math.min(curRawY, y);
        // Same choice vertically: in the upper half the handle is kept no higher than the top
        // edge, adjusted by deformerTop.
        if (event.getRawY() < originRect.top + targetRect.height() * 0.5f) {
            iconY = (int) Math.max(curRawY, targetRect.top - iconOffset + deformerTop - (spacing - 1));
        }
        iconRect.set(iconX, iconY, iconX + width, iconY + height);
        invalidate();
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((FenvaTecLauncher.getInstance() != null) && !FenvaTecLauncher.getInstance().isOverlayShown()
                && morphItem != null) {
            // frameIndex is advanced before it is read, so after a reset to 0 the first drawn
            // frame uses entry 1; invalidating until the last entry gives one redraw per frame.
            frameIndex++;
            if (frameIndex < interpolations.length) {
                invalidate();
            } else {
                frameIndex = interpolations.length - 1;
            }
            float value = interpolations[frameIndex];
            if (coverDrawable != null) {
                // Alpha runs opposite to the curve: value 0 gives 255, value 0.5 gives 127.
                coverDrawable.setAlpha((int) ((1.0f - value) * 255));
            }
            if (morphItem == null) return;
            CellAndSpan cellAndSpan = ExploreDesktopManager.getInstance().getSelectedItem().getCellAndSpan();
            DragLayerUtils.getItemRect(cellLayout, cellAndSpan, morphItem, cellRect);
            int[] toCell = DragManager.getCellLayoutOffset(cellLayout);
            cellRect.offset(toCell[0], toCell[1]);
            if (DeformerManager.getInstance().isActive()) {
                // With the deformer active the rect is shifted by toCell[0] a second time and by
                // offsetY vertically.
                cellRect.offset(toCell[0], offsetY);
            }
            int deformerTop = offsetY + topOffset;
            int width = activateDrawable.getIntrinsicWidth();
            int height = activateDrawable.getIntrinsicHeight();
            // The handle's resting place at the cell's bottom-right, using the full spacing where
            // updatePosition uses spacing - 1.
            float x = cellRect.right - (iconPadding + width - spacing) + iconOffset;
            float y = cellRect.bottom - deformerTop + spacing - height + iconOffset;

            // Because iconRect is rewritten with the result, each frame covers progress times the
            // remaining distance: from left 313 toward x 340 at value 0.5 gives 340 - 27 * 0.5 =
            // 326.
            float distanceX = x - iconRect.left;
            float progress = 1.0f - value;
            int iconX = (int) (x - distanceX * progress);
            int iconY = (int) (y - (y - iconRect.top) * progress);
            // After a size change the handle stays where the drag left it.
            if (!morphItem.getPresenter().isSizeChanged()) {
                iconRect.set(iconX, iconY, iconX + width, iconY + height);
            }
        }
        // Drawn on every pass, overlay shown or not: targetRect shrunk by iconPadding per side and
        // shifted one pixel up and left.
        backgroundRect.set(targetRect);
        backgroundRect.inset(iconPadding, iconPadding);
        backgroundRect.offset(-1, -1);
        coverDrawable.setBounds(backgroundRect);
        coverDrawable.draw(canvas);
        if (!iconRect.isEmpty()) {
            activateDrawable.setBounds(iconRect);
            activateDrawable.draw(canvas);
        }
    }

    public void removeView(boolean isAdjust, boolean isAddFrame) {
        LogUtils.info(TAG, "MorphResizeView remove");

        // Without the launcher or its drag layer nothing happens, so the morph button is not
        // restored and DragManager is not cleared.
        if (FenvaTecLauncher.getInstance() == null
                || FenvaTecLauncher.getInstance().getDragLayer() == null) {
            return;
        }
        if (isAdjust) {
            morphItem.showMorphBtn(isAddFrame);
        }
        FenvaTecLauncher.getInstance().getDragLayer().removeView(this);
        DragManager.getInstance().clear();
    }
}
