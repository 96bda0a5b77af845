/*
 * Renders one widget entry in the widget detail list and turns touches on it into long presses and
 * click reports. A long press is scheduled only when a finger lands inside the content image. It
 * is cancelled by a move beyond the slop, by a cancel, or by an up before it fires. When it fires
 * it goes to the DetailPresenter taken from the launcher's drawer container at construction. An up
 * without a long press in ALL_APPS state reports a widget click built from the view's
 * WidgetItemInfo tag, and the normal click path then shows a toast.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.presenter.DetailPresenter;
import com.evmerel.fenvatec.ui.touch.LongPressHelper;
import com.evmerel.fenvatec.ui.widget.WidgetItemInfo;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.toast.ToastUtils;

public class VSWidgetDetailItemView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout linearTitle;
    private TextView textWidgetDetailTitleName;
    private TextView textWidgetDetailDescription;
    private TextView textRecommend;
    private RelativeLayout detailView;
    private ImageView contentView;
    private FrameLayout bgView;
    private View countBg = null;
    private int titleFontSize = 0;
    private int touchDownX = -1;
    private int touchDownY = -1;

    /**
     * Always returns true so the long press counts as handled, even when no presenter is available
     * and nothing happens.
     */
    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        public boolean onLongClick(View view) {
            if (VSWidgetDetailItemView.this.presenter != null) {
                Logger.debug("Launcher.WidgetDetailItemView", "onLongClick");
                VSWidgetDetailItemView.this.presenter.handleLongClick(view);
            }
            return true;
        }
    };
    /**
     * The helper receives the listener above; field initializers run in textual order, so
     * longClickListener must stay declared before this line or null would be passed.
     */
    private LongPressHelper pressHelper = new LongPressHelper(this, longClickListener);
    private DetailPresenter presenter;

    public VSWidgetDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Looks up the presenter once; if the launcher or drawer container is not yet available,
     * presenter stays null and long presses are ignored for this view's lifetime.
     */
    public VSWidgetDetailItemView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getInstance();
        VSDrawerContainerView drawerContainerView = null;
        if (fenvaTecLauncher != null) {
            drawerContainerView = fenvaTecLauncher.getDrawerContainer();
        }
        if (drawerContainerView != null) {
            presenter = (DetailPresenter) drawerContainerView.getDetailContainerView().getPresenter();
        }
        boolean isOversea = DeviceUtils2.isOversea();
        // The title font size comes from one of two dimension resources, chosen by
        // DeviceUtils2.isOversea.
        titleFontSize = context.getResources().getDimensionPixelSize(isOversea ? R.dimen.back_menu_title_font_size_oversea : R.dimen.back_menu_title_font_size);
    }

    /**
     * Hit-tests raw screen coordinates against the view's on-screen rectangle, edges included: a
     * view at screen (100, 200) sized 50 by 80 accepts raw x from 100 to 150 and raw y from 200 to
     * 280.
     */
    private boolean isEventInsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int xView = location[0];
        int yView = location[1];
        int widthView = view.getWidth();
        int heightView = view.getHeight();

        return !(event.getRawX() < xView) && !(event.getRawX() > xView + widthView)
                && !(event.getRawY() < yView) && !(event.getRawY() > yView + heightView);
    }

    public FrameLayout getBgView() {
        return bgView;
    }

    public ImageView getContentView() {
        return contentView;
    }

    public View getCountBg() {
        return this.countBg;
    }

    public RelativeLayout getDetailView() {
        return detailView;
    }

    public LinearLayout getLinearTitle() {
        return linearTitle;
    }

    public TextView getTextRecommend() {
        return textRecommend;
    }

    public TextView getTextWidgetDetailDescription() {
        return textWidgetDetailDescription;
    }

    public TextView getTextWidgetDetailTitleName() {
        return textWidgetDetailTitleName;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View view) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher.getState() == FenvaTecLauncher.LauncherState2.ALL_APPS) {
            ToastUtils.showToast(getContext(), R.string.all_widget_click_toast);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        linearTitle = findViewById(R.id.linear_title);
        textWidgetDetailTitleName = (TextView) findViewById(R.id.text_widget_detail_title_name);
        textWidgetDetailDescription = (TextView) findViewById(R.id.text_widget_detail_description);
        textRecommend = findViewById(R.id.text_recommend);
        detailView = findViewById(R.id.detail_view);
        contentView = findViewById(R.id.detail_item_content);
        countBg = findViewById(R.id.new_widget_item_count_bg);
        bgView = findViewById(R.id.fl_detail_bg);
        titleView = findViewById(R.id.detail_item_title);
        // Registering the click listener also makes the view clickable, which the default touch
        // handling reached through super.onTouchEvent needs in order to deliver onClick.
        setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getInstance();
        // Without a launcher the event is refused; returning false on ACTION_DOWN means the rest
        // of that gesture is not delivered here.
        if (fenvaTecLauncher == null) {
            Logger.warn("Launcher.WidgetDetailItemView", "onTouchEvent launcher is null , return false ");
            return false;
        }
        int slop = 60;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                // Any earlier pending check is cleared first so each gesture has at most one
                // scheduled long press.
                pressHelper.cancelLongPress();
                if (isEventInsideView(contentView, event)) {
                    pressHelper.postCheckForLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture whose long press already fired is not also reported as a widget click.
                if (!pressHelper.hasPerformedLongPress()) {
                    pressHelper.cancelLongPress();
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    if(launcher != null ) {
                        FenvaTecLauncher.LauncherState2 state = launcher.getState();
                        if (state == FenvaTecLauncher.LauncherState2.ALL_APPS) {
                            // The tag is expected to be a WidgetItemInfo set by whoever binds this
                            // view; a tag of another type throws ClassCastException, and a missing
                            // tag skips the report.
                            WidgetItemInfo itemInfo = (WidgetItemInfo) getTag();
                            if (itemInfo != null) {
                                AllWidgetInfo allWidgetInfo = new AllWidgetInfo();
                                // An AllWidgetInfo is built from the item info by fillWidgetInfo
                                // and passed to reportWidgetClick.
                                allWidgetInfo.fillWidgetInfo(allWidgetInfo, itemInfo);
                                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetClick(allWidgetInfo);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int differenceX = Math.abs(x - touchDownX);
                int differenceY = Math.abs(y - touchDownY);

                // The slop is in pixels and must be strictly exceeded on either axis: down at (10,
                // 10) then a move to (75, 20) gives differenceX 65 and cancels, while a move of
                // exactly 60 keeps the long press pending.
                boolean isMovedX = differenceX > slop;
                boolean isMovedY = differenceY > slop;
                if (isMovedX || isMovedY) {
                    pressHelper.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressHelper.cancelLongPress();
                break;
            default:
                break;
        }
        // The default handling still runs for every action so the platform click reaches onClick;
        // the method then reports the event as consumed regardless of what super returned.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Set the content image bitmap.
     *
     * @param bitmap The new content bitmap
     */
    public void setContentBitmap(Bitmap bitmap) {
        contentView.setImageBitmap(bitmap);
    }

    /**
     * Only replaces the field; the view found in onFinishInflate stays in the layout and is not
     * removed there.
     */
    public void setCountBg(View countBg) {
        this.countBg = countBg;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
