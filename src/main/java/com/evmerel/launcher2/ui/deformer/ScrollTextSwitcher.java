/*
 * Stacks one fixed-height TextView per string vertically and scrolls the frame so that only one of
 * them shows. Each layout pass records a scroll offset for every child, then reads the current
 * behavior id (from the behavior provider string, or from an integer keyed by the wallpaper
 * package) and jumps to the matching text. setShowText animates the scroll and the cross-fade to
 * another index, and updates currentIndex only when the animation ends.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.style.DesktopStyleManager;
import anim2.AnimatorCallbackAdapter;

public class ScrollTextSwitcher extends FrameLayout {
    /**
     * Scroll Y for each child, rebuilt whenever the child count changes.
     */
    private int[] scrollOffsets;
    private String[] textArray;
    // 当前
    private int currentIndex;
    private Context context;
    public String packageName = "";

    public ScrollTextSwitcher(Context context) {

        super(context);
        this.context = context;
    }

    public ScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Every row gets the same height from a dimension, so a row's offset depends only on its
     * position and the padding.
     */
    private View createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.search_prompt_text_color));
        int width = LayoutParams.MATCH_PARENT;
        int height = context.getResources().getDimensionPixelOffset
                (R.dimen.deformer_behavior_step_height);

        LayoutParams params = new LayoutParams(width, height);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Each call appends views, so passing a second array adds rows after the existing ones.
     */
    private void addTextViews() {
        for (int i = 0; i < textArray.length; i++) {
            View child = createTextView(textArray[i]);
            addView(child);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        if (scrollOffsets == null || count != scrollOffsets.length) {
            scrollOffsets = new int[count];
        }
        int offset = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int startY = offset;
            int startX = getPaddingLeft();
            int endX = startX + width;
            int endY = startY + height;
            child.layout(startX, startY, endX, endY);

            offset += height;

            // Offset is the row's top (at least 0) minus the page scroll dimension. With top
            // padding 0, rows 100 px high and a dimension of 20, the offsets are -20, 80 and 180.
            scrollOffsets[i] = Math.max(0, startY) - getResources()
                    .getDimensionPixelSize(R.dimen.deformer_behavior_text_page_scroll_offset);
        }
        // Runs on every layout pass, so each relayout rereads the wallpaper package and jumps back
        // to the stored text. A null package skips this.
        if (context != null) {

            packageName = DesktopStyleManager.getInstance(context).getWallpaperPackage();
            if (packageName == null) {
                return;
            }
            if (packageName.contains(".LiveWallpaperService")) {
                packageName = packageName.replace(".LiveWallpaperService", "");
            }
            int arrayIndex;

            if (DeformInterpolators.isSupportBehaviorProvider(context)) {
                // The last character is dropped, the string is split on commas, and the part after
                // the first colon of the first entry is parsed. For "k:6000,x;" the id is 6000.
                String info = BehaviorHelper.getStringValue(context, BehaviorHelper.BEHAVIOR_KEY);
                info = info.substring(0, info.length() - 1);
                String[] splites = info.split(",");
                String[] id = splites[0].split(":");
                arrayIndex = Integer.parseInt(id[1]);
            } else {
                arrayIndex = BehaviorHelper.getIntValue(context,
                        packageName + ".settings.BehaviorProvider");
            }
            setOriginText(arrayIndex);
        }
    }

    public void setOriginText(int id) {
        // Maps an id to an index in steps of 2000 from 4000: 4000 gives 0, 6000 gives 1 and 8000
        // gives 2. Integer division truncates toward zero, so only ids of 1999 or less give a
        // negative index. That negative index is still stored, but scroll and alpha stay
        // unchanged.
        currentIndex = (id - 4000) / 2000;
        if (currentIndex < 0) {
            return;
        }
        if (scrollOffsets != null && currentIndex < scrollOffsets.length) {
            scrollTo(0, scrollOffsets[currentIndex]);
        }
        // Only the selected row stays opaque; all others are made fully transparent.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.setAlpha(i == currentIndex ? 1f : 0f);
        }
    }

    public void setShowText(final int index) {
        // Compared against currentIndex, which changes only when an animation ends, so a call made
        // during an animation is checked against the old index.
        if (currentIndex == index) {
            return;
        }
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        final int startScrollY = getScrollY();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = animation.getAnimatedFraction();
                // Scroll moves linearly in fraction from where it began to the target offset.
                scrollTo(0, (int) (startScrollY
                        + (scrollOffsets[index] - startScrollY) * animProgress));

                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View childView = getChildAt(i);
                    if (i == index) {
                        childView.setAlpha(animProgress);
                    } else {

                        // Rows on the far side of the current row from the target are hidden at
                        // once. The current row and the rows between it and the target fade from 1
                        // to 0 while the target fades in.
                        if ((index < currentIndex && i > currentIndex) || (index > currentIndex && i < currentIndex)) {
                            childView.setAlpha(0);
                        } else {
                            childView.setAlpha(1 - animProgress);
                        }
                    }
                }
            }
        });
        va.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentIndex = index;
            }
        });
        va.start();
        va.setInterpolator(DeformInterpolators.SCROLL_INTERPOLATOR);
        va.setDuration(350);
    }

    public void setShowTextArray(String[] textArray) {
        // Rows are added immediately; offsets and the starting text follow on the next layout
        // pass.
        this.textArray = textArray;
        addTextViews();
    }
}
