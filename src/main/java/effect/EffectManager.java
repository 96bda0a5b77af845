/*
 * Keeps a single process-wide manager that chooses the page scroll effect by numeric id, stores
 * the choice for each launcher type through SpProxy, and routes each page's draw or transform to
 * the matching PageEffect. bindPagedView must be called with the paged view before
 * dispatchTransform does anything; it rebuilds the id-to-effect table of eleven effects (ids 1 to
 * 9, 11 and 12). currentEffect is loaded by reloadEffect at construction and changed by setEffect,
 * and dispatchTransform swaps activeEffect when the ids differ. Ids 4 and 9 are drawn through
 * drawPageSafe with an adjusted page pair; all other ids go through applyTransformSafe.
 */
package effect;

import android.graphics.Canvas;
import android.util.LongSparseArray;
import android.view.View;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.PagedView;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import log2.Logger;

/**
 * This class is to manage the scrolling effects of {@link PagedView}. it provides a common
 * abstraction to help the {@link PagedView} to apply various effects.
 */
public final class EffectManager {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built manager.
     */
    public static volatile EffectManager instance;
    public final LongSparseArray<PageEffect> effects;
    /**
     * -1 means not yet loaded; 0 or below makes dispatchTransform do nothing.
     */
    public long currentEffect;
    public PageEffect activeEffect;

    public PagedView pagedView;

