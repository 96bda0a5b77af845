/*
 * Animates a folder icon from one size and layout style to another over 350 ms. Callers set the
 * start and end sizes, morph mode, folder icon and callback, and call setIndices to load the start
 * and end grid styles before startMorphAnimation. On each frame, computeMorphRect writes the
 * folder frame into the shared currentRect, which becomes the container's round rect. Every item
 * ranked below min(size, 12) interpolates position, size and alpha between the two grids, and the
 * center preview interpolates alpha, scale and translation. morphCallback hears the start and end
 * and must be set beforehand, since it is called without a null check.
 */
package app.folder2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPreview;

import java.util.ArrayList;

import app.collection.VersionedList;
import folder.OriginFolderParams;
import app.deform.DeformIconStyleManager;
import app.grid.CellLayout2;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import anim2.AnimatorCallbackAdapter;

/**
 * Manager of morphing transitions of a folder icon between two styles
 */
public class FolderMorphAnimator {
    public OriginFolderIcon folderIcon;

    public int endWidth;
    public int endHeight;

    public int startWidth;
    public int startHeight;
    public int endIndex;
    public int startIndex;

    public CellLayout2 startOffset;

    public CellLayout2 endOffset;
    public ValueAnimator animator;
    public MorphAnimView.MorphAnimListener morphCallback;
    /**
     * Scratch rect reused by computeMorphRect; updateFrame, getStartRect and getEndRect read it
     * right after computing, so each call overwrites the previous value.
     */
    public RectF currentRect = new RectF();

    public OriginFolderParams startGrid;
    public OriginFolderParams endGrid;
    public int morphMode;

    /**
     * Static bridges so the anonymous listener can reach the frame update and the callback.
     */
    public static void updateFrameProgress(FolderMorphAnimator morphAnimator, float f) {
        morphAnimator.updateFrame(f);
    }

    public static MorphAnimView.MorphAnimListener getMorphCallback(FolderMorphAnimator morphAnimator) {
        return morphAnimator.morphCallback;
    }

    public final void updateFrame(float f) {
        // The float rect is rounded into a fresh integer Rect before the container takes it.
        Rect currentFrame = new Rect();
        computeMorphRect(f);
        currentRect.round(currentFrame);

        // set icon boundaries
        folderIcon.getContainerForIconInFolder().setRoundRect(currentFrame);
    }

