/*
 * Lays out and animates a paged row of page indicators, one VSLauncherIndicator per cell layout of
 * the attached workspace, and forwards drag-and-drop callbacks to a drag presenter.
 * populateIndicators builds the row from the workspace's children. updateCurrentIndicator and
 * updateIndicatorScroll then mark the current page and blend alphas as the workspace moves.
 * showWorkspacePreview and hideWorkspacePreview wrap getShowHideAnimator, which computes per-child
 * start and target translations and returns one animator that slides the indicators, fades them
 * and updates the page-number text. State carried between calls includes showing, the offsets and
 * startOffsets arrays, previousChildCount captured at the last show, and baseOffset. setWorkspace,
 * setIndicatorText and setPresenter need to run before the row is shown or dragged over.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.FenvaTecLauncher.LauncherState2;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.ItemInfo2;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.contract.DragPresenter;
import com.evmerel.fenvatec.ui.contract.PresenterHost;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.indicator.IndicatorInterpolators;
import com.evmerel.fenvatec.ui.indicator.VSLauncherIndicator;
import com.evmerel.fenvatec.ui.presenter.IndicatorPresenter;
import com.evmerel.fenvatec.ui.presenter.WorkspacePresenter.State;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.anim.BezierPathFactory;
import com.evmerel.fenvatec.util.log.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Every child is treated as a VSLauncherIndicator, one per workspace page in the same order;
 * several loops cast each child without checking its type.
 */