    public EffectManager() {
        currentEffect = -1;
        activeEffect = null;
        pagedView = null;
        effects = new LongSparseArray<>();
        reloadEffect();
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    public int getCurrentEffect() {
        if (currentEffect == -1) {
            reloadEffect();
        }
        // The stored long is narrowed to int for callers.
        return (int) currentEffect;
    }

    public final int getDefaultEffect() {
        Integer result = LauncherEnvironmentManager.getInstance().getLauncherConfig().getScrollEffect();
        // A missing configured effect falls back to 0, which dispatchTransform treats as no
        // effect.
        return result == null ? 0 : result;
    }

    public void reloadEffect() {
        int current;
        // On the first run the flag is unset, so the configured default is stored for the current
        // launcher type and the flag is set; later runs read the stored id with -1 as the missing
        // marker and fall back to the default.
        if (!SpProxy.isScrollEffectSet(false)) {
            current = getDefaultEffect();
            if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                SpProxy.setLauncherScrollEffect(current);
            } else {
                SpProxy.setLauncherTwoScrollEffect(current);
            }
            SpProxy.setLauncherScrollEffectSet(true);
        } else {
            if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                current = SpProxy.getLauncherScrollEffect(-1);
            } else {
                current = SpProxy.getLauncherTwoScrollEffect(-1);
                SpProxy.setLauncherTwoScrollEffect(current);
            }
            if (current == -1) {
                current = getDefaultEffect();
                if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
                    SpProxy.setLauncherScrollEffect(current);
                } else {
                    SpProxy.setLauncherTwoScrollEffect(current);
                }
            }
        }
        currentEffect = current;
    }

    public boolean isPlainEffect() {
        // Ids 4 and 9 are the page-drawing effects in dispatchTransform; every other id counts as
        // plain here.
        return currentEffect != 4 && currentEffect != 9;
    }

    public boolean isTransformEffect() {
        // True only for ids 2, 5, 6, 7 and 8, which bindPagedView maps to the flip, swing,
        // cube-in, cube-out and rotate effects.
        return currentEffect == 2L || currentEffect == 5L ||
                currentEffect == 6L || currentEffect == 7L ||
                currentEffect == 8L;
    }

    public boolean dispatchTransform(Canvas canvas, View view, int childIdx, int drawIdx, int pageLeft, int pageRight,
                                     float percent, float scale, float translationY,
                                     boolean autoMove, boolean overScroll, boolean translateWithPageScale) {
        boolean ret = false;
        if ((view == null) || (pagedView == null)) {
            return ret;
        }
        if (currentEffect <= 0) {
            return ret;
        }
        // The cached effect is reused while its id matches, so the table is only searched after
        // the effect changes.
        if (activeEffect == null ||
                activeEffect.getEffectId() != currentEffect) {
            activeEffect = effects.get(currentEffect);
        }
        if (activeEffect == null) {
            return ret;
        }
        int count = pagedView.getChildCount();
        if ((currentEffect == 4) || (currentEffect == 9)) {
            // effects 4 and 9 draw the pages themselves instead of transforming them
            int delta = pageRight - pageLeft;
            if (delta == 1) {
                if (LauncherUtilities.isRtl()) {
                    pageRight = pageLeft;
                    pageLeft = pageRight + 1;
                } else {
                    pageRight = pageLeft + 1;
                }
            } else if (delta == 2) {
                int next = pageLeft + 1;
                View nextView = pagedView.getChildAt(LauncherUtilities
                        .floorMod(next, count));
                float percentCenter = pagedView.getPageScrollProgressAtCenter(nextView, next);
                if (percentCenter > 0) {
                    if (LauncherUtilities.isRtl()) {
                        int oldLeft = pageLeft;
                        pageLeft = pageRight - 1;
                        pageRight = oldLeft;
                    } else {
                        pageLeft = next;
                    }
                } else if (LauncherUtilities.isRtl()) {
                    pageLeft = pageRight;
                    pageRight = next;
                } else {
                    pageRight = pageRight - 1;
                }
            } else if (pageLeft != pageRight) {
                return ret;
            }
            // floorMod maps cyclic logical indices onto real children, while progress is still
            // measured with the logical index.
            View leftView = pagedView.getChildAt(LauncherUtilities
                    .floorMod(pageLeft, count));
            float percentLeft = pagedView.getPageScrollProgressAtCenter(leftView, pageLeft);
            View rightView = pagedView.getChildAt(LauncherUtilities
                    .floorMod(pageRight, count));
            float percentRight = pagedView.getPageScrollProgressAtCenter(rightView, pageRight);
            // Only the two chosen pages are drawn by the effect; any other child gets false.
            if ((childIdx != pageLeft) && (childIdx != pageRight)) {
                return false;
            }
            boolean isRightPage = childIdx == pageRight;
            ret = activeEffect.drawPageSafe(canvas, view, childIdx, isRightPage ? 1 : 0,
                    pageLeft, pageRight, percentLeft, percentRight, autoMove, overScroll);
        } else {
            ret = activeEffect.applyTransformSafe(view, drawIdx, percent, scale, translationY, autoMove, overScroll);
            // When the page is at rest (progress 0 or ±1) and translateWithPageScale is off, the
            // effect's changes are overwritten with a neutral transform: a top-centre pivot, no
            // rotation or horizontal shift, the given scale and translationY, and full alpha.
            if (!translateWithPageScale
                    && ((Math.abs(percent) == 1) || (percent == 0))) {
                view.setPivotX(view.getMeasuredWidth() / 2f);
                view.setPivotY(0);
                view.setRotation(0);
                view.setRotationX(0);
                view.setRotationY(0);
                view.setTranslationX(0);
                view.setTranslationY(translationY);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(1);
            }
        }
        return ret;
    }

    public void setEffect(int id) {
        // Ids outside 0 to 12 are ignored; an accepted id with no entry in the table makes
        // dispatchTransform return false.
        if (id < 0 || id > 12) {
            return;
        }
        long newEffect = id;
        if (pagedView != null) {
            // The paged view resets its custom layout before the new id takes effect; activeEffect
            // itself is swapped on the next dispatch.
            pagedView.onCustomLayoutReset();
        }
        if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
            SpProxy.setLauncherScrollEffect(id);
        } else {
            SpProxy.setLauncherTwoScrollEffect(id);
        }
        currentEffect = newEffect;
    }

    /**
     * Clearing the table and the cached effect drops effects bound to the previous view; a null
     * view leaves the table empty.
     */
    public void bindPagedView(PagedView pv) {
        this.pagedView = pv;
        effects.clear();
        activeEffect = null;
        if (pagedView != null) {
            PageEffect e = new CubeInEffect(pagedView, 6);
            effects.append(6L, e);
            e = new CubeOutEffect(pagedView, 7);
            effects.append(7L, e);
            e = new CylinderEffect(pagedView, 4);
            effects.append(4L, e);
            e = new ZoomEffect(pagedView, 3);
            effects.append(3L, e);
            e = new FadeEffect(pagedView, 11);
            effects.append(11L, e);
            e = new RotateEffect(pagedView, 8);
            effects.append(8L, e);
            e = new CameraRotateEffect(pagedView, 9);
            effects.append(9L, e);
            e = new SqueezeEffect(pagedView, 1);
            effects.append(1L, e);
            e = new FlipEffect(pagedView, 2);
            effects.append(2L, e);
            e = new InterpolatedEffect(pagedView, 12);
            effects.append(12L, e);
            e = new SwingEffect(pagedView, 5);
            effects.append(5L, e);
        }
    }

    public void updateCylinderCount(int countX) {
        // Passes the new column count to the effect with id 4 when it is a CylinderEffect; before
        // bindPagedView there is none, so nothing happens.
        Logger.debug("VivoDynamicEffectManager", "updateCylinderEffectParam countX =" + countX);
        PageEffect effect = effects.get(4L);
        if (effect instanceof CylinderEffect) {
            ((CylinderEffect) effect).setSegmentCount(countX);
        }
    }
}
