/*
 * A row view that inflates a fixed layout into itself and fills its icon, title and touch behavior
 * from XML attributes. The constructor reads the attributes first and then calls initViews, which
 * binds the child views and applies those values. A missing child view is logged and skipped. The
 * touch listener is set on the inner relative layout only when the touch flag is true. On
 * finger-up it logs the title, stores an empty Runnable and reports the event as not consumed.
 */
package com.evmerel.launcher2.ui.menu;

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

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.IconTitleManager;
import log2.Logger;

public class SimpleFunctionUnitView extends LinearLayout implements View.OnTouchListener {
    public Context context;
    public Runnable mUpRunnable;
    public Drawable vImageFunctionDrawable;
    public RelativeLayout vRelativeFunction;
    public String vTextTitle;
    public boolean vTouchEnabled;
    public ImageView vImageFunction;
    public TextView vTextViewTitle;

    public SimpleFunctionUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleFunctionUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
        // attachToRoot is true, so the inflated views become children of this view; initViews can
        // find them only after this.
        LayoutInflater.from(context).inflate(R.layout.function_unit_layout, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionUnitView);
        if (a != null) {
            // Indices are positions in the FunctionUnitView styleable array: 0 is the drawable, 1
            // the title and 2 the touch flag, which defaults to false.
            this.vTextTitle = a.getString(1);
            this.vTouchEnabled = a.getBoolean(2, false);
            this.vImageFunctionDrawable = a.getDrawable(0);
            // Recycled right after the three reads; the TypedArray must not be used after this.
            a.recycle();
        }
        initViews();
    }

    public final void initViews() {
        this.vRelativeFunction = (RelativeLayout) findViewById(R.id.relative_function);
        this.vImageFunction = (ImageView) findViewById(R.id.image_function);
        this.vTextViewTitle = (TextView) findViewById(R.id.text_title);
        // For an empty or null title both the text and the text size are left as the layout sets
        // them; the size used otherwise is a pixel value scaled by IconTitleManager.
        if (!TextUtils.isEmpty(this.vTextTitle)) {
            TextView textView = this.vTextViewTitle;
            if (textView != null) {
                textView.setText(this.vTextTitle);
                this.vTextViewTitle.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_size_type_text_size)));
            } else {
                Logger.e("SimpleFunctionUnitView", "initViews mTextTitle is null.");
            }
        }
        ImageView imageView = this.vImageFunction;
        if (imageView != null) {
            // The title serves as the icon's accessibility label, even when the title is null.
            imageView.setContentDescription(this.vTextTitle);
            Drawable drawable = this.vImageFunctionDrawable;
            if (drawable != null) {
                this.vImageFunction.setImageDrawable(drawable);
            }
        } else {
            Logger.e("SimpleFunctionUnitView", "initViews imagefunction is null.");
        }
        if (this.vTouchEnabled) {
            RelativeLayout relativeLayout = this.vRelativeFunction;
            if (relativeLayout != null) {
                // Only the inner relative layout gets touch events, not the whole row.
                relativeLayout.setOnTouchListener(this);
            } else {
                Logger.e("SimpleFunctionUnitView", "initViews mRelativeFunction is null.");
            }
        }
    }

    public RelativeLayout getRelativeFunction() {
        if (this.vRelativeFunction == null) {
            // Looks the view up again by a numeric resource id when the field is still null.
            this.vRelativeFunction = (RelativeLayout) findViewById(2131362798);
        }
        return this.vRelativeFunction;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        // 1 is MotionEvent.ACTION_UP; each finger-up replaces the stored Runnable with a new,
        // empty one.
        if (event.getAction() == 1) {
            Logger.d("SimpleFunctionUnitView", "onTouch--up--:" + this.vTextTitle);
            this.mUpRunnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                }
            };
        }
        // Returning false leaves the event unconsumed, so the relative layout's own click or touch
        // handling still receives it.
        return false;
    }
}
