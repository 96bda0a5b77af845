/*
 * An item icon that, when tapped while the launcher is in its all-apps state, shows a toast and
 * reports the click for the bound item. A long press dismisses the presenter instead. Touch
 * handling arms a CheckLongPressHelper on ACTION_DOWN. It cancels it on a move beyond 60 pixels,
 * on cancel, or on a release before it fired, then still hands the event to the superclass so
 * click detection runs. The view reports no children and takes its title color from a fixed
 * resource.
 */
package com.evmerel.launcher2.ui.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.grid.CheckLongPressHelper;
import log2.Logger;
import app.toast.ToastUtil;

public class AllWidgetIcon extends ItemIcon {

  public final String logTag = "Launcher.AllWidgetIcon";

  public Context context = null;
  public CheckLongPressHelper longPressHelper;
  /**
   * Touch-down position in view coordinates, -1 until the first ACTION_DOWN; ACTION_MOVE measures
   * travel from it.
   */
  public int downX = -1;
  public int downY = -1;

  /**
   * Run by the long-press helper once a press lasts long enough; returns true so the press counts
   * as consumed, even when no presenter is bound and nothing is dismissed.
   */
  public View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      if (presenter != null) {
        Logger.debug(logTag, "onLongClick");
        presenter.dismiss();
      }
      return true;
    }
  };

  public AllWidgetIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    longPressHelper = new CheckLongPressHelper(this, longClickListener2);
  }

  @Override
  public void setIconBitmap(Bitmap bitmap, ItemInfo2 info) {
    super.setIconBitmap(bitmap, info);
    Logger.debug(logTag, "icon is null. title = " + this.getTitle() + ", componentName = "
        + this.getComponentName());
  }

  /**
   * Zero children and a null child for any index hide the view's own children from code that walks
   * the hierarchy through these two methods.
   */
  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public View getChildAt(int index) {
    return null;
  }

  @Override
  public void onClick(View view) {
    // Taps outside the all-apps state do nothing.
    if (Launcher.getInstance().getState() == Launcher.LauncherState.ALL_APPS) {
      ToastUtil.showToast(this.getContext(), 2131886195);
      VCodeDataReport.getInstance(LauncherApplication.getInstance())
          .reportDesktopAppClick(this.presenter.getInfo());
    }
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    this.setOnClickListener(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    Launcher launcher = Launcher.getInstance();
    if (launcher == null) {
      Logger.error(logTag, "onTouchEvent launcher is null , return false ");
      return false;
    }

    int x = (int) ev.getX();
    int y = (int) ev.getY();
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = (int) ev.getX();
        downY = (int) ev.getY();

        longPressHelper.cancelLongPress();
        longPressHelper.postCheckForLongPress();
        break;
      case MotionEvent.ACTION_MOVE:
        // Example: down at (100, 100) and a move to (170, 120) gives xTravel 70 > 60, so the
        // pending long press is cancelled; a move to (150, 150) keeps it pending.
        final int xTravel = Math.abs(x - downX);
        final int yTravel = Math.abs(y - downY);
        final int touchSlop = 60;
        boolean xMoved = xTravel > touchSlop;
        boolean yMoved = yTravel > touchSlop;

        if (xMoved || yMoved) {
          longPressHelper.cancelLongPress();
        }
        break;
      case MotionEvent.ACTION_CANCEL: {
        longPressHelper.cancelLongPress();
        break;
      }
      case MotionEvent.ACTION_UP:
        // A release after the long press already fired leaves the helper alone; an earlier release
        // cancels the pending check.
        if (!longPressHelper.isLongPressPerformed()) {
          longPressHelper.cancelLongPress();
        }
        break;
    }

    // Returns true whenever a launcher instance exists, so the view keeps receiving the rest of
    // the gesture.
    super.onTouchEvent(ev);
    return true;
  }

  @Override
  public void setTextSize(int unit, float size) {
    Logger.debug(logTag, "size :" + size);
    super.setTextSize(unit, size);
  }

  @Override
  public void setTitleColor(int color) {
    // The title color always comes from this color resource, whatever color is passed in.
    int textColor = getResources().getColor(2131099692);
    super.setTitleColor(textColor);
    setShadowLayer(0, 0, 0, Color.BLACK);
  }

}
