/*
 * Draws a badge over a host view and animates it growing in or shrinking out, one step per display
 * frame. A table of eased progress values is built from the animation duration and the display's
 * frame time. applyShowOrHide and forceProgress set the direction, the start frame and the draw
 * flag. Each draw call then reads one table entry, passes it to the subclass's drawProgress, steps
 * the frame index and invalidates the host again until the index leaves the table. Pixel offsets
 * that place the badge are loaded from dimension resources in the constructor; computeOffsets or
 * setBadgeOffsets picks among them by grid size, container, display mode and badge text length.
 */
package com.evmerel.launcher2.ui.icon;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.drag.DragView;

import app.grid.BadgeRenderer;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Launcher.LauncherState;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

/**
 * Subclasses supply drawProgress. The host view and badge holder are shared state:
 * applyShowOrHide, forceProgress, draw and invalidateBadge return early or only log while either
 * of them is null.
 */
public abstract class BadgeIcon {
    /**
     * Stays null until setBadgeDrawables first receives a non-null normal drawable.
     */
    public BadgeDrawable mBadgeDrawable = null;
    /**
     * Direction of the badge: true while showing or shown. draw counts mFrameIndex up while this
     * is true and down while it is false.
     */
    public boolean mShow;
    public int mOffsetX = 0;
    public int mOffsetY = 0;
    /**
     * While false, draw returns at once. draw clears it after a hide runs past the table's start,
     * or on a hidden draw without animation.
     */
    public boolean mNeedDraw = false;
    /**
     * When set, draw steps through mFrameInterpolation; otherwise it jumps straight to progress 1
     * (shown) or 0 (hidden).
     */
    public boolean mForAnim = false;
    public View mMainView;
    /**
     * Milliseconds. The table gets round(duration / frame time) entries, so 100 ms at about 16.7
     * ms per frame gives 6 entries.
     */
    public int mAnimDuration = 100;
    public float mProgress;
    public float mLastProgress;
    public PathInterpolator mInterpolator = DEFAULT_INTERPOLATOR;
    /**
     * Position in mFrameInterpolation. It may run past the end while showing or below zero while
     * hiding, and draw treats such indices as end states.
     */
    public int mFrameIndex = 0;
    public float mTargetProgress = -1f;
    public boolean mAlwaysShow = false;
    public Rect mDirty = null;
    /**
     * True makes invalidateBadge redraw the whole host view; false limits the redraw to the badge
     * rectangle.
     */
    public boolean mDirtyAll = true;
    /**
     * Symmetric ease-in-out curve. The constructor builds the table with it, and setAnimDuration
     * always rebuilds with it.
     */
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator EASE = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /** Decelerating curve for a badge that grows in. */
    public static final PathInterpolator EASE_OUT = new PathInterpolator(0f, 0f, 0.2f, 1f);

    /** A show or hide was asked for while the badge could not animate yet; it runs later. */
    public boolean animPending = false;

    /**
     * Each group of three holds horizontal offsets for one container case, indexed by display mode
     * 0, 1 or 2. loadDimensions loads them, and computeOffsets adds one of them to its base
     * offset.
     */
    public int mWorkspaceOffsetMode0 = 0;
    public int mWorkspaceOffsetMode1 = 0;
    public int mWorkspaceOffsetMode2 = 0;

    public int mHotseatOffsetMode0 = 0;
    public int mHotseatOffsetMode1 = 0;
    public int mHotseatOffsetMode2 = 0;

    public int mFolderOffsetMode0 = 0;
    public int mFolderOffsetMode1 = 0;
    public int mFolderOffsetMode2 = 0;

    public int mDockOffsetMode0 = 0;
    public int mDockOffsetMode1 = 0;
    public int mDockOffsetMode2 = 0;

    public int mUserFolderOffsetMode0 = 0;
    public int mUserFolderOffsetMode1 = 0;
    public int mUserFolderOffsetMode2 = 0;

    public int mDragOffsetMode0 = 0;
    public int mDragOffsetMode1 = 0;
    public int mDragOffsetMode2 = 0;

