/*
 * Coordinates dragging a widget preview out of the widget drawer. A single shared instance holds
 * the touch-down point, the current DragView and a status value. Callers record the down point,
 * compare later touches against it with isBeyondThreshold, and advance the status. startDrag turns
 * the DragView into a system drag: it builds a shadow enlarged by 1.1, packs the widget's
 * provider, size, spans, touch offset and scale as JSON into the clip description, installs
 * handleDragEvent on the drawer container, and starts the drag. reset returns the status to INIT
 * and closes and drops the drag view.
 */
package app.drawer;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.PersistableBundle;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;

import app.util3.GsonUtils;
import app.widget.PendingAddWidgetInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

public class DragManager {
    private static final String TAG = "GlobalAllWidget.DragManager";
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PENDING_DRAG = 1;
    private static final int STATUS_DRAGGING = 2;
    private static final int STATUS_DROPPED = 3;

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile DragManager sInstance;

    public static DragManager getInstance() {
        if (sInstance == null) {
            synchronized (DragManager.class){
                if (sInstance == null) {
                    sInstance = new DragManager();
                }
            }
        }
        return sInstance;
    }

    public DragView mDragView;
    /**
     * Final and reused: setDownPoint overwrites it in place and getDownPoint returns the same
     * object, so DragView.attachToContent reads whatever down point was last recorded.
     */
    public final PointF mDownPoint = new PointF();
    /**
     * Holds one of the STATUS_ constants; setStatus logs every change through statusToString.
     */
    public int mStatus = STATUS_INIT;

    /**
     * Compares the straight-line distance from the recorded down point, and the test is strictly
     * greater. With the down point at (100,100) and a touch at (103,104), hypot gives 5, so a
     * threshold of 5 returns false and a threshold of 4 returns true.
     */
    public boolean isBeyondThreshold(int distance, float x, float y) {
        log2.Logger.info2(TAG, "threshold = " + distance + ",x = " + x + ",y = " + y);
        log2.Logger.info2(TAG, "mDownPoint.x = " + mDownPoint.x + ",mDownPoint.y = " + mDownPoint.y);
        double gapDistance = Math.hypot(x - mDownPoint.x, y - mDownPoint.y);
        log2.Logger.info2(TAG, "gap = " + gapDistance);
        return gapDistance > distance;
    }

    public PointF getDownPoint() {
        return mDownPoint;
    }