    // define the start morphing
    public void startMorphAnimation() {
        // A running animation is cancelled before a new animator replaces the field, so two
        // animators never drive the same views.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(350);
        animator.setInterpolator(MorphAnimView.DEFAULT_INTERPOLATOR);

        // collect the transition of icons within folder
        ArrayList<MorphFrameListener> callbacks = new ArrayList<>();
        VersionedList<ItemInfo2> folderItems = ((FolderInfo) folderIcon.getInfo()).getContents();
        // Only items ranked below this limit animate; with 20 items ranks 0 to 11 do, with 5 items
        // ranks 0 to 4.
        int limit = Math.min(folderItems.size(), 12);

        for (int i = 0; i < folderItems.size(); i++) {
            ItemInfo2 item = folderItems.get(i);
            if (item.getAttribute().getRank() < limit) {
                OriginFolderClickIcon iconView = (OriginFolderClickIcon) item.getIconView();
                int idx = item.getAttribute().getRank();
                // True only when the view exists and has a folder item; the grids use it to choose
                // position and size type.
                boolean isMessage = iconView != null && iconView.hasFolderItem();

                // Grid positions are relative to the folder frame, so they are shifted by the
                // start or end rect's top-left corner.
                Point startPos = startGrid.getItemPosition(idx, isMessage);
                startPos.offset(getStartRect().left, getStartRect().top);
                Point endPos = endGrid.getItemPosition(idx, isMessage);
                endPos.offset(getEndRect().left, getEndRect().top);

                // Size type 0 selects the large dimensions and any other value the small ones, for
                // each grid and axis separately.
                int fromWidth = startGrid.getItemSizeType(idx, isMessage) == 0 ?
                        startGrid.largeWidth : startGrid.smallWidth;
                int fromHeight = startGrid.getItemSizeType(idx, isMessage) == 0 ?
                        startGrid.largeHeight : startGrid.smallHeight;
                int toWidth = endGrid.getItemSizeType(idx, isMessage) == 0 ?
                        endGrid.largeWidth : endGrid.smallWidth;
                int toHeight = endGrid.getItemSizeType(idx, isMessage) == 0 ?
                        endGrid.largeHeight : endGrid.smallHeight;

                // Alpha is 1 if the grid shows the item and 0 otherwise, so items appearing in
                // only one style fade in or out.
                float fromAlpha = startGrid.isItemVisible(idx) ? 1f : 0f;
                float toAlpha = endGrid.isItemVisible(idx) ? 1f : 0f;

                // The listener captures this item's computed values; when the item has no view
                // every callback does nothing.
                MorphFrameListener listener = new MorphFrameListener() {
                    @Override
                    public void onMorphProgress(float progress) {
                        if (iconView != null) {
                            iconView.setAlpha(fromAlpha + (toAlpha - fromAlpha) * progress);
                            // Translation is relative to the view's laid-out position: start x 10,
                            // end x 40 and progress 0.5 give 15.
                            iconView.setTranslationX((endPos.x - startPos.x) * progress);
                            iconView.setTranslationY((endPos.y - startPos.y) * progress);

                            ViewGroup.LayoutParams params = iconView.getLayoutParams();
                            // Sizes are rounded per frame: from 48 to 30 at progress 0.5 gives 48
                            // + round(-9) = 39.
                            params.width = fromWidth + Math.round((toWidth - fromWidth) * progress);
                            params.height = fromHeight + Math.round((toHeight - fromHeight) * progress);
                            iconView.setLayoutParams(params);

                            iconView.setScaledPreview(params.width, params.height);
                        }
                    }

                    @Override
                    public void onMorphStart() {
                        if (iconView != null) {
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setAlpha(fromAlpha);
                        }
                    }

                    @Override
                    public void onMorphEnd() {
                        if (iconView != null) {
                            iconView.setAlpha(toAlpha);
                        }
                    }
                };
                callbacks.add(listener);
            }
        }

        // set transition of folder center icon
        OriginFolderPreview preview =
                folderIcon.getContainerForIconInFolder().getOriginFolderPreview();
        // Preview visibility is decided once from the end grid and the item count, before the
        // animation starts.
        boolean previewVisibly = endGrid.isPreviewVisible(folderItems.size());
        if (previewVisibly) {
            preview.setVisibility(View.VISIBLE);
        } else {
            preview.setVisibility(View.GONE);
        }

        int startW = startGrid.largeWidth;
        int startH = startGrid.largeHeight;
        int endW = endGrid.largeWidth;
        int endH = endGrid.largeHeight;

        Point startCenter = startGrid.getBackgroundPosition();
        startCenter.offset(getStartRect().left, getStartRect().top);
        // Center = background position + rect corner + half the large size: (4,6) + (10,20) +
        // (30,30) for a 60x60 icon gives (44,56).
        startCenter.offset(startW / 2, startH / 2);

        Point endCenter = endGrid.getBackgroundPosition();
        endCenter.offset(getEndRect().left, getEndRect().top);
        endCenter.offset(endW / 2, endH / 2);

        float startAlpha = startGrid.previewHidden ? 0f : 1f;
        float endAlpha = endGrid.previewHidden ? 0f : 1f;
        // Ratios of end to start large size, reached at progress 1; 60 to 90 gives 1.5.
        float scaleX = (float) endW / startW;
        float scaleY = (float) endH / startH;

        // Pivot at the center of the start size, so scaling keeps that center fixed while
        // translation moves it.
        preview.setPivotX(startW / 2f);
        preview.setPivotY(startH / 2f);

        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
            @Override
            public void onUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                // At fraction 1, the listener is finished here so the final values are applied;
                // the animator's own end then finds it finished, so end callbacks run once.
                if (progress == 1) {
                    finish(animation);
                } else {
                    // update folder frame
                    FolderMorphAnimator.updateFrameProgress(FolderMorphAnimator.this, progress);
                    // update folder center icon
                    preview.setAlpha(startAlpha + (endAlpha - startAlpha) * progress);
                    preview.setScaleX(1f + (scaleX - 1f) * progress);
                    preview.setScaleY(1f + (scaleY - 1f) * progress);
                    preview.setTranslationX((endCenter.x - startCenter.x) * progress);
                    preview.setTranslationY((endCenter.y - startCenter.y) * progress);

                    for (int i = 0; i < callbacks.size(); i++) {
                        callbacks.get(i).onMorphProgress(progress);
                    }
                }
            }