    /**
     * Loaded from the same three dimension resources as the drag offsets.
     */
    public int mMenuOffsetA = 0;
    public int mMenuOffsetB = 0;
    public int mMenuOffsetC = 0;

    public boolean mPressed = false;

    /**
     * Chosen by setBadgeOffsets from the length of the formatted badge count.
     */
    public int mBadgeOffsetXShort;
    public int mBadgeOffsetXMedium;
    public int mBadgeOffsetXLong;
    public int mBadgeOffsetY;
    /**
     * One eased progress value per animation frame; its length is the frame count that the frame
     * index is measured against.
     */
    public float[] mFrameInterpolation;
    /**
     * Called from draw with the eased progress for the current frame, only while the badge
     * animates or is shown.
     */
    public abstract void drawProgress(Canvas canvas, float progress);

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    public void setTargetProgress(float progress) {
        mTargetProgress = progress;
    }

    /**
     * Marks the badge for drawing and maps progress onto a frame index.
     */
    public void setProgress2(float progress) {
        if (!isNeedDraw()) {
            mNeedDraw = true;
        }
        if (progress == 1f) {
            mShow = true;
            mFrameIndex = mFrameInterpolation.length;
        }
        // A value of -1 first replays the previous mProgress through forceProgress, which clears
        // mShow and invalidates.
        if (progress == -1f) {
            forceProgress(mProgress);
        }
        // For example, 6 entries and progress 0.5 give frame 3.
        mFrameIndex = (int) (mFrameInterpolation.length * progress);
        mProgress = progress;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public void setAlwaysShow(boolean show) {
        mAlwaysShow = show;
    }

    /**
     * The first flag is the wanted shown state and the second says whether to animate; smart turn
     * is never used from here.
     */
    public void showOrHideBadge(boolean userAnimation, boolean despatchDraw) {
        applyShowOrHide(userAnimation, despatchDraw, false);
    }

    /**
     * Shows or hides the badge, animated when the flag is set.
     */
    public void setVisible(boolean visible, boolean animated) {
        showOrHideBadge(visible, animated);
    }

    /**
     * useAnimation is the wanted shown state and doDespatchDraw says whether to animate. A request
     * that differs from the current state restarts the animation from its end frame.
     */
    public void applyShowOrHide(boolean useAnimation, boolean doDespatchDraw, boolean smartTurn) {
        if (null == mBadgeDrawable || null == mMainView) {
            Logger.debug("BadgeIcon", "showOrHideBadge mBadgeDrawable: " + mBadgeDrawable
                    + ", mMainView: " + mMainView);
            return;
        }

        // The request matches the current state. Without smartTurn only mShow is compared, so
        // repeating a show with a different animate flag changes nothing. With smartTurn, a change
        // of the animate flag alone goes to the restart branch.
        if (useAnimation == mShow && (!smartTurn || mForAnim == doDespatchDraw)) {
            Launcher launcher = Launcher.getInstance();
            // A repeated hide in the user-folder state, with user-folder badges enabled, can stop
            // further drawing.
            if (mNeedDraw && LauncherEnvironmentManager.getInstance().isUserFolderBadgeEnabled()
                    && launcher != null && LauncherState.USER_FOLDER
                    == launcher.getState() && useAnimation == mShow && !useAnimation) {
                if (this instanceof ItemIcon.ItemIconTranslator && mMainView instanceof ItemIcon) {
                    long cId = ((ItemIcon) mMainView).getItemContainer();
                    // Only hosts with a container id of zero or more stop drawing; negative ids
                    // keep mNeedDraw.
                    if (cId >= 0) {
                        mNeedDraw = false;
                    }
                }
            }
        } else {
            // A show starts at frame 0 and counts up, and a hide starts at the last entry and
            // counts down; with 6 entries a hide starts at frame 5.
            mShow = useAnimation;
            mForAnim = doDespatchDraw;
            if (mShow) {
                mFrameIndex = 0;
            } else {
                mFrameIndex = mFrameInterpolation.length - 1;
            }
            mNeedDraw = true;
        }
        // Reached in both branches, so the host asks for a draw even when the state did not
        // change.
        invalidateBadge();
    }

    /**
     * Returns the pressed face while pressed, if there is one, otherwise the normal face; returns
     * null before any drawables are set.
     */
    public Drawable getBadgeDrawable() {
        return mBadgeDrawable != null ? mBadgeDrawable.getDrawable() : null;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public BadgeIcon(View mainView, boolean show) {
        this(mainView, show, true);
    }

    /**
     * mainView must not be null, because loadDimensions reads its resources right away.
     */
    public BadgeIcon(View mainView, boolean show, boolean invalideAll) {
        mShow = show;
        mMainView = mainView;
        mDirtyAll = invalideAll;
        // The first table uses the default curve and the 100 ms default duration.
        buildInterpolationTable(mInterpolator);
        loadDimensions();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setForAnim(boolean forAnim) {
        mForAnim = forAnim;
    }

    /**
     * Entry i holds the curve at i / size. The first entry is the curve at 0, the last stops short
     * of 1, and draw supplies 1 once the index reaches size. A duration under half a frame gives
     * an empty table, and draw then treats every frame as an end state.
     */
    public final void buildInterpolationTable(PathInterpolator interpolator) {
        // one table entry per display frame of the animation
        int size = Math.round(mAnimDuration / DefaultDisplay.getSingleFrameMs(LauncherApplication
                .getInstance()));
        mFrameInterpolation = new float[size];
        for (int i = 0; i < size; i++) {
            // With 6 entries the samples are 0, 1/6, 2/6 and so on up to 5/6.
            float p = (float) i / size;
            mFrameInterpolation[i] = interpolator.getInterpolation(p);
        }
    }

    public void setAnimDuration(int animDuration) {
        // Non-positive durations are ignored. Otherwise the table is rebuilt only if the duration
        // differs or the current curve is not the default one.
        if (animDuration > 0 && (mInterpolator != DEFAULT_INTERPOLATOR || mAnimDuration != animDuration)) {
            mAnimDuration = animDuration;
            buildInterpolationTable(DEFAULT_INTERPOLATOR);
        }
    }

    /** The show and hide animation's duration and curve (the badge scales in and out). */
    public void setScaleAnimation(int animDuration, PathInterpolator interpolator) {
        setAnimation(animDuration, interpolator);
    }

    /** Shows (true) or hides the badge, without animation. */
    public void setActive(boolean active) {
        // Passes no animate flag, so draw jumps straight to the end state.
        applyShowOrHide(active, false, false);
    }

    /** The badge is shown or being shown. */
    public boolean isActive() {
        return mShow;
    }

    /**
     * Same value as isShow and isActive: the mShow direction, not whether anything is visible on
     * screen yet.
     */
    public boolean isShown() {
        return isShow();
    }

    /** Shows or hides the badge; smartTurn restarts the animation when only the animate flag changed. */
    public void update(boolean show, boolean animate, boolean smartTurn) {
        applyShowOrHide(show, animate, smartTurn);
    }

    /** Alpha of the badge drawable, 0 to 255. */
    public void setAlpha(int alpha) {
        // Only the face that getBadgeDrawable returns right now has its alpha changed.
        Drawable drawable = getBadgeDrawable();
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        invalidateBadge();
    }

    /** Hidden again at once, with nothing left to draw or animate. */
    public void reset() {
        mShow = false;
        mNeedDraw = false;
        animPending = false;
        mFrameIndex = 0;
        invalidateBadge();
    }

    public boolean isAnimPending() {
        return animPending;
    }

    public void setAnimPending(boolean pending) {
        animPending = pending;
    }

    /**
     * Rebuilds the table only on a change; curves are compared by reference.
     */
    public void setAnimation(int animDuration, PathInterpolator interpolator) {
        if (animDuration != mAnimDuration || interpolator != mInterpolator) {
            mInterpolator = interpolator;
            mAnimDuration = animDuration;
            buildInterpolationTable(interpolator);
        }
    }

    public void setIcon(Drawable normalDrawable, Drawable pressedDrawable) {
        setBadgeDrawables(normalDrawable, pressedDrawable);
    }

    /**
     * A null normal drawable is ignored, pressed drawable included. An existing holder is reused,
     * so its pressed flag survives. The pressed drawable may be null, and getDrawable then falls
     * back to the normal one.
     */
    public void setBadgeDrawables(Drawable normalDrawable, Drawable pressedDrawable) {
        if (null != normalDrawable) {
            if (mBadgeDrawable == null) {
                mBadgeDrawable = new BadgeDrawable(normalDrawable, pressedDrawable);
            } else {
                mBadgeDrawable.setNormalDrawable(normalDrawable);
                mBadgeDrawable.setPressedDrawable(pressedDrawable);
            }
        }
    }

    /**
     * A scale of 0 formats as a zero count and selects the first vertical offset.
     */
    public void updateBadgeLayout() {
        computeOffsets(0);
    }

    /**
     * The horizontal offset is a base dimension, chosen by container, display mode and formatted
     * text length, plus a per-container offset chosen by grid size. iconScale is formatted as a
     * badge count and also selects the vertical offset.
     */
    public void computeOffsets(int iconScale) {
        if (null == mMainView) {
            return;
        }
        int baseoffset = mMainView.getResources().getDimensionPixelSize(2131166842);
        // A host that is neither an ItemIcon nor a DragView keeps -100. A DragView's own drag
        // container replaces any earlier value.
        long container = -100L;
        if (mMainView instanceof ItemIcon) {
            container = ((ItemIcon) mMainView).getItemContainer();
        }

        String formattedText = BadgeRenderer.formatBadgeCount(iconScale);
        if (mMainView instanceof DragView) {
            DragView dragView = (DragView) mMainView;
            container = dragView.getDragItemContainer();
        }

        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        int y = lem.getCellCountY();
        int x = lem.getCellCountX();

        // Text lengths outside 2 to 6 keep this base offset.
        int offsetX = baseoffset;
        int displayMode = lem.getDisplayMode();
        // Container -101 reads one set of dimensions per display mode and every other container
        // reads a second set. Modes other than 1 and 2 use the third set in each, and lengths 5
        // and 6 share one dimension.
        if (container == -101L) {
            if (displayMode == 2) {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167757);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167283);
                } else if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167285);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167287);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167287);
                }
            } else if (displayMode == 1) {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167757);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167759);
                } else if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167761);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167763);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167763);
                }
            } else {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168994);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168996);
                } else if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168998);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131169000);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131169000);
                }
            }
        } else {
            if (displayMode == 2) {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167280);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167282);
                } else if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167284);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167286);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167286);
                }
            } else if (displayMode == 1) {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167756);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167758);
                }
                if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167760);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167762);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131167762);
                }
            } else {
                if (formattedText.length() == 2) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168993);
                } else if (formattedText.length() == 3) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168995);
                } else if (formattedText.length() == 4) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168997);
                } else if (formattedText.length() == 5) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168999);
                } else if (formattedText.length() == 6) {
                    offsetX = mMainView.getResources().getDimensionPixelSize(2131168999);
                }
            }
        }
        // On a grid 6 wide and 5 tall, containers -100 and -1 take the hotseat offsets, -101 the
        // drag offsets and others the folder offsets. A grid 7 wide swaps folder for dock. For
        // example, container -101 in mode 2 on the 6-wide grid gives mDragOffsetMode2 plus
        // offsetX.
        if (y == 5 && x == 6) {
            if (container != -100L && container != -1L) {
                if (container == -101L) {
                    if (displayMode == 2) {
                        setOffsetX(mDragOffsetMode2 + offsetX);
                    } else if (displayMode == 0) {
                        setOffsetX(mDragOffsetMode0 + offsetX);
                    } else {
                        setOffsetX(mDragOffsetMode1 + offsetX);
                    }
                } else {
                    if (displayMode == 2) {
                        setOffsetX(mFolderOffsetMode2 + offsetX);
                    } else if (displayMode == 0) {
                        setOffsetX(mFolderOffsetMode0 + offsetX);
                    } else {
                        setOffsetX(mFolderOffsetMode1 + offsetX);
                    }
                }
            } else {
                if (displayMode == 2) {
                    setOffsetX(mHotseatOffsetMode2 + offsetX);
                } else if (displayMode == 0) {
                    setOffsetX(mHotseatOffsetMode0 + offsetX);
                } else {
                    setOffsetX(mHotseatOffsetMode1 + offsetX);
                }
            }
        } else if (y == 5 && x == 7) {
            if (container != -100L && container != -1L) {
                if (container == -101L) {
                    if (displayMode == 2) {
                        setOffsetX(mDragOffsetMode2 + offsetX);
                    } else if (displayMode == 0) {
                        setOffsetX(mDragOffsetMode0 + offsetX);
                    } else {
                        setOffsetX(mDragOffsetMode1 + offsetX);
                    }
                } else {
                    if (displayMode == 2) {
                        setOffsetX(mDockOffsetMode2 + offsetX);
                    } else if (displayMode == 0) {
                        setOffsetX(mDockOffsetMode0 + offsetX);
                    } else {
                        setOffsetX(mDockOffsetMode1 + offsetX);
                    }
                }
            } else {
                if (displayMode == 2) {
                    setOffsetX(mHotseatOffsetMode2 + offsetX);
                } else if (displayMode == 0) {
                    setOffsetX(mHotseatOffsetMode0 + offsetX);
                } else {
                    setOffsetX(mHotseatOffsetMode1 + offsetX);
                }
            }
        } else if (container == -101L) {
            if (displayMode == 2) {
                setOffsetX(mUserFolderOffsetMode2 + offsetX);
            } else if (displayMode == 0) {
                setOffsetX(mUserFolderOffsetMode0 + offsetX);
            } else {
                setOffsetX(mUserFolderOffsetMode1 + offsetX);
            }
        } else {
            if (displayMode == 2) {
                setOffsetX(mWorkspaceOffsetMode2 + offsetX);
            } else if (displayMode == 0) {
                setOffsetX(mWorkspaceOffsetMode0 + offsetX);
            } else {
                setOffsetX(mWorkspaceOffsetMode1 + offsetX);
            }
        }
        // The vertical offset depends only on whether iconScale is zero.
        if (iconScale == 0) {
            setOffsetY(mMainView.getResources().getDimensionPixelSize(2131166839));
        } else {
            setOffsetY(mMainView.getResources().getDimensionPixelSize(2131166841));
        }
    }

    /**
     * offset needs at least two entries, which are subtracted from the stored X and Y offsets.
     * Lengths 1–2 use the short offset, 3–4 the medium one and 5 the long one. Any other length
     * leaves the X offset as it was, but Y is always set.
     */
    public void setBadgeOffsets(int badgeCount, int[] offset) {
        String formattedText = BadgeRenderer.formatBadgeCount(badgeCount);
        int textLength = formattedText.length();
        if (textLength == 1 || textLength == 2) {
            setOffsetX(mBadgeOffsetXShort - offset[0]);
        } else if (textLength == 3 || textLength == 4) {
            setOffsetX(mBadgeOffsetXMedium - offset[0]);
        } else if (textLength == 5) {
            setOffsetX(mBadgeOffsetXLong - offset[0]);
        }
        setOffsetY(mBadgeOffsetY - offset[1]);
    }

    /**
     * Jumps to the frame for progress and sets the direction to hiding. If mForAnim is set, draw
     * counts down from there: with 6 entries, 0.5 gives frames 3, 2, 1, 0. Without it, the next
     * draw draws nothing and clears mNeedDraw.
     */
    public final void forceProgress(float progress) {
        if (null == mBadgeDrawable || null == mMainView) {
            return;
        }
        mShow = false;
        mFrameIndex = (int) (mFrameInterpolation.length * progress);
        mNeedDraw = true;
        invalidateBadge();
    }

    /**
     * Afterwards the show, hide, draw and invalidate paths return early. A later setBadgeDrawables
     * would create a new holder, but mMainView stays null.
     */
    public void detach() {
        mMainView = null;
        mBadgeDrawable = null;
    }

    public boolean isNeedDraw() {
        return mNeedDraw;
    }

    /**
     * True for exactly the seven menu states listed.
     */
    public boolean isMenuMode(LauncherState state) {
        if (state == LauncherState.MENU || state == LauncherState.MENU_FOLDER
                || state == LauncherState.MENU_HAND || state == LauncherState.MENU_DRAG
                || state == LauncherState.MENU_FOLDER_DRAG || state == LauncherState.MENU_ALL_APPS
                || state == LauncherState.MENU_ALL_APPS_DRAG ) {
            return true;
        }
        return false;
    }

    /**
     * Unless isQuadeTixProcess is true, a fold between the workspace or user folder and a menu
     * state, in either direction, counts as visible, and any other menu state as hidden. Every
     * remaining case falls back to mAlwaysShow.
     */
    public boolean isVisibleInState() {
        if (!LauncherApplication.isQuadeTixProcess()) {
            Launcher launcher = Launcher.getInstance();
            if (null != launcher) {
                LauncherState state = launcher.getState();
                LauncherState from = launcher.getLastState();
                // Counts as folding only when the workspace and its current screen both exist.
                boolean inFolding = null != launcher.getWorkspace() && null != launcher.getWorkspace().getCurrentScreen() 
                      && launcher.getWorkspace().getCurrentScreen().isFolding();
                if (inFolding && (state == LauncherState.WORKSPACE && isMenuMode(from)
                        || from == LauncherState.WORKSPACE && isMenuMode(state))) {
                    return true;
                }
                if (inFolding && (state == LauncherState.USER_FOLDER && isMenuMode(from)
                        || from == LauncherState.USER_FOLDER && isMenuMode(state))) {
                    return true;
                }
                if (launcher.isMenuState()) {
                    return false;
                }
            }
        }
        if (isAlwaysShow()) {
            return true;
        }
        return false;
    }

    public boolean isShow() {
        return mShow;
    }
    
    public boolean isAlwaysShow() {
        return mAlwaysShow;
    }

    /**
     * Each call draws one frame. A 6-entry animated show draws table[0] through table[5] and then
     * 1. The index then reaches 7, invalidation stops and mNeedDraw stays set, so later draws
     * repeat progress 1. An animated hide from frame 5 draws table[5] down to table[0], and then
     * the index is -1, which clears mNeedDraw.
     */
    public void draw(Canvas canvas) {
        if (mBadgeDrawable == null || mFrameInterpolation == null || !mNeedDraw) {
            return;
        }

        final int newK = mFrameInterpolation.length;
        float newP = 0;

        if (mShow) {
            if (mForAnim) {
                if (mFrameIndex >= newK) {
                    newP = 1f;
                } else if (mFrameIndex >= 0) {
                    newP = mFrameInterpolation[mFrameIndex];
                }
                mFrameIndex++;
            } else {
                newP = 1f;
            }
        } else {
            if (mForAnim) {
                if (mFrameIndex < newK && mFrameIndex >= 0) {
                    newP = mFrameInterpolation[mFrameIndex];
                }
                mFrameIndex--;
            } else {
                newP = 0f;
            }
        }
        // A hidden badge without animation draws nothing on this call.
        if (mForAnim || mShow) {
            drawProgress(canvas, newP);
        }
        // Past either end, or without animation, the host stops being invalidated; only a hidden
        // badge also drops mNeedDraw.
        if (!mForAnim || mFrameIndex > newK || mFrameIndex < 0) {
            if (!mShow) {
                mNeedDraw = false;
            }
        } else {
            invalidateBadge();
        }
    }

    /**
     * The dirty rectangle is the scroll position plus the badge offset, sized by the normal
     * drawable even while the pressed face shows. For example, scroll (0,0), offset (40,4) and a
     * 20×20 drawable give (40,4,60,24).
     */
    public void invalidateBadge() {
        if (mMainView != null && mBadgeDrawable != null) {
            int w = mBadgeDrawable.getDrawableWidth();
            int h = mBadgeDrawable.getDrawableHeight();

            int dx = mMainView.getScrollX();
            int dy = mMainView.getScrollY();

            final int left = dx + mOffsetX;
            final int top = dy + mOffsetY;
            final int right = left + w;
            final int bottom = top + h;

            if (mDirtyAll) {
                mMainView.invalidate();
            } else {
                mMainView.invalidate(left, top, right, bottom);
            }
        } else {
            Logger.debug("BadgeIcon", "invalidateBadge mBadgeDrawable: " + mBadgeDrawable
                    + ", mMainView: " + mMainView);
        }
    }

    /**
     * Called from the constructor, so mMainView must already be set. Each group's three values
     * follow display modes 0, 1 and 2.
     */
    public final void loadDimensions() {
        mWorkspaceOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131168987);
        mWorkspaceOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167750);
        mWorkspaceOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167274);

        mHotseatOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131168989);
        mHotseatOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167752);
        mHotseatOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167276);

        mFolderOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131168990);
        mFolderOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167753);
        mFolderOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167277);

        mDockOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131168992);
        mDockOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167755);
        mDockOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167279);

        mUserFolderOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131169001);
        mUserFolderOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167764);
        mUserFolderOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167288);

        mDragOffsetMode0 = mMainView.getResources().getDimensionPixelSize(2131168991);
        mDragOffsetMode1 = mMainView.getResources().getDimensionPixelSize(2131167754);
        mDragOffsetMode2 = mMainView.getResources().getDimensionPixelSize(2131167278);
        
        mMenuOffsetA = mMainView.getResources().getDimensionPixelSize(2131168991);
        mMenuOffsetB = mMainView.getResources().getDimensionPixelSize(2131167754);
        mMenuOffsetC = mMainView.getResources().getDimensionPixelSize(2131167278);

        Resources res = mMainView.getResources();
        mBadgeOffsetXShort = res.getDimensionPixelSize(2131165687);
        mBadgeOffsetXMedium = res.getDimensionPixelSize(2131165688);
        mBadgeOffsetXLong = res.getDimensionPixelSize(2131165689);
        mBadgeOffsetY = res.getDimensionPixelSize(2131165690);
    }

    /**
     * Holds the normal and pressed faces; width and height always come from the normal face.
     */
    public class BadgeDrawable {
        public Drawable normalDrawable;
        public Drawable pressedDrawable;
        public boolean pressed = false;

        public BadgeDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
            this.normalDrawable = normalDrawable;
            this.pressedDrawable = pressedDrawable;
        }

        /**
         * When pressed but no pressed face is set, the normal face is returned.
         */
        public Drawable getDrawable() {
            if (!pressed) {
                return normalDrawable;
            }
            return pressedDrawable == null ? normalDrawable : pressedDrawable;
        }

        public int getDrawableHeight() {
            return normalDrawable != null ? normalDrawable.getIntrinsicHeight() : 0;
        }

        public int getDrawableWidth() {
            return normalDrawable != null ? normalDrawable.getIntrinsicWidth() : 0;
        }

        public boolean isPressed() {
            return pressed;
        }

        public void setPressed(boolean press) {
            pressed = press;
        }

        public void setNormalDrawable(Drawable normalDrawable) {
            this.normalDrawable = normalDrawable;
        }

        public void setPressedDrawable(Drawable pressedDrawable) {
            this.pressedDrawable = pressedDrawable;
        }
    }

    /**
     * Only records the flag; setPressedState is what switches the badge face.
     */
    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    // 设置小红点是否按压状态
    public void setPressedState(boolean pressed) {
        if (null == mBadgeDrawable) {
            return;
        }
        Logger.debug("BadgeIcon", "BadgeIcon setIsPressed:" + pressed + " mNeedDraw:" + mNeedDraw
                + " mShow:" + mShow + " mForAnim:" + mForAnim);
        boolean oldPressed = mBadgeDrawable.isPressed();
        if (oldPressed != pressed) {
            mBadgeDrawable.setPressed(pressed);
            // While shown, switching faces forces a drawn frame at full progress with no
            // animation. While hidden, only an invalidate is issued and mNeedDraw is left as it
            // was.
            if (mShow) {
                mNeedDraw = true;
                mForAnim = false;
            }
            invalidateBadge();
        }
    }
    
    /**
     * invalidateBadge reads the new value the next time it computes the dirty rectangle.
     */
    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }
}
