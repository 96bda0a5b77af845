package folderanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import log2.Logger;

/**
 * Runs the open and close animations of a Folder: the folder grows out of its icon and fades in
 * on open, and shrinks back into the icon and fades out on close. When an animation ends the
 * folder is told through openFolderAnimEnd or onCloseAnimEnd, also when it is cancelled, so the
 * folder never stays half shown.
 */
public class FolderAnimController {
    private static final String TAG = "Launcher.FolderAnim";
    /** Length of the open animation in ms. */
    private static final long OPEN_DURATION = 300L;
    /** Length of the close animation in ms. */
    private static final long CLOSE_DURATION = 250L;
    /** Scale the folder starts from on open and ends at on close. */
    private static final float START_SCALE = 0.5f;

    private final Folder folder;
    private AnimatorSet currentAnim;
    private boolean openAnimRunning;
    private boolean closeAnimRunning;
    /** Whether the folder icon is hidden while the folder is open and shown again on close. */
    private boolean needCloseFolderIcon = true;
    private final int[] iconLocation = new int[2];
    private final int[] folderLocation = new int[2];

    public FolderAnimController(Folder folder) {
        this.folder = folder;
    }

    public boolean getNeedCloseFolderIcon() {
        return needCloseFolderIcon;
    }

    public void setNeedCloseFolderIcon(boolean needCloseFolderIcon) {
        this.needCloseFolderIcon = needCloseFolderIcon;
    }

    public boolean isAnimRunning() {
        return openAnimRunning || closeAnimRunning;
    }

    public boolean isOpenAnimRunning() {
        return openAnimRunning;
    }

    /** Stops a running animation; its end callback still runs. */
    public void cancelAnim() {
        // Read into a local so the check and the cancel act on the same set, even though
        // cancelling runs the end callback, which clears currentAnim.
        AnimatorSet anim = currentAnim;
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
    }

    /** Stops any animation and drops the reference to it; the folder is being released. */
    public void destroy() {
        cancelAnim();
        currentAnim = null;
    }

    /** A closed folder leaves the drag layer, so it can be opened there again. */
    private void removeFromParent() {
        // isShown is false once the folder or any ancestor is not visible, or the folder is
        // detached, so a folder that is still shown stays in its parent.
        if (!folder.isShown() && folder.getParent() instanceof ViewGroup) {
            ((ViewGroup) folder.getParent()).removeView(folder);
        }
    }

    /** Puts the pivot of the folder on the centre of its icon, so it grows out of the icon. */
    private void updatePivot() {
        FolderIcon icon = folder.getFolderIcon();
        // Screen positions mean nothing without an attached icon, so the folder then grows from
        // its own centre.
        if (icon == null || !icon.isAttachedToWindow()) {
            folder.setPivotX(folder.getWidth() / 2f);
            folder.setPivotY(folder.getHeight() / 2f);
            return;
        }
        icon.getLocationOnScreen(iconLocation);
        folder.getLocationOnScreen(folderLocation);
        // Example: icon at screen (300, 900), 120 px square, and folder at (0, 200) give the pivot
        // (300 - 0 + 60, 900 - 200 + 60) = (360, 760).
        folder.setPivotX(iconLocation[0] - folderLocation[0] + icon.getWidth() / 2f);
        folder.setPivotY(iconLocation[1] - folderLocation[1] + icon.getHeight() / 2f);
    }

    public void animateOpen(boolean animated) {
        // The cancelled animation's end callback runs here, before this open sets its start
        // values.
        cancelAnim();
        folder.setVisibility(View.VISIBLE);
        final FolderIcon icon = folder.getFolderIcon();
        if (!animated) {
            if (needCloseFolderIcon && icon != null) {
                icon.setVisibility(View.INVISIBLE);
            }
            folder.openFolderAnimEnd();
            return;
        }
        updatePivot();
        // Start values are set before the set starts, so no frame shows the folder at full size
        // and opacity first.
        folder.setAlpha(0f);
        folder.setScaleX(START_SCALE);
        folder.setScaleY(START_SCALE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(folder, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(folder, View.SCALE_X, START_SCALE, 1f),
                ObjectAnimator.ofFloat(folder, View.SCALE_Y, START_SCALE, 1f));
        set.setDuration(OPEN_DURATION);
        set.setInterpolator(Folder.EASE_OUT_INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                openAnimRunning = true;
                // The icon is hidden only when needCloseFolderIcon is set and the folder has an
                // icon.
                if (needCloseFolderIcon && icon != null) {
                    icon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openAnimRunning = false;
                // Only clear the reference if no newer animation has replaced this one.
                if (currentAnim == animation) {
                    currentAnim = null;
                }
                Logger.d(TAG, "open animation end");
                folder.openFolderAnimEnd();
            }
        });
        currentAnim = set;
        set.start();
    }

    public void animateClose(boolean animated) {
        cancelAnim();
        if (!animated) {
            // Without animation the folder is told at once, then leaves its parent if it is no
            // longer shown.
            folder.onCloseAnimEnd();
            removeFromParent();
            return;
        }
        updatePivot();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(folder, View.ALPHA, folder.getAlpha(), 0f),
                ObjectAnimator.ofFloat(folder, View.SCALE_X, folder.getScaleX(), START_SCALE),
                ObjectAnimator.ofFloat(folder, View.SCALE_Y, folder.getScaleY(), START_SCALE));
        set.setDuration(CLOSE_DURATION);
        set.setInterpolator(Folder.EASE_IN_INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                closeAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                closeAnimRunning = false;
                if (currentAnim == animation) {
                    currentAnim = null;
                }
                Logger.d(TAG, "close animation end");
                folder.onCloseAnimEnd();
                removeFromParent();
            }
        });
        currentAnim = set;
        set.start();
    }
}
