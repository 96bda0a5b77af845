/*
 * Builds a function tile by inflating its layout into itself and filling the title, icon and
 * content description from styled attributes. When the touchEnabled attribute is set, the tile's
 * inner layout uses this view as its touch listener. A press swaps a circular background to its
 * touched state, and a release restores it shortly after. Only the latest restore task is kept, so
 * each release cancels the restore still waiting from the previous one.
 */
package com.evmerel.fenvatec.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.util.LogUtils2;

/**
 * 功能块视图
 */
public class VSFunctionUnitView extends LinearLayout implements View.OnTouchListener {

    private Context context;

    private String title;

    private boolean touchEnabled;

    private Drawable icon;

    private RelativeLayout functionLayout;

    private View backgroundView;

    private TextView titleText;

    private ImageView functionImage;

    /**
     * Restore task posted on the latest release, kept so the next release can cancel it.
     */
    private Runnable pendingRunnable;

    public VSFunctionUnitView(Context context) {
        this(context, null);
    }

    public VSFunctionUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFunctionUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.function_unit_view_layout, this, true);
        // Attribute index 0 is the icon, 1 the title and 2 the touch flag, which defaults to
        // false.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.FunctionUnitView);
        if (a != null) {
            title = a.getString(1);
            touchEnabled = a.getBoolean(2, false);
            icon = a.getDrawable(0);
            a.recycle();
        }
        // Runs after inflation and attribute reading, since it needs both the child views and the
        // parsed values.
        initViews();
    }

    private void initViews() {
        functionLayout = (RelativeLayout) findViewById(R.id.rl_function);
        backgroundView = findViewById(R.id.view_background);
        functionImage = (ImageView) findViewById(R.id.image_function);
        titleText = (TextView) findViewById(R.id.tv_title);

        // An empty title leaves the layout's own text in place, though the image still gets the
        // title as its content description.
        if (!TextUtils.isEmpty(title)) {
            if (titleText != null) {
                titleText.setText(title);
            } else {
                LogUtils2.Logger.warn("FunctionUnitView", "initViews mTextTitle is null.");
            }
        }

        if (functionImage != null) {
            functionImage.setContentDescription(title);
            if (icon != null) {
                functionImage.setImageDrawable(icon);
            }
        } else {
            LogUtils2.Logger.warn("FunctionUnitView", "initViews imagefunction is null.");
        }
        // Without the touch flag no listener is set, so the background does not change on touch.
        if (touchEnabled) {
            if (functionLayout != null) {
                functionLayout.setOnTouchListener(this);
            } else{
                LogUtils2.Logger.warn("FunctionUnitView", "initViews mRelativeFunction is null.");
            }
        }
    }

    /**
     * 获取功能布局
     * @return 功能布局
     */
    public RelativeLayout getRelativeFunction() {
        // Looks the layout up again if it has not been bound yet.
        if (functionLayout == null) {
            functionLayout = (RelativeLayout) findViewById(R.id.rl_function);
        }
        return functionLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下时切换为触摸背景
                backgroundView.setBackgroundResource(R.drawable.shape_circle_bg_touched);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils2.Logger.debug("FunctionUnitView", "onTouch--up--:" + title);
                //抬起后延迟恢复为普通背景
                if (pendingRunnable != null) {
                    // Do not post twice.
                    backgroundView.removeCallbacks(pendingRunnable);
                }
                // Each release posts a fresh restore 20 ms later on the background view.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setBackgroundResource(R.drawable.shape_circle_bg_normal);
                    }
                };
                backgroundView.postDelayed(pendingRunnable, 20);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so click handling on the layout still
        // receives it.
        return false;
    }
}