public class VSWorkspaceIndicatorContainer extends VSPagedItemsView implements View.OnClickListener,
        VSPagedView.PagedViewListener, PresenterHost ,VSLauncherIndicator.DragListener{

    /**
     * Receives the forwarded drag callbacks; some forwarders call it without a null check, so
     * setPresenter has to run before any drag starts.
     */
    private DragPresenter.DragPresenterCallback presenter;

    private FenvaTecWorkspace workspace;

    private Drawable nomalPreviewBg;
    private Drawable dragActiveBg;
    private Drawable dragUnavailableBg;

    /**
     * Width in pixels of the edge strips held in leftRect and rightRect, read from resources in
     * onFinishInflate.
     */
    private int scrollZoneWidth;
    /**
     * Layer type given to each indicator's container; it is stored so that indicators inserted
     * later by addCellLayoutPreview get the same type.
     */
    private int layerType;

    /**
     * Pixel size of the dragViewScale dimension, read once in onFinishInflate.
     */
    private float finalScaleDps;
    private int indicatorType = 0;

    /**
     * Set from the last getShowHideAnimator call that got past its early checks; a repeated call
     * with the same value returns null, and onPageSwitched and addCellLayoutPreview act only while
     * it is true.
     */
    private boolean showing = false;

    /**
     * Scroll zones along the left and right edges, filled in by onMeasure the first time it finds
     * either rect empty.
     */
    private Rect leftRect = new Rect();
    private Rect rightRect = new Rect();

    /**
     * Shown target translationX of each child, recomputed on every show; a hide animates from
     * these values back to startOffsets.
     */
    private float[] offsets = new float[10];//偏移量
    /**
     * Child count recorded at the last show; a hide compares the current count with it to tell
     * added pages from removed ones.
     */
    private int previousChildCount = 0;
    /**
     * Uniform offset used while every indicator fits on one page; it carries over from show to
     * hide because the hide adjusts the value the show chose.
     */
    private float baseOffset = 0;
    /**
     * Resting translationX of each child, which is where a show starts and where a hide ends.
     */
    private float[] startOffsets = new float[10];//偏移量，做动画前的

    /**
     * One animator shared by all animatePreviewPush calls; each call cancels it and replaces its
     * listeners before starting it again.
     */
    private ValueAnimator pushAnimator = ValueAnimator.ofFloat(0, 1); //滑动

    public ImageView animIndicatorFst; //动画指示器-第一个
    public ImageView animIndicatorSec; //动画指示器-第二个
    public ImageView animMirafenIndicator;
    /**
     * Page-number text, shown only when the indicators reach or pass one page; show and hide use
     * it without null checks, so setIndicatorText must run first.
     */
    public TextView indicatorText;
    private Context context = null ;
    private static Path bezierPath = BezierPathFactory.create(new PointF(0.16f, 0.17f), new PointF(0.13f, 1.0f));

    public VSWorkspaceIndicatorContainer(Context context) {
        this(context, null);
    }

    public VSWorkspaceIndicatorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSWorkspaceIndicatorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 在居中显示时，设置内容的偏移量
     *
     * @param indicatorSize
     *            指示点的个数
     * @param startOffset
     *            内容起始偏移量
     */
    private void setUniformOffsets(int indicatorSize, float startOffset) {
        // Replaces the array so its length always equals indicatorSize, and gives every child the
        // same offset mirrored by the direction sign; for example startOffset 20 with sign -1
        // gives -20 for each child.
        startOffsets = new float[indicatorSize];
        for (int i = 0; i < indicatorSize; i++) {
            startOffsets[i] = DeviceUtils2.getDirectionSign() * startOffset;
        }
    }

    /**
     * 设置指示器的透明度
     *
     * @param currentIndex
     *            index 指示器中的序号
     * @param pagePercent
     *            page 滑动完成的白分比
     * @param isCurrency
     *            是否为当前页
     */
    private void setIndicatorAlpha(int currentIndex, int pagePercent, boolean isCurrency) {
        // Returns null for an index past the last child, so callers may pass index + 1 at the end
        // of the row.
        VSLauncherIndicator indicator = getIndicatorAt(currentIndex);
        if (indicator != null) {
            // DeviceUtils2 maps the 0–99 scroll percent, and whether this is the page the scroll
            // started from, to the indicator's alpha.
            indicator.getIndicator().setAlpha(DeviceUtils2.getIndicatorAlpha(pagePercent, isCurrency));
        }
    }

    /**
     * 分页显示时，设置内容的偏移量
     *
     * @param indicatorSize
     *            指示器中指示点的个数
     * @param isLTR
     *            左对齐或右对齐
     * @param isCenter
     *            是全屏显示居中还是分页显示居中
     */
    private void setPagedOffsets(int indicatorSize, boolean isLTR, boolean isCenter) {
        // Each child's resting offset is indicatorSpareWidth minus the child's slot in its page's
        // centred row. Every call shown here passes isLTR false, whose spare width is half of the
        // screen width minus indicatorTextTransY, less one indicatorWidth.
        startOffsets = new float[indicatorSize];
        float indicatorSpareWidth;
        float startOffset;
        if (isLTR) {
            indicatorSpareWidth = (FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth()
                    - indicatorTextTransY - indicatorWidth)
                    / 2f * DeviceUtils2.getDirectionSign();
        } else {
            indicatorSpareWidth = DeviceUtils2.getDirectionSign()
                    * ((FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth()
                    - indicatorTextTransY) / 2f - indicatorWidth);
        }

        float space;
        for (int i = 0; i < indicatorSize; i++) {
            // Only a short last page, where the size is not a multiple of pageItemCount, gets its
            // own centring width; full pages are centred for pageItemCount indicators.
            if ((i / pageItemCount) == (getPageCount() - 1) && indicatorSize % pageItemCount != 0) {
                if (isCenter == false) {
                    // In the non-centred case the short page is widened by the number of children
                    // lost since the last show and capped at a full page; for example
                    // pageItemCount 9, previousChildCount 13 and indicatorSize 11 give 13 - 11 + 2
                    // = 4 slots.
                    int lastPageItemCount = previousChildCount - indicatorSize;
                    lastPageItemCount = (indicatorSize % pageItemCount) + lastPageItemCount;
                    if (lastPageItemCount > pageItemCount) {
                        lastPageItemCount = pageItemCount;
                    }
                    space = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth()
                            - (indicatorWidth * lastPageItemCount);
                } else {
                    space = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth()
                            - (indicatorWidth * (indicatorSize % pageItemCount));
                }
            } else {

                space = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth()
                        - (indicatorWidth * pageItemCount);
            }
            // Example with screen width 1080, indicatorWidth 40, pageItemCount 9, 12 indicators
            // and two pages: index 10 is on the short page of 3, so space = (1080 - 120) / 2 = 480
            // and startOffset = 480 + 40 * 1 = 520 before the sign is applied.
            space /= 2f;
            if (true == isLTR) {
                startOffset = DeviceUtils2.getDirectionSign() * (space + indicatorWidth * (i % pageItemCount));
            } else {
                startOffset = DeviceUtils2.getDirectionSign() * (space + indicatorWidth * (i % pageItemCount));
            }

            startOffsets[i] = indicatorSpareWidth - startOffset;
        }
    }

    /**
     * 获取分页后的信息
     *
     * @param currentPageItemsIndex
     *            当前的页面
     * @param currentIndicator
     *            总页数
     * @return 指示器的文本信息
     */
    private String formatPageNumber(int currentPageItemsIndex, int currentIndicator) {
        // The first argument is the zero-based page and is shown plus one; the second is the
        // total. RTL puts the total first, so (1, 5) gives 2/5 in LTR and 5/2 in RTL.
        String locale = context.getResources().getConfiguration().locale.getCountry();
        NumberFormat nf = NumberFormat.getInstance();
        // For countries that AppConstants marks as using native digits, the default-locale
        // NumberFormat renders the numbers; all other countries get plain decimal strings.
        if (AppConstants.usesNativeDigits(locale)) {
            return DeviceUtils2.isLayoutRtl() ? nf.format(currentIndicator) + "/" + nf.format(currentPageItemsIndex + 1)
                    : nf.format(currentPageItemsIndex + 1) + "/" + nf.format(currentIndicator);
        } else {
            return DeviceUtils2.isLayoutRtl() ? String.valueOf(currentIndicator) + "/" + String.valueOf((currentPageItemsIndex + 1))
                    : String.valueOf(currentPageItemsIndex + 1) + "/" + String.valueOf(currentIndicator);
        }
    }

    private VSLauncherIndicator getIndicatorAt(int index) {
        View view = getChildAt(index);
        if (view instanceof VSLauncherIndicator) {
            return (VSLauncherIndicator) view;
        }
        return null;
    }

    /**
     * Get the animator to show or hide the preview
     *
     * @param show
     *            if true to show preview, else to hide
     * @param animated
     *            if true to animate the state changes, else to change state
     *            immediately
     * @param menu
     *            if true to shift the indicator up by the menu bar height, else not
     * @return the animator if animated is true; null if animated is false or nothing changes
     */
    public Animator getShowHideAnimator(boolean show, boolean animated, final boolean menu, int curPageIndex,
            TimeInterpolator alphaInterpolator, final TimeInterpolator translationInterpolator) {

        // Returns null without changing anything when the requested state already holds, or when
        // the launcher or either workspace is missing; showing is updated only by a call that gets
        // past these checks.
        if (showing == show || FenvaTecLauncher.getInstance() == null
                || FenvaTecLauncher.getInstance().getWorkspace() == null) {
            return null;
        }

        if (getWorkspace() == null) {
            return null;
        }
        // Stays null when not animated; the final state is then applied synchronously further down
        // and null is returned.
        ValueAnimator animator = null;
        if (true == animated) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }

        Resources res = getResources();
        int currBottomLeavePixel;

        int indicatorTop = ConfigManager.getInstance().getIndicatorConfig().getPreviewBottomMargin();
        Logger.d("Launcher.WorkspaceIndicatorContainer", "getShowHideAnim previewBottomMargin:" + indicatorTop);
        currBottomLeavePixel = indicatorTop;
        // The bottom margin is the configured preview margin minus half the height difference
        // between the slider and the animated indicator; for example 100 - (48 - 24) / 2 = 88.
        currBottomLeavePixel = currBottomLeavePixel - (res.getDimensionPixelSize(R.dimen.slider_indicator_height)
                - res.getDimensionPixelOffset(R.dimen.anim_indicator_height)) / 2;
        if (show) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // The margin is written only for the launcher's current workspace, and only when it
            // changed, to avoid extra layout passes.
            if ((lp.bottomMargin != currBottomLeavePixel) && (workspace == FenvaTecLauncher.getInstance().getWorkspace())) {
                lp.bottomMargin = currBottomLeavePixel;
                requestLayout();
            }
            // Rebuilds the children before childCount is read, so a show always works on a fresh
            // row that matches the workspace pages.
            populateIndicators();
        }

        final int childCount = getChildCount();
        if (show == true) {
            // A show starts a new cycle: offsets is sized to the new row and previousChildCount
            // records that size for the matching hide.
            this.offsets = new float[childCount];

            previousChildCount = childCount;
        } else {
            // The array is only widened, never shrunk, so a hide with fewer children keeps the
            // longer array and the loops below stop at childCount.
            if (offsets.length < childCount) {
                float[] newOffsets = new float[childCount];
                for (int i = 0; i < childCount; i++) {
                    if (i < offsets.length) {
                        newOffsets[i] = offsets[i];
                    } else if (i < 2) {
                        // With fewer than two earlier entries there is no spacing to continue, so
                        // the previous value is repeated.
                        newOffsets[i] = i > 0 ? newOffsets[i - 1] : 0;
                    } else {
                        // Grows the offsets array by continuing the spacing of the last two known
                        // entries, so a hide that sees more children than the last show still has
                        // a target for each child. It reads the two previous entries.
                        newOffsets[i] = newOffsets[i - 1] + (newOffsets[i - 1] - newOffsets[i - 2]);
                    }
                }
                offsets = newOffsets;
            }
        }

        // The workspace state selects the resting offsets: MENU_WORKSPACE shows with no base
        // shift, while the normal state shifts a single-page row by half an indicator width.
        State state = FenvaTecLauncher.getInstance().getWorkspace().getState();
        if (show) {
            if (state == State.MENU_WORKSPACE) {
                baseOffset = 0;
                // 在PageItem间运动
                if (childCount <= pageItemCount) {
                    setUniformOffsets(childCount, baseOffset);
                } else {
                    setPagedOffsets(childCount, false, true);
                }
            } else {
                // 如果非分页内
                if (childCount <= pageItemCount) {
                    // For example indicatorWidth 40 gives baseOffset 20 for every child of a row
                    // that fits on one page.
                    baseOffset = indicatorWidth / 2.0f;
                    setUniformOffsets(childCount, baseOffset);
                } else if (childCount == pageItemCount + 1) {
                    baseOffset = 0;
                    setUniformOffsets(childCount, baseOffset);
                } else {
                    baseOffset = 0;
                    setPagedOffsets(childCount, false, true);
                }
            }
        } else {
            if (state == State.MENU_WORKSPACE) {
                if (childCount <= pageItemCount) {
                    // In menu state, a row that grew but still fits on one page rests half an
                    // indicator width to the other side.
                    if (childCount > previousChildCount && childCount <= pageItemCount) {
                        baseOffset = -indicatorWidth / 2.0f;
                    } else {
                        baseOffset = 0;
                    }
                    setUniformOffsets(childCount, baseOffset);
                } else {
                    setPagedOffsets(childCount, false, true);
                }
            } else {
                if (childCount > pageItemCount) {
                    // Past one page the non-centred paged offsets are used, which size the short
                    // last page from the number of children lost since the show.
                    setPagedOffsets(childCount, false, false);
                } else {
                    if ((baseOffset != 0) && (childCount <= previousChildCount)) {
                        // A shrinking row moves the shift by half an indicator width for each page
                        // lost beyond the first; for example baseOffset 20, indicatorWidth 40 and
                        // a drop from 5 to 2 children give 20 + (5 - 2 - 1) * 20 = 60. Losing
                        // exactly one page leaves the shift unchanged.
                        baseOffset = baseOffset + ((previousChildCount - childCount - 1) * indicatorWidth / 2.0f);
                    }
                    setUniformOffsets(childCount, baseOffset);
                }

                // Clamped so that a normal-state hide never ends with a negative uniform shift.
                if (baseOffset < 0) {
                    baseOffset = 0;
                    setUniformOffsets(childCount, baseOffset);
                }
            }
        }

        final float currBottomLeavePixel_buf = currBottomLeavePixel;
        int barHeight = ConfigManager.getInstance().getIndicatorConfig().getMenuBarHeight();
        // When menu is true the text is lifted by the menu bar height; for example a 120 px bar
        // gives -120.
        final float translationY = menu ? -barHeight : 0;

        // The page-number text is laid out only when a show passes one page, or when a menu-state
        // hide sees the row grow past one page from a single page at show.
        if ((show && childCount > pageItemCount) || ((FenvaTecLauncher.getInstance().getWorkspace().getState() == State.MENU_WORKSPACE) && childCount > pageItemCount && previousChildCount <= pageItemCount && !show)) {

            indicatorText.setText(formatPageNumber(getWorkspace().getNextPage(), childCount));
            // UNSPECIFIED specs measure the text at its natural height, which the bottom margin
            // below centres within the slider height.
            int widthMeasureWrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureWrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            indicatorText.measure(widthMeasureWrap, heightMeasureWrap);
            if (workspace == FenvaTecLauncher.getInstance().getWorkspace()) {
                MarginLayoutParams mlp = (MarginLayoutParams) indicatorText.getLayoutParams();
                // Text margin = row margin + (slider height - text height) / 2 - half the digital
                // indicator top margin; for example 88 + (48 - 30) / 2 - 8 / 2 = 93.
                int currTxtbottomMargin = (int) (currBottomLeavePixel_buf + (res
                        .getDimensionPixelSize(R.dimen.slider_indicator_height) - indicatorText.getMeasuredHeight()) / 2f
                        - res.getDimension(R.dimen.indicator_digital_indicator_marginTop) / 2f);
                if (mlp.bottomMargin != (currTxtbottomMargin)) {
                    mlp.bottomMargin = currTxtbottomMargin;
                    indicatorText.requestLayout();
                }
            }
        }
        // On a hide with at least a full page, the total counts one extra page when the row is
        // below the maximum screen count and either the launcher is in WORKSPACE showing this
        // workspace, or in USER_FOLDER with this container on another workspace. For example 6
        // children, maximum 9 and workspace state make the text read k/7.
        if (!show && FenvaTecLauncher.getInstance() != null && childCount >= pageItemCount) {
            int currPageCount = childCount;
            boolean isNeedAddPage = false;
            if (childCount == FenvaTecLauncherEnvironmentManager.getInstance().getMaxScreens(workspace instanceof VSFolderPagedView)
                    || ((FenvaTecLauncher.getInstance().getState() != LauncherState2.WORKSPACE
                    || getWorkspace() != FenvaTecLauncher.getInstance().getWorkspace())
                    && (FenvaTecLauncher.getInstance().getState() != LauncherState2.USER_FOLDER
                    || getWorkspace() == FenvaTecLauncher.getInstance().getWorkspace()))) {
                isNeedAddPage = false;
            } else {
                isNeedAddPage = true;
            }

            currPageCount = isNeedAddPage ? (childCount + 1) : childCount;

            indicatorText.setText(formatPageNumber(getWorkspace().getNextPage(), currPageCount));
            indicatorText.requestLayout();
        }

        // Show targets centre each page's indicators on its middle slot, spaced by
        // indicatorGapScale and mirrored by the direction sign; the last page counts only its own
        // children.
        if (show) {
            for (int i = 0; i < childCount; i++) {

                int pageIndex = i / this.pageItemCount;

                int itemCountPerPage = this.pageItemCount;
                if (pageIndex == getPageCount() - 1) {
                    itemCountPerPage = childCount - (this.pageItemCount * pageIndex);
                }
                // Odd example: 5 children on one page with middle 2 give targets -2g, -g, 0, g,
                // 2g. Even example: 4 children with middle 2 give -1.5g, -0.5g, 0.5g, 1.5g, so the
                // row stays symmetric.
                int centerPosition = (itemCountPerPage / 2) + (pageIndex * this.pageItemCount);

                Logger.d("Launcher.WorkspaceIndicatorContainer",
                        "child index：" + i + " page index：" + pageIndex + " page items：" + itemCountPerPage + " middle：" + centerPosition);
                if (itemCountPerPage % 2 == 0) {
                    if (i < centerPosition) {
                        // Left of the middle: the nearest element moves half a gap
                        if (i == (centerPosition - 1)) {
                            this.offsets[i] = DeviceUtils2.getDirectionSign() * -1
                                    * indicatorGapScale / 2.0f;
                        } else {
                            // The other elements move their distance to the middle plus half a gap
                            this.offsets[i] = DeviceUtils2.getDirectionSign() * ((-1)
                                    * indicatorGapScale * (centerPosition - i - 1)
                                    - indicatorGapScale / 2.0f);
                        }
                    } else {
                        if (i == centerPosition) {
                            // The middle element moves half a gap
                            this.offsets[i] = DeviceUtils2.getDirectionSign() * 1
                                    * indicatorGapScale / 2.0f;
                        } else {
                            this.offsets[i] = DeviceUtils2.getDirectionSign() * (1
                                    * indicatorGapScale * (i - centerPosition)
                                    + indicatorGapScale / 2.0f);
                        }
                    }
                } else {
                    // If the element is located before the center
                    if (i < centerPosition) {
                        this.offsets[i] = DeviceUtils2.getDirectionSign() * ((-1)
                                * indicatorGapScale * (centerPosition - i));
                    } else if (i == centerPosition) {
                        this.offsets[i] = 0;
                    } else {
                        this.offsets[i] = DeviceUtils2.getDirectionSign() * (1
                                * indicatorGapScale * (i - centerPosition));
                    }
                }
            }
        }

        // True when a normal-state hide finds exactly one fewer child than the last single-page
        // show; the first placeholder then slides from the removed last slot to just past the new
        // row and fades out.
        final boolean hasAddOnePageIndicator = (!show && ((previousChildCount - childCount) == 1) && (previousChildCount <= pageItemCount)
                && (FenvaTecLauncher.getInstance().getWorkspace().getState() != State.MENU_WORKSPACE));

        // The same case for two fewer children, which uses both placeholders side by side.
        final boolean hasAddTwoPageIndicator = (!show && (previousChildCount - childCount) == 2 && previousChildCount <= pageItemCount
                && FenvaTecLauncher.getInstance().getWorkspace().getState() != State.MENU_WORKSPACE);

        float tempCurrOffset_0 = 0;
        float tempStartOffset_0 = 0;
        float tempCurrOffset_1 = 0;
        float tempStartOffset_1 = 0;
        if (hasAddOnePageIndicator) {
            if (animIndicatorFst != null) {
                int topMargin = 0;
                int m1 = res.getDimensionPixelSize(R.dimen.slider_indicator_height);
                int m2 = res.getDimensionPixelSize(R.dimen.indicator_height);
                topMargin = m1 - m2;
                MarginLayoutParams mlp0 = (MarginLayoutParams) animIndicatorFst.getLayoutParams();
                // Placeholders sit at the row margin plus half the slider-to-indicator height
                // difference; for example 88 + (48 - 32) / 2 = 96.
                int temp0 = (int) (currBottomLeavePixel_buf + topMargin / 2f);
                if (mlp0.bottomMargin != temp0) {
                    mlp0.bottomMargin = temp0;
                    animIndicatorFst.requestLayout();
                }
            }
            // Example with screen width 1080, indicatorWidth 40, gap 20, 4 children now and 5 at
            // show: end = (1080 + 160) / 2 = 620 and start = (1080 + 200 + 80) / 2 - 40 = 640,
            // each times the direction sign.
            tempCurrOffset_0 = DeviceUtils2.getDirectionSign() * (FenvaTecLauncherEnvironmentManager.getInstance()
                            .getScreenWidth() + (indicatorWidth * childCount)) / 2f;
            tempStartOffset_0 = DeviceUtils2.getDirectionSign() * (((FenvaTecLauncherEnvironmentManager.getInstance()
                            .getScreenWidth()) + (indicatorWidth * previousChildCount)
                            + (indicatorGapScale * (previousChildCount - 1))) / 2.0f
                    - indicatorWidth);
        } else if (hasAddTwoPageIndicator) {
            if (animIndicatorFst != null && animIndicatorSec != null) {
                int topMargin = 0;
                int m1 = res.getDimensionPixelSize(R.dimen.slider_indicator_height);
                int m2 = res.getDimensionPixelSize(R.dimen.indicator_height);
                topMargin = m1 - m2;
                MarginLayoutParams mlp0 = (MarginLayoutParams) animIndicatorFst.getLayoutParams();
                MarginLayoutParams mlp1 = (MarginLayoutParams) animIndicatorSec.getLayoutParams();
                int temp0 = (int) (currBottomLeavePixel_buf + topMargin / 2f);
                if (mlp0.bottomMargin != temp0) {
                    mlp0.bottomMargin = temp0;
                    animIndicatorFst.requestLayout();
                }
                int temp1 = (int) (currBottomLeavePixel_buf + topMargin / 2f);
                if (mlp1.bottomMargin != temp1) {
                    mlp1.bottomMargin = temp1;
                    animIndicatorSec.requestLayout();
                }
            }

            tempCurrOffset_0 = DeviceUtils2.getDirectionSign() * (FenvaTecLauncherEnvironmentManager.getInstance()
                            .getScreenWidth() + (indicatorWidth * childCount)) / 2f;
            // The second placeholder ends one indicatorWidth beyond the first and starts one width
            // plus one gap beyond it, so it keeps the shown spacing at the start.
            tempCurrOffset_1 = DeviceUtils2.getDirectionSign() * indicatorWidth + tempCurrOffset_0;

            tempStartOffset_0 = DeviceUtils2.getDirectionSign() * (((FenvaTecLauncherEnvironmentManager.getInstance()
                            .getScreenWidth()) + (indicatorWidth * previousChildCount)
                            + (indicatorGapScale * (previousChildCount - 1))) / 2.0f
                    - (indicatorWidth * 2.0f) - indicatorGapScale);
            tempStartOffset_1 = DeviceUtils2.getDirectionSign() * (indicatorWidth + indicatorGapScale) + tempStartOffset_0;

        }

        // Final copies so the listeners below can capture these values.
        final float currOffset_0 = tempCurrOffset_0;
        final float startOffset_0 = tempStartOffset_0;
        final float currOffset_1 = tempCurrOffset_1;
        final float startOffset_1 = tempStartOffset_1;

        if (animated) {

            // Children render through a hardware layer for the whole run; onAnimationEnd drops it
            // again, except after a cancel, where that callback returns before this step.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();

            if (FenvaTecLauncher.getInstance() != null && ((childCount > pageItemCount && show)
                    || (childCount >= pageItemCount && !show))) {
                indicatorText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                indicatorText.buildLayer();
            }
            // Runs every frame with the raw 0–1 value mapped through both interpolators: fraction
            // drives positions and transFraction drives most fades. It reads getChildCount on
            // every frame and stops at offsets.length, so children added or removed during the run
            // are tolerated.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = alphaInterpolator.getInterpolation((Float) animation.getAnimatedValue());
                    float transFraction = translationInterpolator.getInterpolation((Float) animation.getAnimatedValue());
                    int currentCount = getChildCount();
                    if (currentCount > 0) {
                        for (int i = 0; (i < currentCount) && (i < offsets.length); i++) {
                            if (show) {
                                // Linear blend from startOffsets to offsets; for example start
                                // 520, target -40 and fraction 0.25 give 520 * 0.75 + (-40) * 0.25
                                // = 380.
                                getChildAt(i).setTranslationX(startOffsets[i] * (1 - fraction) + offsets[i] * fraction);
                                // In normal state only the last child of a single-page row fades
                                // in, up to 0.3, the resting alpha the scroll code gives
                                // non-current indicators.
                                if (i == currentCount - 1 && currentCount <= pageItemCount) {
                                    if (FenvaTecLauncher.getInstance() == null
                                            || (FenvaTecLauncher.getInstance() != null
                                            && FenvaTecLauncher
                                            .getInstance()
                                            .getWorkspace() == null)) {
                                        // break leaves the child loop; the fade code below then
                                        // repeats the launcher check and returns.
                                        break;
                                    }
                                    View lastChild = getChildAt(i);
                                    if (FenvaTecLauncher.getInstance().getWorkspace().getState() == State.NORMAL) {
                                        ((VSLauncherIndicator) lastChild).getIndicator()
                                                .setAlpha(0.3F * transFraction);
                                    }
                                }
                            } else {
                                if (getWorkspace() != null) {
                                    VSLauncherIndicator indicator = (VSLauncherIndicator) getChildAt(i);
                                    // The indicator of the current page is opaque, the others half transparent
                                    if (getWorkspace().getNextPage() == i
                                            && indicator.getIndicator().getAlpha() != 1f) {
                                        indicator.getIndicator().setAlpha(1f);
                                    } else if (getWorkspace().getNextPage() != i
                                            && indicator.getIndicator().getAlpha() != 0.3f) {
                                        indicator.getIndicator().setAlpha(0.3f);
                                    }
                                }

                                if (i >= previousChildCount) {
                                    // new child - just fade in place
                                    getChildAt(i).setTranslationX(offsets[i] * (1 - fraction));
                                } else {
                                    // old child - curr pos to final pos
                                    getChildAt(i).setTranslationX(
                                            offsets[i] * (1 - fraction) + startOffsets[i] * fraction);

                                    //Add animation position translation and the transparency to the animation position
                                    if (i == currentCount - 1 && FenvaTecLauncher.getInstance() != null) {
                                        // The placeholders are moved once per frame, from the pass
                                        // over the last child, so they follow the same fraction as
                                        // the row.
                                        if (animIndicatorFst != null) {
                                            if (hasAddOnePageIndicator) {
                                                animIndicatorFst.setTranslationX(
                                                        startOffset_0 * (1 - fraction) + currOffset_0 * fraction);
                                                animIndicatorFst.setAlpha(0.3F * (1 - transFraction));
                                            } else if (hasAddTwoPageIndicator
                                                    && animIndicatorFst != null
                                                    && animIndicatorSec != null) {

                                                animIndicatorFst.setTranslationX(
                                                        startOffset_0 * (1 - fraction) + currOffset_0 * fraction);
                                                animIndicatorSec.setTranslationX(
                                                        startOffset_1 * (1 - fraction) + currOffset_1 * fraction);
                                                animIndicatorFst.setAlpha(0.3F * (1 - transFraction));
                                                animIndicatorSec.setAlpha(0.3F * (1 - transFraction));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (show) {
                        if (FenvaTecLauncher.getInstance() == null) {
                            return;
                        } else {
                            if (FenvaTecLauncher.getInstance().getWorkspace() == null) {
                                return;
                            }

                            if (FenvaTecLauncher.getInstance().getWorkspace().getState()
                                    == State.MENU_WORKSPACE) {
                                // In menu state the whole container fades in only for multi-page
                                // rows; single-page rows keep the alpha they already have.
                                if (currentCount > pageItemCount) {
                                    VSWorkspaceIndicatorContainer.this.setAlpha((1f) * transFraction);
                                } else {
                                    return;
                                }
                            } else {
                                // Exactly one page plus one: only the page text fades in, and the
                                // container alpha is left as it is.
                                if (currentCount == pageItemCount + 1) {
                                    indicatorText.setAlpha((1f) * transFraction);
                                } else if (currentCount > pageItemCount) {
                                    VSWorkspaceIndicatorContainer.this.setAlpha((1f) * transFraction);
                                } else {
                                    return;
                                }
                            }
                              indicatorText.setTranslationX(0* (1 - fraction) * DeviceUtils2.getDirectionSign());
                            // A show moves the text from translationY to translationY +
                            // indicatorTextWidth; the hide branch below reverses this.
                            indicatorText.setTranslationY(indicatorTextWidth * fraction + translationY);
                        }
                    } else {
                        if (FenvaTecLauncher.getInstance() == null) {
                            return;
                        } else {
                            // From multi-page to multi-page, the container and the text both
                            // change alpha around transFraction 0.5, and the text switches to the
                            // new total once that point has passed.
                            if (previousChildCount > pageItemCount && currentCount > pageItemCount) {
                                if (transFraction <= 0.5F) {
                                    VSWorkspaceIndicatorContainer.this.setAlpha((1 - transFraction) * 2F);
                                } else {
                                    indicatorText.setText(formatPageNumber(getWorkspace().getNextPage(), currentCount));
                                    VSWorkspaceIndicatorContainer.this.setAlpha((transFraction - 0.5F) * 2F);
                                }
                                indicatorText.setAlpha((transFraction <= 0.5F ? (1 - transFraction) :
                                        (transFraction - 0.5F)) * 2F);
                            } else if (previousChildCount <= pageItemCount && currentCount <= pageItemCount) {
                                return;
                            } else if (previousChildCount > pageItemCount && currentCount <= pageItemCount) {
                                // The row dropped to a single page, so only the page text fades
                                // out.
                                indicatorText.setAlpha((1 - transFraction) * (1f));
                            } else if (previousChildCount <= pageItemCount && currentCount > pageItemCount) {
                                // The row grew past one page, so the whole container fades out.
                                VSWorkspaceIndicatorContainer.this.setAlpha((1 - transFraction) * (1f));
                            }

                            indicatorText.setTranslationX(0* (fraction) * DeviceUtils2.getDirectionSign());
                            indicatorText.setTranslationY(indicatorTextWidth * (1 - fraction) + translationY);
                        }
                    }
                }
            });

            // cancelled belongs to this run only, because a new listener is created for each
            // animator.
            animator.addListener(new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                    if (FenvaTecLauncher.getInstance() == null) {
                        return;
                    }

                    // The text stays hidden when a show fits on one page, or when the row fitted
                    // on one page both now and at the last show.
                    if ((show && childCount <= pageItemCount) || (!show
                            && childCount <= pageItemCount && previousChildCount <= pageItemCount)) {
                        indicatorText.setVisibility(View.GONE);
                    } else {
                        indicatorText.setVisibility(View.VISIBLE);
                    }

                    if (FenvaTecLauncher.getInstance().getWorkspace() != null) {
                        // When a workspace exists this second test overrides the first: outside
                        // menu state it depends on the count at the last show, and in menu state
                        // on the current count.
                        if ((FenvaTecLauncher.getInstance().getWorkspace()
                                .getState() != State.MENU_WORKSPACE ? (previousChildCount
                                <= pageItemCount) : (childCount <= pageItemCount))) {
                            indicatorText.setVisibility(View.GONE);
                        } else {
                            indicatorText.setVisibility(View.VISIBLE);
                        }
                    }

                    // The mirafen image is hidden for the run; the placeholders become visible
                    // only in the one- or two-page removal cases computed above.
                    if (animMirafenIndicator != null) {
                        animMirafenIndicator.setVisibility(View.GONE);
                    }

                    if (animIndicatorFst != null && animIndicatorSec != null) {
                        if (hasAddTwoPageIndicator) {
                            animIndicatorFst.setVisibility(View.VISIBLE);
                            animIndicatorSec.setVisibility(View.VISIBLE);
                        } else {
                            if (hasAddOnePageIndicator) {
                                animIndicatorFst.setVisibility(View.VISIBLE);
                            } else {
                                animIndicatorFst.setVisibility(View.GONE);
                            }
                            animIndicatorSec.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }

                    // Skipped entirely after a cancel, so a cancelled run leaves layers, alphas
                    // and visibility as they were when it was cancelled.
                    setLayerType(View.LAYER_TYPE_NONE, null);

                    if (FenvaTecLauncher.getInstance() != null && indicatorText != null) {
                        indicatorText.setLayerType(View.LAYER_TYPE_NONE, null);
                        indicatorText.setAlpha(1f);

                        if (animMirafenIndicator != null) {
                            animMirafenIndicator.setLayerType(View.LAYER_TYPE_NONE, null);
                            animMirafenIndicator.setVisibility(View.GONE);
                        }
                    }

                    // A completed hide tears the row down: indicators are recycled and removed and
                    // measuredOnce is cleared, so the next show starts again from
                    // populateIndicators.
                    if (!show) {
                        measuredOnce = false;
                        removeIndicators();
                        setVisibility(View.GONE);
                        if (FenvaTecLauncher.getInstance() != null && indicatorText != null) {
                            indicatorText.setVisibility(View.GONE);
                            if (animIndicatorFst != null && animIndicatorSec != null) {
                                animIndicatorFst.setVisibility(View.GONE);
                                animIndicatorSec.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Resets the container alpha that the per-frame fades changed.
                    setAlpha((1f));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });
        } else {
            // Without animation every child jumps to its show target, or back to zero on a hide,
            // and visibility is set at once.
            for (int i = 0; (i < childCount) && (i < offsets.length); i++) {
                getChildAt(i).setTranslationX(show ? offsets[i] : 0);
            }

            setAlpha((1f));
            setVisibility(show ? View.VISIBLE : View.GONE);

            // When the indicators exceed a page, also update the page number text and its Y offset
            if (childCount >= pageItemCount && FenvaTecLauncher.getInstance() != null) {
                // Text visibility follows show only when the row fills at least one page; smaller
                // rows leave the text as it was.
                indicatorText.setVisibility(show ? View.VISIBLE : View.GONE);
                indicatorText.setTranslationX(0);
                indicatorText.setTranslationY(translationY);
            }
        }

        // Recorded for unanimated calls too, so the next call with the same value returns null.
        showing = show;
        return animator;
    }

    /**
     * 直接跳转会指定页面
     * @param screenId 页面的id
     */
    public void scrollToScreen(long screenId) {
        // The workspace is used without a null check, so setWorkspace must have run first.
        getWorkspace().scrollToScreenId(screenId);
    }

    @Override
    public void onRectChanged(Rect rect) {
        if (presenter != null) {
            presenter.onRectChanged(rect);
        }
    }

    /**
     * 页面切换时触发
     * @param view 所在视图
     * @param currentPage 当前指示器的页面
     * @param isRtl 是否以动画切换指示器页面
     */
    @Override
    public void onPageSwitched(View view, int currentPage, boolean isRtl) {
        // Ignored while no launcher exists, while the row is hidden, or while the workspace's
        // presenter reports an active drag; isRtl is passed on as the animated flag.
        if (FenvaTecLauncher.getInstance() == null
                || !showing || getWorkspace().getPresenter().isDragActive()) {
            Logger.d("Launcher.WorkspaceIndicatorContainer", "page switch return.");
            return;
        }
        updateCurrentIndicator(isRtl);
    }

    @Override
    public void onParentDragLocation(ViewParent target, int[] location) {
        if (presenter != null) {
            presenter.onParentDragLocation(target, location);
        }
    }

    public void addCellLayoutPreview(VSCellLayout screenLayout) {
        // Acts only while shown; a hidden row is rebuilt by populateIndicators on the next show
        // instead.
        if (showing && getVisibility() == View.VISIBLE) {
            // The indicator is inserted at the screen's index in the workspace, which keeps the
            // two child lists aligned.
            final int index = getWorkspace().indexOfChild(screenLayout);
            if (index < 0) {
                if (Logger.enabled) {
                    Logger.e("Launcher.WorkspaceIndicatorContainer",
                            "on screen added, but cant't get screen index. " + screenLayout.getScreenId());
                }
                return;
            }
            VSLauncherIndicator preview = (VSLauncherIndicator) LayoutInflater.from(
                    FenvaTecLauncher.getInstance()).inflate(
                    R.layout.virtual_system_workspace_celllayout_preview,
                    VSWorkspaceIndicatorContainer.this, false);
            preview.setCellLayout(screenLayout);
            preview.setOnClickListener(VSWorkspaceIndicatorContainer.this);
            preview.getContainer().setLayerType(layerType, null);
            preview.setHapticFeedbackEnabled(false);
            ItemInfo2 indicatorInfo = new ItemInfo2();
            indicatorInfo.setIndex(index);
            indicatorInfo.setScreenId(screenLayout.getScreenId());
            preview.setTag(indicatorInfo);
            IndicatorPresenter ip = new IndicatorPresenter(indicatorInfo, preview);
            preview.setPresenter(ip);
            // Starts at alpha 0, not at the 0.3 resting alpha that the scroll code gives
            // non-current indicators.
            preview.getIndicator().setAlpha(0f);
            addView(preview, index, new LayoutParams(preview.getLayoutParams()));

            if (DeviceUtils2.isLayoutRtl()) {
                int childCount = getChildCount();
                // In RTL, when the new child opens a fresh page (for example pageItemCount 9 and
                // 10 children), the inherited page delta is increased and a translate is marked
                // pending.
                if (childCount % getPageItemCount() == 1) {
                    mCurrentPageDelta += 1;
                    isPendingTranslate = true;
                }
            }
        }
    }

    @Override
    public void onItemsUpdated(ArrayList<ItemInfo> items) {
    }

    /**
     * 根据菜单栏是否显示，上移指示器
     * @param visible 是否可见
     */
    public void setIndicatorVisibilityOffset(boolean visible) {
        // For example a 120 px menu bar gives -120 when visible and 0 otherwise; the page text
        // moves with the row.
        int barHeight = ConfigManager.getInstance().getIndicatorConfig().getMenuBarHeight();
        float translationY = visible ? -barHeight : 0;
        setTranslationY(translationY);
        if (FenvaTecLauncher.getInstance() != null) {
            indicatorText.setTranslationY(translationY);
        }
    }

    /**
     * 在拖动时，改变指示器的状态
     * @param pushIncomming 推进边进来
     * @param dragoverIndicatorIndex 拖拽中指示器的序号
     */
    public void animatePreviewPush(boolean pushIncomming, int dragoverIndicatorIndex){
        Logger.d("Launcher.WorkspaceIndicatorContainer", "previewAnimationPushing push:" + pushIncomming +" dragoverIndex:"+ dragoverIndicatorIndex);

        // Indexes outside the row are ignored. The page holding dragoverIndicatorIndex is laid out
        // again from its resting centred positions, computed as for the show targets in
        // getShowHideAnimator.
        int childCount = getChildCount();
        if(dragoverIndicatorIndex < 0 || dragoverIndicatorIndex >= childCount) return;
        float startOffset[] = new float[childCount];
        float currOffset[] = new float[childCount];

        final int page = dragoverIndicatorIndex / this.pageItemCount;
        // The last page counts only its own children; for example 12 children with pageItemCount 9
        // leave 3 on page 1.
        int currItemCount = this.pageItemCount;
        if (page == getPageCount() - 1) {
            currItemCount = childCount - (this.pageItemCount * page);
        }
        final int center = (currItemCount / 2) + (page * this.pageItemCount);
        final int finalCurrItemCount = currItemCount;
        for (int i = (this.pageItemCount * page); i < (this.pageItemCount * page + currItemCount); i++) {
            // Each child's current translation becomes the start of the push run, so a push can
            // take over from a child that is still moving.
            currOffset[i] = getChildAt(i).getTranslationX();
            if (currItemCount % 2 == 0) {
                // Place the two elements next to the midpoint half a gap away from it
                if (i < center) {
                    // Left of the middle: the nearest element moves half a gap
                    if (i == (center - 1)) {
                        startOffset[i] = DeviceUtils2.getDirectionSign() * -1
                                * indicatorGapScale / 2f;
                    } else {
                        // The other elements move their distance to the middle plus half a gap
                        startOffset[i] = DeviceUtils2.getDirectionSign() * ((-1)
                                * indicatorGapScale * (center - i - 1)
                                - indicatorGapScale / 2f);
                    }
                } else {
                    if (i == center) {
                        // The middle element moves half a gap
                        startOffset[i] = DeviceUtils2.getDirectionSign() * 1
                                * indicatorGapScale / 2f;
                    } else {
                        startOffset[i] = DeviceUtils2.getDirectionSign() * (1
                                * indicatorGapScale * (i - center)
                                + indicatorGapScale / 2f);
                    }
                }
            } else {
                //If the element is located before the middle
                if (i < center) {
                    startOffset[i] = DeviceUtils2.getDirectionSign() * ((-1)
                            * indicatorGapScale * (center - i));
                    // If the element is located at the center position
                } else if (i == center) {
                    startOffset[i] = 0;
                    //If the element is located after the middle position
                } else {
                    startOffset[i] = DeviceUtils2.getDirectionSign()
                            * (1 * indicatorGapScale
                            * (i - center));
                }
            }
        }

        // Pushing squeezes the neighbours toward the dragged indicator. The left side uses
        // indicatorPushSteps weights, scaled so that together they cover the distance to the start
        // of the page.
        if (pushIncomming) {
            if (dragoverIndicatorIndex - this.pageItemCount * page > 1) {
                int neighNums = dragoverIndicatorIndex - this.pageItemCount * page;
                float pushedDistance = neighNums * (indicatorGapScale + indicatorWidth);
                int sum = 0;
                for (int i = 1; i <= (dragoverIndicatorIndex - this.pageItemCount * page); i++) {
                    sum += indicatorPushSteps[i];
                }
                // Example with steps 1, 2, 3, local index 3 and gap plus width 60: pushedDistance
                // 180, sum 6, so 30 per step unit. Local slot 1 gets currSum 30 and moves by 60 -
                // 30 = 30 against the direction sign; slot 2 gets currSum 90 and moves by 120 - 90
                // = 30.
                float targetDistanceY = pushedDistance / ((float) sum);
                int currSum = 0;
                for (int i = 1 + (this.pageItemCount * page); i < dragoverIndicatorIndex; i++) {
                    // currSum is an int, so the running total is cast back to int after each
                    // addition.
                    currSum += targetDistanceY * indicatorPushSteps[i % this.pageItemCount];
                    startOffset[i] -=(
                            DeviceUtils2.getDirectionSign()
                                    * ((indicatorGapScale + indicatorWidth)
                                    * (i % this.pageItemCount) - currSum));
                }
            }

            // The right side mirrors this, counting slots back from the page's last child, and
            // applies only with more than one neighbour.
            int neighNums = (this.pageItemCount * page
                    + finalCurrItemCount - 1) - dragoverIndicatorIndex;
            final float deltaI = (indicatorGapScale + indicatorWidth) * neighNums;
            if (neighNums > 1) {
                float sum = 0;
                for (int i = 1; i <= neighNums; i++) {
                    sum = sum + indicatorPushSteps[i];
                }
                // When all right-side weights are zero, the method returns before any animation
                // starts and the row stays where it is.
                if (!(sum == 0)) {
                    float targetDistanceY = deltaI / sum;
                    int currSum = 0;
                    for (int i = (this.pageItemCount * page
                            + finalCurrItemCount - 1) - 1; i > dragoverIndicatorIndex; i--) {
                        currSum += targetDistanceY * indicatorPushSteps[(this.pageItemCount * page
                                + finalCurrItemCount - 1) - i];
                        startOffset[i] += DeviceUtils2.getDirectionSign()
                                * (((indicatorGapScale + indicatorWidth)
                                * ((this.pageItemCount * page + finalCurrItemCount - 1) - i))
                                - currSum);
                    }
                } else {
                    return;
                }
            }
        }

        // Cancelling still runs the old run's end callback, which snaps the old page to its old
        // targets before those listeners are removed; the new run still starts from the
        // translations read above.
        if (pushAnimator.isRunning()) {
            pushAnimator.cancel();
        }
        // Drop the listeners of the previous push so they don't keep moving the indicators
        pushAnimator.removeAllUpdateListeners();
        pushAnimator.removeAllListeners();
        // SHOW_INTERPOLATOR for a push and HIDE_INTERPOLATOR for a release.
        if (pushIncomming) {
            pushAnimator.setInterpolator(IndicatorInterpolators.SHOW_INTERPOLATOR);
        } else {
            pushAnimator.setInterpolator(IndicatorInterpolators.HIDE_INTERPOLATOR);
        }

        final int finalPage = page;
        final int finalCurrItemCount1 = currItemCount;
        final float[] finalCurrOffset = currOffset;
        final float[] finalStartOffset = startOffset;
        pushAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Blends each child of the page from the translation read at the start to its
                // target.
                float ratio = (float) animation.getAnimatedValue();
                for (int i = (finalPage * pageItemCount); i < (finalPage * pageItemCount + finalCurrItemCount1); i++) {
                    float start = finalCurrOffset[i];
                    float end = finalStartOffset[i];
                    View buf = getChildAt(i);
                    if(buf != null)
                        buf.setTranslationX(start * (1 - ratio) + end * ratio);
                }
            }
        });
        pushAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                for (int i = (finalPage * pageItemCount); i < (finalPage * pageItemCount + finalCurrItemCount1); i++) {
                    View buf = getChildAt(i);
                    if(buf != null)
                        buf.setTranslationX(finalStartOffset[i]);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // Each push or release runs for 150 ms.
        pushAnimator.setDuration(150L);
        pushAnimator.start();
    }

    /**
     * 显示页面指示器
     * @param isWorkspaceMenus 是否使用动画
     * @param fromBottom 是否按菜单栏高度上移指示器
     */
    public void showWorkspacePreview(boolean isWorkspaceMenus, boolean fromBottom) {
        // isWorkspaceMenus is passed on as getShowHideAnimator's animated flag and fromBottom as
        // its menu flag.
        if (!isAttachedToWindow()) {
            return;
        }
        Logger.d("Launcher.WorkspaceIndicatorContainer", "showWorkspacePreviewAnimation animated:" + isWorkspaceMenus + ",menu:" + fromBottom + ",getVisibility:" + VSWorkspaceIndicatorContainer.this.getVisibility());

        // A row that is already visible returns here, before any animator is built.
        if(VSWorkspaceIndicatorContainer.this.getVisibility() == View.VISIBLE) return;
        // clearAnimation stops only a view Animation; running Animators are not affected.
        VSWorkspaceIndicatorContainer.this.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();

        TimeInterpolator alphaInterpolator = IndicatorInterpolators.SHOW_INTERPOLATOR;
        TimeInterpolator translateInterpolator = IndicatorInterpolators.SHOW_INTERPOLATOR;
        Animator showAnimator = VSWorkspaceIndicatorContainer.this.getShowHideAnimator(true, isWorkspaceMenus,
                fromBottom, 0, alphaInterpolator, translateInterpolator);
        if (showAnimator != null) {
            animatorSet.play(showAnimator);
            // The set's 300 ms duration overrides the duration of the animator it plays.
            animatorSet.setDuration(300L);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    VSWorkspaceIndicatorContainer.this.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
        } else {
            // When getShowHideAnimator returns null (already showing, launcher or workspace
            // missing, or not animated), the row is simply made visible; in the unanimated case
            // the final positions have already been applied.
            VSWorkspaceIndicatorContainer.this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 交由workspacePreviewPresenter参与拖放动作
     */
    @Override
    public void onDragBegin() {
        // Called without a null check, so a presenter must be set before a drag begins.
        presenter.onDragBegin();
    }

    @Override
    public void onDragObjectEnter(DragObject dragObject, boolean insideVisiblePage) {
        if (presenter != null) {
            presenter.onDragObjectEnter(dragObject, insideVisiblePage);
        }
    }

    @Override
    public void onDragStart(VSLauncherIndicator indicator) {
        if (presenter != null) {
            presenter.onDragStart(indicator);
        }
    }

    @Override
    public void onDragObjectLeave(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectLeave(dragObject);
        }
    }

    @Override
    public void onDragObjectDrop(DragObject dragObject, boolean dropTargetSelf) {
        presenter.onDragObjectDrop(dragObject, dropTargetSelf);
    }

    /**
     * 更新当前的活动指示器
     * @param animated 是否需要动画展示
     */
    public void updateCurrentIndicator(boolean animated) {
        // Needs a workspace. The indicator whose cell layout is the workspace's next page is
        // marked current, and every other indicator is cleared.
        FenvaTecWorkspace workspace = getWorkspace();
        VSCellLayout nextLayout = (VSCellLayout)
                workspace.getChildAt(workspace.getNextPage());
        final int indicatorCount = getChildCount();

        int globleNextPageIndex = 0;
        for (int i = 0; i < indicatorCount; i++) {
            VSLauncherIndicator preview = (VSLauncherIndicator) getChildForPage(i);
            // The indicator matching the next page is marked current. In RTL the page index is
            // mirrored from the end. In LTR its page is used as is.
            if (DeviceUtils2.isLayoutRtl()) {
                if (preview.getCellLayout() == nextLayout) {
                    preview.setCurrently(true);
                    // For example, if childIndexToPage gives 0 and there are two pages, the
                    // mirrored index is 2 - 1 - 0 = 1.
                    int globleCurrentIndex = childIndexToPage(i);
                    globleNextPageIndex = getPageCount() - 1 - globleCurrentIndex;
                    continue;
                }
            } else if (preview.getCellLayout() == nextLayout) {
                preview.setCurrently(true);
                globleNextPageIndex = childIndexToPage(i);
                continue;
            }
            preview.setCurrently(false);
        }

        // The text is refreshed once the row fills at least one page.
        if (indicatorCount >= pageItemCount) {
            indicatorText.setText(formatPageNumber
                    (getWorkspace().getNextPage(), indicatorCount));
        }

        // Scrolls this row only when the current indicator sits on another page of the row;
        // animated calls snap there and others jump.
        if(globleNextPageIndex != getNextPage()) {
            if (animated) {
                snapToPage(globleNextPageIndex);
            } else {
                setCurrentPage(globleNextPageIndex);
            }
        }
    }

    /**
     * 隐藏页面指示器
     * @param isWorkspaceMenus 是否使用动画
     * @param fromBottom 是否按菜单栏高度上移指示器
     */
    public void hideWorkspacePreview(boolean isWorkspaceMenus, boolean fromBottom) {
        if (!isAttachedToWindow()) {
            return;
        }
        Logger.d("Launcher.WorkspaceIndicatorContainer", "hideWorkspacePreviewAnimation animated:" + isWorkspaceMenus + ",menu:" + fromBottom + ",getVisibility:" + VSWorkspaceIndicatorContainer.this.getVisibility());
        // A row that is not visible returns here, so only one hide runs.
        if (VSWorkspaceIndicatorContainer.this.getVisibility() != View.VISIBLE) return;

        VSWorkspaceIndicatorContainer.this.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        TimeInterpolator alphaInterpolator = IndicatorInterpolators.HIDE_INTERPOLATOR;
        // Hides use a separate translation interpolator, while shows use one interpolator for both
        // alpha and position.
        TimeInterpolator transInterpolator = IndicatorInterpolators.HIDE_TRANSLATION_INTERPOLATOR;

        Animator hideAnimator = getShowHideAnimator(false, isWorkspaceMenus,
                fromBottom, 0, alphaInterpolator, transInterpolator);
        if (hideAnimator != null) {
            animatorSet.play(hideAnimator);
            animatorSet.setDuration(300L);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Makes sure the row ends up GONE, and drops any view Animation, once the set
                    // finishes.
                    hideImmediately();
                }
            });
            animatorSet.start();
        } else {
            hideImmediately();
        }
    }

    /**
     * Queries like this one answer false when no presenter is set.
     */
    @Override
    public boolean onDragItemAccept(DragItem dragItem) {
        if (presenter != null) {
            return presenter.onDragItemAccept(dragItem);
        }
        return false;
    }

    @Override
    public void onDragItemStart(DragItem dragItem) {
        if (presenter != null) {
            presenter.onDragItemStart(dragItem);
        }
    }

    @Override
    public void onDragObjectOver(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectOver(dragObject);
        }
    }

    @Override
    public boolean onDragObjectAccepted(DragObject dragObject) {
        if (presenter != null) {
            return presenter.onDragObjectAccepted(dragObject);
        }
        return false;
    }

    @Override
    public boolean onDragObjectCanDrop(DragObject dragObject) {
        if (presenter != null) {
            return presenter.onDragObjectCanDrop(dragObject);
        }
        return false;
    }

    @Override
    public void onDragObjectMove(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectMove(dragObject);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With children present, drawing is done here and super is skipped: only children inside
        // the inherited visible range are drawn, the rest are set INVISIBLE, and all drawing is
        // clipped to the scrolled viewport.
        int childCount = getChildCount();
        if (childCount > 0) {
            getVisibleRange(visibleRange);
            int firstVisible = visibleRange[0];
            int lastVisible = visibleRange[1];
            if (firstVisible != -1 && lastVisible != -1) {
                long drawingTime = getDrawingTime();
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                for (int i = 0; i < childCount; i++) {
                    View view = getChildForPage(i);
                    if (DeviceUtils2.isLayoutRtl()) {
                        // RTL always draws every child; drawAllChildren is reset after the loop,
                        // so the flag lasts only one pass.
                        drawAllChildren = true;
                    }
                    if (!drawAllChildren && (firstVisible > i || i > lastVisible || !shouldDrawChild(view))) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        drawChild(canvas, view, drawingTime);
                    }
                }
                drawAllChildren = false;
                canvas.restore();
            }
            if (getPageCount() > 1) {
                View firstChild = getChildAt(0);
                int scrollX = getScrollX();
                // Hints at the left and right edges when more pages can be scrolled to
                if (leftScrollHint != null && scrollX > 0) {
                    // Hints are centred vertically on the first child and pinned to the viewport
                    // edges by adding scrollX; both are drawn with alpha 0.
                    int top = firstChild.getTop() + firstChild.getMeasuredHeight() / 2 - leftScrollHint.getIntrinsicHeight() / 2;
                    leftScrollHint.setBounds(scrollX, top, leftScrollHint.getIntrinsicWidth() + scrollX,
                            leftScrollHint.getIntrinsicHeight() + top);
                    leftScrollHint.setAlpha(0);
                    leftScrollHint.draw(canvas);
                }
                // The right hint is drawn while scrollX is below the inherited maxScrollX; for
                // example width 1080 and a 40 px hint put its left edge at 1040 + scrollX.
                if (rightScrollHint != null && scrollX < maxScrollX) {
                    int left = getMeasuredWidth() - rightScrollHint.getIntrinsicWidth();
                    int top = firstChild.getTop() + firstChild.getMeasuredHeight() / 2 - rightScrollHint.getIntrinsicHeight() / 2;
                    rightScrollHint.setBounds(left + scrollX, top, getMeasuredWidth() + scrollX,
                            rightScrollHint.getIntrinsicHeight() + top);
                    rightScrollHint.setAlpha(0);
                    rightScrollHint.draw(canvas);
                }
            }
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDragObjectRelease(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectRelease(dragObject);
        }
    }

    @Override
    public void onDropComplete() {
        presenter.onDropComplete();
    }

    @Override
    public void onDragEnd() {
        presenter.onDragEnd();
    }

    @Override
    public void onDragCancel() {
        presenter.onDragCancel();
    }

    @Override
    public void onDragDone() {
        presenter.onDragDone();
    }

    public void updateIndicatorScroll(int scrollx, int pageWidth) {
        // Acts only while visible and strictly between pages: scroll 0, exact page boundaries and
        // scroll at or past the last child's page leave alphas unchanged.
        if (VSWorkspaceIndicatorContainer.this.getVisibility() == View.VISIBLE) {
            if (pageWidth > 0 && scrollx > 0 && scrollx < (getChildCount() - 1) * pageWidth) {
                int currIndex = scrollx / pageWidth;
                int percent = scrollx % pageWidth;
                if (percent == 0) {
                    return;
                }
                // Example: pageWidth 1000 and scrollx 2500 give currIndex 2, remainder 500 and
                // pagePercent 49 (0.5 * 99, truncated).
                int pagePercent = (int) ((percent * 1f / pageWidth) * 99f);
                if (DeviceUtils2.isLayoutRtl()) {
                    // RTL mirrors the pair: with 6 children and currIndex 2 it blends indices 6 -
                    // 1 - 2 - 1 = 2 and 3, clamped at 0.
                    int index = getChildCount() - 1 - currIndex - 1;
                    if (index < 0) {
                        index = 0;
                    }
                    // Every indicator outside the blended pair is held at 0.3, and is written only
                    // when its alpha differs.
                    for (int i = 0; i < getChildCount(); i++) {
                        if (i == index || i == (index + 1)) {
                            continue;
                        } else {
                            VSLauncherIndicator indicator = getIndicatorAt(i);
                            if (indicator != null) {
                                if (indicator.getIndicator().getAlpha() != 0.3f) {
                                    indicator.getIndicator().setAlpha(0.3f);
                                }
                            }
                        }
                    }
                    setIndicatorAlpha(index, pagePercent, false);
                    setIndicatorAlpha(index + 1, pagePercent, true);
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        if (i == currIndex || i == (currIndex + 1)) {
                            continue;
                        } else {
                            VSLauncherIndicator indicator = getIndicatorAt(i);
                            if (indicator != null) {
                                if (indicator.getIndicator().getAlpha() != 0.3f) {
                                    indicator.getIndicator().setAlpha(0.3f);
                                }
                            }
                        }
                    }
                    // The page the scroll starts from is passed as current and the next page as
                    // incoming.
                    setIndicatorAlpha(currIndex, pagePercent, true);
                    setIndicatorAlpha(currIndex + 1, pagePercent, false);
                }
            }
        }
    }

    @Override
    public void onDragObjectRemoved(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectRemoved(dragObject);
        }
    }

    @Override
    public void onDragReset() {
        presenter.onDragReset();
    }

    @Override
    public void onDragObjectScrolled(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragObjectScrolled(dragObject);
        }
    }

    public Drawable getDragActiveBg() {
        return dragActiveBg;
    }

    public Drawable getDragUnavailbleBg() {
        return dragUnavailableBg;
    }

    public float getFinalScaleDps() {
        return finalScaleDps;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    public Rect getLeftRect() {
        return leftRect;
    }

    @Override
    protected int getMaxScreenCount() {
        // The limit depends on whether the attached workspace is a folder paged view.
        return FenvaTecLauncherEnvironmentManager.getInstance().getMaxScreens(
                getWorkspace() instanceof VSFolderPagedView);
    }

    public Drawable getNomalPreviewBg() {
        return nomalPreviewBg;
    }

    @Override
    public DragPresenter.DragPresenterCallback getPresenter() {
        return presenter;
    }

    public Rect getRightRect() {
        return rightRect;
    }

    public FenvaTecWorkspace getWorkspace() {
        return workspace;
    }

    @Override
    public void onDragFinish() {
        presenter.onDragFinish();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored during a drag. Otherwise the clicked indicator's screen id is mapped
        // to its workspace page, the workspace scrolls there, and a delayed trace event carries
        // that page index.
        FenvaTecWorkspace workspace = getWorkspace();
        if (FenvaTecLauncher.getInstance() == null
                || workspace == null || workspace.getPresenter().isDragActive()) {
            return;
        }
        if (v instanceof VSLauncherIndicator) {
            VSCellLayout layout = ((VSLauncherIndicator) v).getCellLayout();
            if (layout != null) {
                long screenId = layout.getScreenId();
                int screen = workspace.getPageIndexForScreenId(screenId);
                workspace.scrollToPageDelegate(screen);
                //upload data
                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTraceDelayEvent
                        ("010|003|01|097", screen);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paging behaviour is set once after inflation: adjacent screens do not fade and the first
        // page is laid out centred.
        setFadeInAdjacentScreens(false);
        setFirstPageLayoutCenter(true);

        final Resources res = getResources();
        scrollZoneWidth = res.getDimensionPixelSize(R.dimen.scroll_zone);

        // Stored in pixels from the dragViewScale dimension and exposed through getFinalScaleDps.
        finalScaleDps = res.getDimensionPixelSize(R.dimen.dragViewScale);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zones are set only while either rect is empty, so they keep the first measured size; for
        // example width 1080 and zone 60 give 0–60 and 1020–1080.
        if (leftRect.width() <= 0 || leftRect.height() <= 0
                || rightRect.width() <= 0
                || rightRect.height() <= 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            leftRect.set(0, 0, scrollZoneWidth, height);
            rightRect.set(width - scrollZoneWidth, 0, width, height);
        }
    }
    public void setAnimMirafenIndicator(ImageView animMirafenIndicator) {
        this.animMirafenIndicator = animMirafenIndicator;
    }
    public void setAnimIndicatorFst(ImageView animIndicatorFst) {
        this.animIndicatorFst = animIndicatorFst;
    }

    public void setAnimIndicatorSec(ImageView animIndicatorSec) {
        this.animIndicatorSec = animIndicatorSec;
    }

    public void setIndicatorText(TextView indicatorText) {
        this.indicatorText = indicatorText;
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    public void setPresenter(DragPresenter.DragPresenterCallback presenter) {
        // A null presenter is rejected through DeviceUtils2.checkNotNull.
        DeviceUtils2.checkNotNull(presenter, "presenter in WorkspacePreview");
        this.presenter = presenter; }

    @Override
    public void setPresenter(Object presenter) {
        // PresenterHost entry point; the cast fails for an object that is not a
        // DragPresenterCallback.
        setPresenter((DragPresenter.DragPresenterCallback) presenter);
    }

    /**
     * <p>Set the layer type of the preview bitmap
     * </p>
     *
     * @param layerType 图层类型
     */
    public void setPreviewsLayerType(int layerType) {
        // Kept for indicators added later by addCellLayoutPreview; each current child is cast to
        // VSLauncherIndicator.
        this.layerType = layerType;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((VSLauncherIndicator) getChildAt(i)).getContainer().setLayerType(layerType, null);
        }
    }

    public void setWorkspace(FenvaTecWorkspace workspace) {
        this.workspace = workspace;
    }

    public void populateIndicators() {
        // Always starts from an empty row, then adds one indicator per workspace child in order,
        // each tagged with its index and screen id and given its own IndicatorPresenter.
        removeIndicators();
        FenvaTecWorkspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }
        LayoutInflater inflater =
                LayoutInflater.from(FenvaTecLauncher.getInstance());
        int screenCount = workspace.getChildCount();
        int numberOfScreenEntries = screenCount;
        VSPagedItemsView.LayoutParams previewLayoutParams;
        for (int i = 0; i < numberOfScreenEntries; i++) {
            final int index = i;
            final VSCellLayout layout = (VSCellLayout)
                    workspace.getChildAt(index);

            final VSLauncherIndicator preview = (VSLauncherIndicator)
                    inflater.inflate(R.layout.virtual_system_workspace_celllayout_preview,
                            this, false);
            preview.setCellLayout(layout);
            int indicatorText = index;
            preview.setOnClickListener(this);
            preview.setHapticFeedbackEnabled(false);
            ItemInfo2 indicator = new ItemInfo2();
            int currentIndex = indicatorText;
            indicator.setIndex(currentIndex);
            indicator.setScreenId(layout.getScreenId());
            preview.setTag(indicator);
            IndicatorPresenter ip = new IndicatorPresenter(indicator, preview);
            preview.setPresenter(ip);
            previewLayoutParams = new LayoutParams(preview.getLayoutParams());
            // Every indicator carries the total page count in its layout params.
            previewLayoutParams.setPageCount(screenCount);
            addView(preview, previewLayoutParams);
            int currentIndicator = currentIndex;
            String text = VSWorkspaceIndicatorContainer.this.getContext().getString(
                    R.string.speech_page_preview_text);
            // The accessibility text uses the one-based page number, so index 0 fills the string
            // with 1.
            preview.setContentDescription(String.format(text,
                    currentIndicator + 1));
            preview.setLongClickable(true);
        }
        // Marks the current indicator and scrolls the row without animation.
        updateCurrentIndicator(false);
    }

    /**
     * <p>Remove CellLayoutPreviews from VSWorkspaceIndicatorContainer</p>
     */
    public void removeIndicators() {
        int count = getChildCount();
        // Each indicator's recycle runs before removeAllViews detaches it; every child is cast to
        // VSLauncherIndicator.
        for (int i = 0; i < count; i++) {
            ((VSLauncherIndicator) getChildAt(i)).recycle();
        }
        removeAllViews();
    }

    public void hideImmediately() {
        // The listener is cleared before cancel so that it is not notified; visibility becomes
        // GONE whether or not an Animation was running.
        Animation anim = VSWorkspaceIndicatorContainer.this.getAnimation();
        if (anim != null) {
            anim.setAnimationListener(null);
            anim.cancel();
            clearAnimation();
        }
        setVisibility(View.GONE);
    }
}