    public DragView getDragView() {
        return mDragView;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStatusText() {
        return statusToString(mStatus);
    }

    public boolean isPendingOrDragging() {
        return mStatus == STATUS_PENDING_DRAG || mStatus == STATUS_DRAGGING;
    }

    /**
     * Scale is put back to 1 before close, which removes the view from the drawer container and
     * makes the source view visible again. Clearing the reference makes later getDragView calls
     * return null, so a second reset only sets the status.
     */
    public void reset() {
        setStatus(STATUS_INIT);
        if (getDragView() != null) {
            getDragView().setScaleX(1f);
            getDragView().setScaleY(1f);
            getDragView().close();
            setDragView(null);
        }
    }

    public void setDownPoint(float x, float y) {
        mDownPoint.set(x, y);
    }

    public void setDragView(DragView dragView) {
        mDragView = dragView;
    }

    public void setStatus(int status) {
        log2.Logger.debug(TAG, "QuadeTix status changed: from " + statusToString(mStatus) + " to "
                + statusToString(status));
        mStatus = status;
    }

    /**
     * Returns without starting anything for a null view, a view without item info, or a view with
     * no laid-out size; the platform rejects a drag shadow of zero or negative size.
     */
    public void startDrag(DragView dragView) {
        if (dragView == null || dragView.getLauncherAppWidgetInfo() == null) {
            return;
        }

        if (dragView.getWidth() <= 0 || dragView.getHeight() <= 0) {
            log2.Logger.error(TAG, "dragView width or height error!!! so finish drag");
            return;
        }
        final ItemInfo2 appWidgetInfo = dragView.getLauncherAppWidgetInfo();
        // The shadow is the drag view drawn at 1.1 times its size, the same end scale DragView
        // animates to.
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView) {
            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.scale(1.1F, 1.1F);
                getView().draw(canvas);
            }

            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                outShadowSize.set((int) (dragView.getWidth() * 1.1F),
                        (int) (dragView.getHeight() * 1.1F));

                // The touch point is the finger's offset inside the view, shifted by half the
                // extra size the 1.1 scale adds, so the finger stays over the same spot of the
                // enlarged shadow. With gapX 40 on a 200-wide view, the result is 40 + (int)(200 *
                // 0.1 / 2) = 50. A negative value leaves that coordinate as it was.
                int x = (int) dragView.getGapX();
                int y = (int) dragView.getGapY();

                if (x >= 0) {
                    outShadowTouchPoint.x = x;
                } else {
                    log2.Logger.error(TAG, "shadowTouchPointX: shadow Touch Point width or height error!!! so finish drag");
                }

                if (y >= 0) {
                    outShadowTouchPoint.y = y;
                } else {
                    log2.Logger.error(TAG, "shadowTouchPointY: shadow Touch Point width or height error!!! so finish drag");
                }

                x += (int) (dragView.getWidth() * (1.1F - 1) / 2);
                y += (int) (dragView.getHeight() * (1.1F - 1) / 2);
                if (x >= 0) {
                    outShadowTouchPoint.x = x;
                } else {
                    log2.Logger.error(TAG, "shadowTouchPointX1: shadow Touch Point width or height error!!! so finish drag");
                }
                if (y >= 0) {
                    outShadowTouchPoint.y = y;
                } else {
                    log2.Logger.error(TAG, "shadowTouchPointY1: shadow Touch Point width or height error!!! so finish drag");
                }
            }
        };


        // 先按指定类型创建一个数组
        String[] clipTypes = new String[1];
        // 构建 mineType
        final String mineType = "mirafen_card_drag" + "/*";
        clipTypes[0] = mineType;
        // 创建一个 ClipDescription
        ClipDescription clipDescription = new ClipDescription("mirafen_outer_widget_drag", clipTypes);
        // 创建一个 bundle 用于发送数据
        final int extrasSize = 1;
        // Carries the JSON payload and the shadow shift; the constructor argument is only an
        // initial capacity.
        PersistableBundle p = new PersistableBundle(extrasSize);
        final int width = dragView.getWidth();
        final int height = dragView.getHeight();
        String providerName = "";
        int minWidth = 0;
        int minHeight = 0;
        // Provider name and minimum size are read only for the two known item types. Any other
        // type sends an empty name and zero minimums. A LauncherAppWidgetInfo with no provider info keeps
        // zero minimums.
        if (appWidgetInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) appWidgetInfo;
            providerName = widgetInfo.getProvider().flattenToString();
            final AppWidgetProviderInfo widgetProviderInfo = widgetInfo.getProviderInfo();
            if (widgetProviderInfo != null) {
                minHeight = widgetProviderInfo.minHeight;
                minWidth = widgetProviderInfo.minWidth;
            }
        } else if (appWidgetInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo pendingInfo = (PendingAddWidgetInfo) appWidgetInfo;
            providerName = pendingInfo.getProvider().flattenToString();
            minHeight = pendingInfo.getMinHeight();
            minWidth = pendingInfo.getMinWidth();
        }
        // Same shifted touch offset as in the shadow metrics, so the receiver gets the point the
        // finger holds on the scaled shadow.
        final int gapx = (int) dragView.getGapX() + (int)(dragView.getWidth() * (1.1F - 1) / 2);
        final int gapy = (int) dragView.getGapY() + (int)(dragView.getHeight() * (1.1F - 1) / 2);
        // Describes the dragged widget for the receiving side: provider, laid-out size, touch
        // offset, grid spans, the 1.1 scale, and the provider's minimum size.
        WidgetPreviewInfo widgetPreviewInfo = new WidgetPreviewInfo(providerName, width, height,
                gapx, gapy, appWidgetInfo.getSpanX(),appWidgetInfo.getSpanY(),
                        1.1F, minHeight, minWidth);
        String jsonObject = GsonUtils.toJson(widgetPreviewInfo);
        log2.Logger.debug(TAG, " jsonObject : " + jsonObject);
        p.putString("mirafen_drag_data", jsonObject);
        // Twice the offset minus the scaled width. With gapx 50 on a 200-wide view, this gives 100
        // - 220 = -120. It is zero only when the finger sits at the horizontal centre of the
        // shadow.
        double scaleShift = gapx * 2 - (width * 1.1F);
        p.putDouble("vivo.dragdrop.extra.shadowRight", scaleShift);
        clipDescription.setExtras(p);
        // 现在构建 ClipData 对象
        ClipData.Item item = new ClipData.Item("");
        ClipData clipData = new ClipData(clipDescription, item);
        log2.Logger.debug(TAG, "Created ClipDescription. Starting drag and drop.");

        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        if (globalWidgets != null) {
            globalWidgets.startShowOrHide(false, true);

            View contentView = globalWidgets.getDrawerContainerView();
            if (contentView != null) {
                // From here on the drawer container receives this drag's events through
                // handleDragEvent.
                contentView.setOnDragListener((view, event) -> handleDragEvent(view, event));
            }
        }

        // This flag value is passed unchanged to startDragAndDrop, and no local state object is
        // attached.
        int flags = 2816;
        dragView.startDragAndDrop(clipData, shadowBuilder, null, flags);
    }


    /**
     * Returns true for every event except ACTION_DROP, which returns false. Returning true on
     * ACTION_DRAG_STARTED keeps the container receiving the later events of the same drag.
     */
    public static boolean handleDragEvent(View view, DragEvent dragEvent) {
        boolean isDragAndDropAvailable = true;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_ENDED:
                log2.Logger.debug(TAG, "Drag ended. Result: " + dragEvent.getResult());
                // On drag end, any drag surface is reparented to null in a transaction so it
                // leaves the display hierarchy. Try-with-resources closes the transaction, and a
                // failure is logged without stopping event handling.
                SurfaceControl surface = dragEvent.getDragSurface();
                if (surface != null) {
                    try (SurfaceControl.Transaction t = new SurfaceControl.Transaction()) {
                        t.reparent(surface, null);
                        t.apply();
                    } catch (Exception e) {
                        log2.Logger.errorWithThrowable(TAG, "Failed to reparent drag surface", e);
                    }
                }
                break;
            case DragEvent.ACTION_DROP:
                log2.Logger.debug(TAG, "ACTION_DROP.");
                isDragAndDropAvailable = false;
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                log2.Logger.debug(TAG, "Drag started.");
                break;
            default:
                break;
        }
        return isDragAndDropAvailable;
    }

    /**
     * Used only for logging; any value outside the four constants maps to "-1".
     */
    public final String statusToString(int status) {
        switch (status) {
            case STATUS_INIT:
                return "INIT";
            case STATUS_PENDING_DRAG:
                return "PENDING_DRAG";
            case STATUS_DRAGGING:
                return "DRAGGING";
            case STATUS_DROPPED:
                return "DROPPED";
            default:
                return "-1";
        }
    }
}