            @Override
            public void onEnd(Animator animation) {
                // Applies every final value at once: folder frame at 1, preview at its end state,
                // each item at progress 1 and then ended, and lastly the morph callback.
                FolderMorphAnimator.updateFrameProgress(FolderMorphAnimator.this, 1f);
                preview.setAlpha(endAlpha);
                preview.setScaleX(scaleX);
                preview.setScaleY(scaleY);
                preview.setTranslationX(endCenter.x - startCenter.x);
                preview.setTranslationY(endCenter.y - startCenter.y);

                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onMorphProgress(1f);
                    callbacks.get(i).onMorphEnd();
                }
                FolderMorphAnimator.getMorphCallback(FolderMorphAnimator.this).onMorphEnd();
            }

            @Override
            public void onStart(Animator animation) {
                // The preview is reset to its start state, clearing any transform left by an
                // earlier morph.
                FolderMorphAnimator.getMorphCallback(FolderMorphAnimator.this).onMorphStart();
                // set initial position of folder center icon
                preview.setAlpha(startAlpha);
                preview.setScaleX(1f);
                preview.setScaleY(1f);
                preview.setTranslationX(0f);
                preview.setTranslationY(0f);

                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onMorphStart();
                }
            }
        };
        // The same adapter gets both lifecycle and per-frame calls.
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.start();
    }

    // compute the end area
    public Rect getEndRect() {
        Rect end = new Rect();
        // Overwrites currentRect with the progress-1 frame.
        computeMorphRect(1f);
        currentRect.round(end);
        return end;
    }

    // compute the start area
    public Rect getStartRect() {
        Rect start = new Rect();
        computeMorphRect(0f);
        currentRect.round(start);
        return start;
    }

    public void setIndices(int start, int end) {
        startIndex = start;
        endIndex = end;
        // Both grids use the same current settings and differ only by style index.
        boolean disableAnim = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        int radius = ThemeUtils.getIconRadiusSetting();
        int category = LayoutMetrics.currentLayoutType();
        int scale = ThemeUtils.getIconSizeSetting();

        startGrid = DeformIconStyleManager.getInstance()
                .getFolderIconStyle(category, radius, disableAnim, start, scale);
        endGrid = DeformIconStyleManager.getInstance()
                .getFolderIconStyle(category, radius, disableAnim, end, scale);
    }

    /**
     * Writes the folder frame at a progress into currentRect; the mode picks which corner stays
     * fixed while width and height move linearly from start to end.
     */
    public final void computeMorphRect(float progress) {
        // Cast to int truncates toward zero, so the default mode's size changes in whole pixels.
        int dw = (int) ((endWidth - startWidth) * progress);
        int dh = (int) ((endHeight - startHeight) * progress);

        // A growing side's offset shrinks from the difference to 0; a shrinking side's grows from
        // 0 to it. Start 100, end 160, progress 0.25: 60 * 0.75 = 45.
        float leftOffset = endWidth > startWidth ?
                (endWidth - startWidth) * (1 - progress) : (startWidth - endWidth) * progress;
        float topOffset = endHeight > startHeight ?
                (endHeight - startHeight) * (1 - progress) : (startHeight - endHeight) * progress;

        switch (morphMode) {
            case 1:
                // Right and bottom stay at the larger size, anchoring the bottom-right: with the
                // numbers above the width is 160 - 45 = 115 = 100 + 60 * 0.25.
                currentRect.set(leftOffset, topOffset, Math.max(endWidth, startWidth),
                        Math.max(endHeight, startHeight));
                break;
            case 2:
                // Left fixed at 0 and right interpolated, with top from the offset: the
                // bottom-left corner stays put.
                currentRect.set(0, topOffset, endWidth + (startWidth - endWidth) * (1 - progress),
                        Math.max(endHeight, startHeight));
                break;
            case 3:
                // Top fixed at 0 and bottom interpolated, with left from the offset: the top-right
                // corner stays put.
                currentRect.set(leftOffset, 0, Math.max(endWidth, startWidth),
                        endHeight + (startHeight - endHeight) * (1 - progress));
                break;
            default:
                // Top-left corner fixed; width and height grow or shrink by dw and dh.
                currentRect.set(0, 0, startWidth + dw, startHeight + dh);
                break;
        }
    }

    public void setMorphCallback(MorphAnimView.MorphAnimListener callback) {
        morphCallback = callback;
    }

    public void setMorphModeValue(int mode) {
        morphMode = mode;
    }

    public void setFolderIcon(OriginFolderIcon icon) {
        folderIcon = icon;
    }

    public void setStartHeight(int h) {
        startHeight = h;
    }

    public void setStartOffset(CellLayout2 offset) {
        startOffset = offset;
    }

    public void setStartWidth(int w) {
        startWidth = w;
    }

    public void setEndHeight(int h) {
        endHeight = h;
    }

    public void setEndOffset(CellLayout2 offset) {
        endOffset = offset;
    }

    public void setEndWidth(int w) {
        endWidth = w;
    }

    // listener to track frame by frame state
    public interface MorphFrameListener {
        void onMorphProgress(float progress);

        void onMorphStart();

        void onMorphEnd();
    }
}
