/*
 * Builds a tappable function tile from a layout inflated into itself, holding an icon, a title and
 * a background view configured from XML attributes. The constructor reads the title, the icon and
 * a touch flag. initViews then looks up the child views and applies the title, icon and
 * accessibility delegate. Only when the flag is set does it attach the tile as touch listener on
 * its top container. onTouch swaps the background on press and restores it shortly after release,
 * and setTitle can change the title later.
 */
package com.evmerel.launcher2.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.launcher.accessibility.TalkBackManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.IconTitleManager;
import log2.Logger;

public class FunctionUnitView extends LinearLayout implements
        View.OnTouchListener {
    public ImageView functionImage;
    public String title;
    public TextView titleView;
    /**
     * When false, no touch listener is attached, so the pressed background never appears.
     */
    public boolean touchEnabled;
    public View rootView;// 根view
    public Drawable iconDrawable;
    public Context context;
    public RelativeLayout relativeFunction;
    public View backgroundView;
    /**
     * Holds the pending background reset so that a new release can cancel the earlier one before
     * posting another.
     */
    public Runnable resetBackgroundTask;

    public FunctionUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        this.context = context;
        // With attachToRoot true, inflate returns the parent, so rootView is this view itself and
        // the layout's children become its children.
        rootView = LayoutInflater.from(context).inflate(2131558558, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionUnitView);
        if (a != null) {
            // Index 0 of the styleable holds the icon, 1 the title and 2 the touch flag. A missing
            // title stays null and a missing flag defaults to false.
            title = a.getString(1);
            touchEnabled = a.getBoolean(2, false);
            iconDrawable = a.getDrawable(0);
            a.recycle();
        }
        // Must run after the attributes are read, since initViews uses title, iconDrawable and
        // touchEnabled.
        initViews();

    }

    public final void initViews() {

        relativeFunction = findViewById(R.id.function_top);
        backgroundView = findViewById(R.id.function_background_view);
        functionImage = (ImageView) findViewById(R.id.function_image);
        titleView = (TextView) findViewById(R.id.function_title_view);

        rootView.setScreenReaderFocusable(true);
        // true also applies the scaled font size, which happens only here, during construction.
        setTitle(true);
        TalkBackManager.setDelegate(rootView, context.getString(2131887458),
                context.getString(2131887449), false);
        if (functionImage != null) {
            // Without an icon attribute the image keeps whatever the inflated layout gives it.
            if (iconDrawable != null) {
                functionImage.setImageDrawable(iconDrawable);
            }
        } else {
            Logger.error("FunctionUnitView", "initViews imagefunction is null.");
        }
        if (touchEnabled) {
            if (relativeFunction != null) {
                relativeFunction.setOnTouchListener(this);
            } else {
                Logger.error("FunctionUnitView", "initViews mRelativeFunction is null.");
            }
        }

    }


    public RelativeLayout getRelativeFunction() {
        // Looks the container up lazily in case initViews found nothing.
        if (relativeFunction == null) {
            relativeFunction = (RelativeLayout) findViewById(R.id.function_top);
        }
        return relativeFunction;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        final Launcher launcher = Launcher.getInstance();
        // While the launcher is in menu state, hover events are consumed here and never reach the
        // child views; otherwise normal dispatch applies.
        if (launcher != null && launcher.isMenuState()) {
            return true;
        }
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                backgroundView.setBackgroundResource(2131232583);
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("FunctionUnitView", "onTouch--up--:" + title);
                if (resetBackgroundTask != null) {
                    // Cancels a reset still pending from an earlier release so that only the
                    // latest one runs.
                    backgroundView.removeCallbacks(resetBackgroundTask);
                }
                resetBackgroundTask = new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setBackgroundResource(2131232582);
                    }
                };
                // Restores the normal background 20 ms after release.
                backgroundView.postDelayed(resetBackgroundTask, 20L);
                break;
        }
        // Returning false leaves the event unconsumed, so other handlers such as click listeners
        // still receive it.
        return false;
    }

    /**
     * 设置功能标题
     */
    public void setTitle(String title) {
        this.title = title;
        // Passing false updates the text and content description but keeps the font size set at
        // construction.
        setTitle(false);
    }

    /**
     * 设置功能标题
     */
    private void setTitle(boolean firstRun) {

        // The content description is set even for an empty or null title, while the visible text
        // then keeps its previous value.
        rootView.setContentDescription(title);

        if (!TextUtils.isEmpty(title)) {
            if (titleView != null) {
                titleView.setText(title);
                if (firstRun) {
                    // The base size comes from a dimension resource and is scaled through
                    // IconTitleManager before being applied in pixels.
                    int fontSize = LauncherApplication.getInstance().getResources()
                            .getDimensionPixelSize(2131166834);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager
                            .getInstance().scaleFontSize(fontSize));
                }
            } else {
                Logger.warn("FunctionUnitView", "setTitle mTextTitle is null.");
            }
        }
    }

}
