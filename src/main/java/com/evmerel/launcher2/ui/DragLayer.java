package com.evmerel.launcher2.ui;

import app.gesture.GestureDetector2;

import contract.FolderInterface;
import app.launcher.contract.MarkerListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.drag.DragController;
import app.drag.DragObject;
import drag.DragParentLayout;
import app.drag.DragView;
import drag.DropDelayInfo;

import preview.PreviewManager;
import app.workspace.ThumbnailPreviewPresenter;

import app.util3.LauncherUtilities;
import app.util3.SystemPropertyUtils;

import app.nightmode.NightModeHelper;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.style.PelsaLiaManager;
import app.morph.MorphController;
import app.uninstall2.PresenterView;
import launcher.event.WidgetEventControl;
import anim.UnLockAnimManager;
import launcher.touch.TouchTracker;
import log2.Logger;
import overlay.GlobalSearchOverlay;
import perf.FrameTracer;
import title.TitleAnimHelper;
import widgetlayout.WidgetLayoutHelper;
import global.AppContext;
import device.DeviceConfig;
import iconstyle.IconStyleManager;
import viewanim.DrawerViewUtils;
import spring.SpringAnim;
import spring.SpringAnimSet;
import property.AnimProperty;
import anim2.AnimatorCallbackAdapter;

import com.android.launcher3.R;
import com.android.launcher3.ResourceUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Launcher.LauncherState;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.LauncherActivityViewParent;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.ExploreCellLayout;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.ControllerTouchInterceptor;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.util.graphics.ProgressImageView;

import java.util.LinkedList;

public class DragLayer extends FrameLayout implements PresenterView {
    private static final String TAG = "Launcher.DragLayer";
    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1); the curve is pinned at
     * (0,0) and (1,1), so it starts quickly and eases into the end value. Being static, one
     * instance is shared by every caller.
     */
    public static final PathInterpolator DECELERATE_2 = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Shared static Paint, so any change to its color, alpha or filter is seen by every user of
     * it; set the needed state before each draw.
     */
    public static final Paint DRAG_LAYER_PAINT = new Paint();
    /** 屏幕是否锁定 */
    public boolean mLockScreen = false;

    /**
     * Public and not set here, so it stays null until assigned from outside; callers must check
     * before use.
     */
    public MarkerListener mPresenter;
    /**
     * With factor 1.5 the output is 1 - (1 - t)^3, so alpha reaches most of its change early: at t
     * = 0.5 the value is already 0.875. A higher factor makes the fade front-load even more.
     */
    public TimeInterpolator mIslandAlphaInterpolator = new DecelerateInterpolator(1.5f);

    public kb_placeholder_removed mDropAnimUnused;
}
