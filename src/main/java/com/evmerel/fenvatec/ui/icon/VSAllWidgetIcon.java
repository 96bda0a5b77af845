/*
 * Icon view for widget entries that handles its own touches. On down it posts a long-press check.
 * The check is cancelled on cancel, when the finger moves more than 60 px on either axis, or on up
 * if it has not fired yet. When the check fires, the presenter's long-click handler runs. A plain
 * click, wired in onFinishInflate, shows a toast and reports the item, but only in the ALL_APPS
 * state. The view reports no children and always uses its own title colour with no shadow.
 */
package com.evmerel.fenvatec.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.toast.ToastUtils;

/**
 * 虚拟系统全部挂件的图标
 */
public class VSAllWidgetIcon extends VSItemIcon {
    private final String tag = "Launcher.AllWidgetIcon";
    private Context context = null;
    private LongPressHelper pressHandler;
    /**
     * The down position that ACTION_MOVE compares against; -1 until the first down.
     */
    private int touchDownX2 = -1;
    private int touchDownY2 = -1;

    public VSAllWidgetIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Field initialisers run before the constructor body, so longClickListener2 is already set
        // when it is handed to the helper.
        pressHandler = new LongPressHelper(this, longClickListener2);
    }

    private View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true even without a presenter, so the long click counts as handled either
            // way.
            if (null != presenter) {
                Logger.debug(tag, "onLongClick");
                presenter.onIconLongClick();
            }
            return true;
        }
    };

    @Override
    public int getChildCount() {
        // Together with getChildAt returning null, this makes callers that walk child views treat
        // this view as having none.
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks outside the ALL_APPS state do nothing.
        if (FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState2.ALL_APPS) {
            ToastUtils.show(getContext(), R.string.all_widget_click_toast);
            ItemInfo appInfo = presenter.getInfo();
            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTabPageEvent(appInfo);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getInstance();
        if (fenvaTecLauncher == null) {
            Logger.warn(tag, "onTouchEvent launcher is null , return false ");
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX2 = (int) event.getX();
                touchDownY2 = (int) event.getY();

                pressHandler.cancelLongPressCheck();
                // Any check left over from an earlier gesture is cancelled before a new one is
                // posted.
                pressHandler.postLongPressCheck();
                break;
            case MotionEvent.ACTION_UP:

                // Once the long press has fired, the up leaves the helper's state as it is.
                if (!pressHandler.hasPerformedLongPress()) {
                    pressHandler.cancelLongPressCheck();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int x0 = Math.abs(x - touchDownX2);
                int y0 = Math.abs(y - touchDownY2);

                // Example: down at (100,100) and a move to (170,110) give dx 70 > 60, which
                // cancels the check.
                if (x0 > 60 || y0 > 60) {
                    pressHandler.cancelLongPressCheck();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                pressHandler.cancelLongPressCheck();
        }

        // The parent still sees every event, but true is returned regardless. Claiming ACTION_DOWN
        // this way keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        return true;
    }


    @Override
    public void setIcon(Bitmap icon) {
        super.setIcon(icon);
        Logger.debug(tag, "icon is null. title = " + getTitle()
                + ", componentName = " + getComponentName());
    }

    @Override
    public void setTextSize(int unit, float size) {
        Logger.debug(tag, "size :" + size);
        super.setTextSize(unit, size);
    }

    @Override
    public void setTitleColor(int color) {
        // The colour argument is ignored: the resource colour is always used and the shadow is
        // cleared.
        super.setTitleColor(getResources().getColor(R.color.all_widget_icon_title_color));
        setShadowLayer(0F, 0F, 0F, Color.BLACK);
    }
}
