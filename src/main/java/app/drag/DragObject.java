/*
 * Holds the state of the single in-progress launcher drag in a lazily created, process-wide
 * instance: sources, item views, copied infos, floating DragViews, touch coordinates and flags. A
 * drag begins with startDrag for one item or startDragItems for several; both reset per-drag
 * fields, copy the infos, may create a TouchHandler, then call initDragView, which renders a
 * bitmap per item and builds a DragView placed at the item's position in the drag layer. While the
 * finger moves, moveDragViews fans the views out behind the touch point; after the drop,
 * onDropCompleted restores picked state and notifies widgets. cleanUp, also run by
 * getInstanceAndReset, detaches the views and returns fields to their idle values.
 */
package app.drag;

import app.anim.IconPressAnim;
import app.folder.FolderIconDrawable;
import app.launcher.LauncherModel;
import app.launcher.MultiPickManager;
import app.launcher.contract.LauncherPanel;
import app.launcher.layout.LayoutMetrics;
import app.layout.metrics.ViewDescriptionManager;
import app.collection.VersionedSparseArray;
import app.workspace.AppWidgetPresenter;
import app.workspace.FolderPresenter;
import app.workspace.IconPresenter;
import compat.reflection.DevicePolicyManagerReflection;
import drawerview.DrawerViewUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import log2.Logger;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;

public final class DragObject {
    /**
     * DRAG_TAG labels the initDragView geometry logs and TAG labels everything else; both hold the
     * same text, so the two groups share one log tag.
     */
    private static final String DRAG_TAG = "Launcher.DragObject";
    private static final String TAG = "Launcher.DragObject";
    /**
     * Volatile so that a thread which sees a non-null reference in getInstance's unlocked check
     * also sees a fully constructed object.
     */
    public static volatile DragObject sInstance;
    public boolean allowDrop = true;
    /**
     * One Canvas reused for every drag bitmap and outline this instance renders, instead of a new
     * one per item.
     */
    public final Canvas canvas = new Canvas();
    /**
     * Created only by the start methods, and only when options and callback are both non-null and
     * the options are not flagged isCancelled; cleanUp and clearDragController set it back to
     * null.
     */
    public TouchHandler dragController = null;
    public TouchHandler.Callback dragCallback = null;
    public boolean dragDisabled = false;
    /**
     * Indexed in step with dragSources, dragInfos and dragViews: position j in each array
     * describes the same dragged item, and currentIndex selects the one the single-item accessors
     * return.
     */
    public InfoItemView[] dragItems = null;
    public DropTarget dragListener = null;
    /**
     * Its isCancelled flag decides whether a TouchHandler is created and whether initDragView
     * centres the offset; its isDragging flag makes getDragInfo return a new AppInfo instead of
     * the item's own info.
     */
    public DragState dragOptions = null;
    public ItemDragListener[] dragSources = null;
    public boolean dragStarted = false;
    /**
     * Preview built from the first dragged item's view in initDragView; its bitmap and
     * registration point set the touch offset and registration shared by every item of the drag.
     */
    public DragPreviewProvider dragView = null;

    /**
     * moveDragViews shifts only the first maxDragViews views sideways; views at this index and
     * above keep the touch x and are shifted only vertically.
     */
    public static int maxDragViews = 5;
    /**
     * Acts as a pixel growth added to an item's width: moveDragViews computes (finalScale + width)
     * / width, so width 100 with finalScale 10 gives a factor of 1.1.
     */
    public float finalScale;
    public int initialX;
    public int initialY;
    /**
     * currentX and currentY hold -1 while no drag is set up; the start methods seed them from the
     * down point and cleanUp returns them to -1.
     */
    public int currentX = -1;
    public int currentY = -1;
    public boolean inPreDrag = false;
    /**
     * Distance from the touch point to the preview's registration corner, written at the end of
     * initDragView and subtracted by getDragCenter; -1 when idle.
     */
    public int offsetX = -1;
    public int offsetY = -1;
    public boolean pendingDrop = false;
    /**
     * Null outside a drag; getDownX and getDownY read it without a check, so they are only usable
     * between a start method and cleanUp.
     */
    public Point downPoint = null;
    public DragView[] dragViews = null;
    public boolean dragReady = false;
    public boolean dropSuccess;
    /**
     * Built with the ItemInfo2 constructor from each dragged item's info at drag start, so these
     * are objects separate from the live infos that getDragInfo returns.
     */
    public ItemInfo2[] dragInfos = null;
    /**
     * Views of the dragged items in the order added; startDragItems adds nothing for an info whose
     * presenter is none of the three kinds it handles, so this list can be shorter than dragItems.
     */
    public ArrayList<View> itemViews = new ArrayList<>();
    public Runnable postDropAction = null;
    /**
     * The overflow fields are written by updateOverFlowState, except overFlowWidth, which
     * initDragView sets to the first bitmap's width so the move methods use it in place of the
     * view width.
     */
    public int overFlowOffsetX;
    public int overFlowOffsetY;
    public int overFlowWidth;
    public boolean overFlowWidget;
    public boolean overFlowItemIcon;
    public boolean overFlowOriginFolder;
    /**
     * Set by the start methods: false from startDrag, and from startDragItems true only when more
     * than one info is passed; isMultiDrag is given the same value.
     */
    public boolean multiDrag = false;
    public boolean animate = true;
    /**
     * Reset to 0 by both start methods and by cleanUp; getCurrentDragSource and getCurrentDragItem
     * index with it without a bounds check.
     */
    public int currentIndex = 0;
    public int dragOffset = 0;

    /**
     * isDragComplete reports true as soon as either dragEnded or hasDropped is set; cleanUp leaves
     * these three flags unchanged.
     */
    public boolean hasDropped = false;
    public boolean dragCancelled = false;
    public boolean dragEnded = false;
    /** Mirrors multiDrag for the folder code, which reads it under this name. */
    public boolean isMultiDrag = false;
    /** Index of the item a folder drop is placing; the folder walks it over the drag count. */
    public int dragIndex = 0;
    /** Items a folder drop has placed so far. */
    public int droppedCount = 0;
    /** Children of a multi-drag that reached the folder icon. */
    public int dropChildCount = 0;
    /** The drag is being taken off its source (uninstall or delete target). */
    public boolean removeFromSource = false;

    /**
     * Double-checked locking: the outer test skips the lock on every call after creation, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static DragObject getInstance() {
        if (sInstance == null) {
            synchronized (DragObject.class) {
                if (sInstance == null) {
                    sInstance = new DragObject();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the shared instance after cleanUp, which logs the fixed caller label, detaches any
     * drag views and clears the previous drag's state.
     */
    public static DragObject getInstanceAndReset() {
        DragObject dragObject = getInstance();
        dragObject.cleanUp("getInstanceAndCleanup");
        return dragObject;
    }

    public DragPreviewProvider getDragView() {
        return this.dragView;
    }

    public void setDropSuccess(boolean dropSuccess) {
        this.dropSuccess = dropSuccess;
    }

    public boolean isDropSuccess() {
        return this.dropSuccess;
    }

    /**
     * Reads the options' isCancelled flag; when it is true, initDragView places the touch offset
     * at the centre of the preview bitmap rather than deriving it from the registration point, and
     * the start methods create no TouchHandler.
     */
    public boolean isCenteredDrag() {
        DragState dragState = this.dragOptions;
        if (dragState != null) {
            return dragState.isCancelled;
        }
        return false;
    }

    public boolean isPendingDrop() {
        return this.pendingDrop;
    }

    public void setPendingDrop(boolean pendingDrop) {
        this.pendingDrop = pendingDrop;
    }

    public boolean isDragDisabled() {
        return this.dragDisabled;
    }

    public boolean isAllowDrop() {
        return this.allowDrop;
    }

    public void setAllowDrop(boolean allowDrop) {
        this.allowDrop = allowDrop;
    }

    public boolean isDragStarted() {
        return this.dragStarted;
    }

    public void setDragStarted(boolean started) {
        this.dragStarted = started;
    }

    public boolean isDragReady() {
        return this.dragReady;
    }

    public void setDragReady(boolean ready) {
        this.dragReady = ready;
    }

    public boolean isInPreDrag() {
        return this.inPreDrag;
    }

    public void setInPreDrag(boolean inPreDrag) {
        this.inPreDrag = inPreDrag;
    }

    public void setInitialX(int x) {
        this.initialX = x;
    }

    public void setInitialY(int y) {
        this.initialY = y;
    }

    public int getInitialX() {
        return this.initialX;
    }

    public int getInitialY() {
        return this.initialY;
    }

    /**
     * Returns null only when dragSources is null; otherwise indexes it with currentIndex directly,
     * so an index beyond the array throws.
     */
    public ItemDragListener getCurrentDragSource() {
        ItemDragListener[] dragSourceArr = this.dragSources;
        if (dragSourceArr != null) {
            return dragSourceArr[this.currentIndex];
        }
        return null;
    }

    /**
     * Counts identity matches, not equals: for sources {A, A, B}, passing A returns 2. dragSources
     * must be non-null, since the loop reads it directly.
     */
    public int countSource(ItemDragListener source) {
        int count = 0;
        for (ItemDragListener dragSource : this.dragSources) {
            if (dragSource == source) {
                count++;
            }
        }
        return count;
    }

    /**
     * Logs and returns null when dragItems is null, currentIndex falls outside it, or the slot is
     * null. While the options report isDragging, it casts the info to AppInfo and returns a new
     * AppInfo built from it, so in that state the item's info must be an AppInfo or the cast
     * throws.
     */
    public ItemInfo2 getDragInfo() {
        InfoItemView[] infoItemViewArr = this.dragItems;
        int i = this.currentIndex;
        if (infoItemViewArr == null || i >= infoItemViewArr.length || i < 0) {
            Logger.warnWithCallers(TAG, "getDragInfo dragItems null, mCurrentIndex: " + this.currentIndex);
            return null;
        }
        InfoItemView dragItem = this.dragItems[i];
        if (dragItem == null) {
            Logger.debug(TAG, "getDragInfo mCurrentIndex : " + this.currentIndex);
            Logger.warnWithCallers(TAG, "getDragInfo dragItem null");
            return null;
        }
        DragState dragState = this.dragOptions;
        if (dragState != null && dragState.isDragging) {
            return new AppInfo((AppInfo) dragItem.getInfo());
        }
        return dragItem.getInfo();
    }

    /**
     * Reads the copy made at drag start rather than the live info, with no null or range check on
     * dragInfos.
     */
    public ItemInfo2 getCurrentDragInfo() {
        return this.dragInfos[this.currentIndex];
    }

    public DragView[] getDragViews() {
        return this.dragViews;
    }

    /**
     * Bounds-checked counterpart of getCurrentDragInfo for the floating views: null when there are
     * no views or currentIndex is out of range.
     */
    public DragView getCurrentDragView() {
        DragView[] dragViewArr = this.dragViews;
        int i = this.currentIndex;
        if (dragViewArr == null || i >= dragViewArr.length || i < 0) {
            return null;
        }
        return dragViewArr[i];
    }

    public void setCurrentX(int x) {
        this.currentX = x;
    }

    public void setCurrentY(int y) {
        this.currentY = y;
    }

    public int getCurrentX() {
        return this.currentX;
    }

    public int getCurrentY() {
        return this.currentY;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Fills the caller's array, or a new one when given null, with the cursor minus the touch
     * offset plus half the first view's drag region. Example: currentX 300, offsetX 40 and region
     * width 96 give 260 + 48 = 308. With no drag views the array is returned unchanged.
     */
    public float[] getDragCenter(float[] xy) {
        if (xy == null) {
            xy = new float[2];
        }
        int cursorPosX = this.currentX - this.offsetX;
        int cursorPosY = this.currentY - this.offsetY;
        DragView[] dragViewArr = this.dragViews;
        if (dragViewArr != null && dragViewArr.length > 0) {
            xy[0] = cursorPosX + (dragViewArr[0].getDragRegion().width() / 2);
            xy[1] = cursorPosY + (this.dragViews[0].getDragRegion().height() / 2);
        }
        return xy;
    }

    public int getDragOffset() {
        return this.dragOffset;
    }

    public int getDownX() {
        return this.downPoint.x;
    }

    public int getDownY() {
        return this.downPoint.y;
    }

    /**
     * Single-item start: resets the per-drag flags, detaches views left from a previous drag, and
     * fills one-element arrays for source, item, info and view. initDragView is skipped when
     * LauncherApplication.isQuadeTixProcess() returns true, which leaves dragView unset and the
     * single dragViews slot null.
     */
    public void startDrag(ItemDragListener dragSource, InfoItemView dragItem, DragState options, TouchHandler.Callback listener, Point downPoint2, float finalScale2) {
        boolean z = false;
        this.multiDrag = false;
        this.isMultiDrag = false;
        this.pendingDrop = false;
        this.animate = true;
        this.currentIndex = 0;
        this.dragOffset = 0;
        this.itemViews.clear();
        DragView[] dragViewArr = this.dragViews;
        if (dragViewArr != null && dragViewArr.length != 0) {
            // Old views must be detached before dragViews is replaced below, because afterwards
            // nothing references them.
            cancelDragViews();
        }
        this.dragReady = false;
        this.dragViews = new DragView[1];
        this.downPoint = downPoint2;
        // Current and initial positions both start at the down point, so the first move is
        // measured from where the finger landed.
        this.currentX = downPoint2.x;
        this.currentY = downPoint2.y;
        this.initialX = this.currentX;
        this.initialY = this.currentY;
        ItemDragListener[] dragSourceArr = {dragSource};
        this.dragSources = dragSourceArr;
        this.dragItems = new InfoItemView[]{dragItem};
        this.itemViews.add(dragItem.getItemView());
        this.dragOptions = options;
        this.dragCallback = listener;
        this.finalScale = finalScale2;
        this.dragInfos = new ItemInfo2[]{new ItemInfo2(dragItem.getInfo())};
        // Same pre-drag rule as updatePreDragState, written inline: inPreDrag becomes true when
        // the options carry a listener whose isInRange(0.0) returns false, and false otherwise.
        if (!(options == null || listener == null || this.dragOptions.isCancelled)) {
            this.dragController = TouchHandler.create(LauncherApplication.getInstance().getApplicationContext(), listener, this, this.dragOptions);
            DragState dragState = this.dragOptions;
            if (dragState.listener != null && !dragState.listener.isInRange(0.0d)) {
                z = true;
            }
            this.inPreDrag = z;
        }
        if (!LauncherApplication.isQuadeTixProcess()) {
            initDragView();
        }
    }

    /**
     * Multi-item start: one DragView slot per info, with each info's presenter serving as its
     * InfoItemView. A presenter that is none of IconPresenter, ActivityViewContainerPresenter or
     * AppWidgetPresenter leaves its dragItems slot null. Unlike startDrag, it takes the caller's
     * sources array as given and always calls initDragView.
     */
    public void startDragItems(ItemDragListener[] dragSources, ItemInfo2[] dragItemInfos, DragState options, TouchHandler.Callback listener, Point downPoint2, float finalScale2) {
        this.itemViews.clear();
        this.multiDrag = dragItemInfos.length > 1;
        this.isMultiDrag = this.multiDrag;
        this.currentIndex = 0;
        this.dragOffset = 0;
        this.pendingDrop = false;
        this.animate = true;
        DragView[] dragViewArr = this.dragViews;
        if (dragViewArr != null && dragViewArr.length != 0) {
            cancelDragViews();
        }
        this.dragReady = false;
        this.dragViews = new DragView[dragItemInfos.length];
        this.downPoint = downPoint2;
        this.currentX = downPoint2.x;
        this.currentY = downPoint2.y;
        this.initialX = this.currentX;
        this.initialY = this.currentY;
        this.dragSources = dragSources;
        InfoItemView[] dragViews2 = new InfoItemView[dragItemInfos.length];
        for (int i = 0; i < dragItemInfos.length; i++) {
            ItemInfo2 info = dragItemInfos[i];
            if (info.getPresenter() instanceof IconPresenter) {
                dragViews2[i] = (IconPresenter) info.getPresenter();
                this.itemViews.add(dragViews2[i].getItemView());
            } else if (info.getPresenter() instanceof ActivityViewContainerPresenter) {
                dragViews2[i] = (ActivityViewContainerPresenter) info.getPresenter();
                this.itemViews.add(dragViews2[i].getItemView());
            } else if (info.getPresenter() instanceof AppWidgetPresenter) {
                dragViews2[i] = (AppWidgetPresenter) info.getPresenter();
                this.itemViews.add(dragViews2[i].getItemView());
            }
        }
        this.dragItems = dragViews2;
        this.dragOptions = options;
        this.dragCallback = listener;
        this.finalScale = finalScale2;
        this.dragInfos = new ItemInfo2[dragItemInfos.length];
        // Each entry is a new ItemInfo2 built from the matching input, so dragInfos keeps the
        // values the items had when the drag began.
        for (int i2 = 0; i2 < dragItemInfos.length; i2++) {
            this.dragInfos[i2] = new ItemInfo2(dragItemInfos[i2]);
        }
        if (!(options == null || listener == null || this.dragOptions.isCancelled)) {
            this.dragController = TouchHandler.create(LauncherApplication.getInstance().getApplicationContext(), listener, this, this.dragOptions);
            updatePreDragState();
        }
        initDragView();
    }

    public DragState getDragOptions() {
        return this.dragOptions;
    }

    /**
     * Builds the floating views. A preview of the first item supplies the registration point, an
     * optional icon region and the visualize offset; then, for each item, it renders that item's
     * bitmap, finds its start position in the drag layer (using the folder preview slot when the
     * item sits in a closed folder), adjusts registration for press, overflow and folder cases,
     * and creates the DragView. Last, it sets offsetX and offsetY. dragItems, dragSources,
     * dragViews and downPoint must already be set.
     */
    public final void initDragView() {
        View folderIcon = this.dragItems[0].getItemView();
        this.dragView = new DragPreviewProvider(folderIcon, this.multiDrag);
        Bitmap b = this.dragView.createDragBitmap(this.canvas, this.multiDrag);
        // Half the preview padding; it becomes the (-previewOffset, previewOffset) visualize
        // offset for icon drags and shifts each text item's start y.
        int previewOffset = this.dragView.dragOffset / 2;
        int[] loc = new int[2];
        // Fills loc with the registration point inside the first bitmap and returns a scale; for
        // an overflow widget the content-based offset replaces both.
        float initialDragViewScale = this.dragView.computeDragOffset(b, loc);
        // Must run before overFlowWidget is read on the next line, since it sets the overflow
        // flags and offsets for this drag.
        updateOverFlowState(folderIcon);
        if (this.overFlowWidget) {
            initialDragViewScale = this.dragView.computeContentOffset(b, loc);
            this.overFlowWidth = b.getWidth();
        }
        // Registration is read from loc here, before the loop below passes loc to each item's
        // computeDragOffset and overwrites it.
        int registrationX = loc[0];
        int registrationY = loc[1];
        Logger.debug(DRAG_TAG, "initDragView mIsOverFlowWidget:" + this.overFlowWidget + ",mIsOverFlowItemIcon:" + this.overFlowItemIcon + ",tempXY[0] = " + loc[0] + ", tempXY[1] = " + loc[1] + ",bitmap size:" + b.getWidth() + "," + b.getHeight() + ",scale:" + initialDragViewScale + ",halfPadding:" + previewOffset + ",downPoint:" + this.downPoint.x + "," + this.downPoint.y);
        Rect dragRegion = null;
        Point dragVisualizeOffset = null;
        // A drag region is built only for an ItemIcon that is not an AllWidgetIcon, or for an
        // OriginFolderIcon, and only when the view is a TextView with a first compound drawable;
        // the visualize offset is set for these kinds either way.
        if (((folderIcon instanceof ItemIcon) && !(folderIcon instanceof AllWidgetIcon)) || (folderIcon instanceof OriginFolderIcon)) {
            if (folderIcon instanceof TextView) {
                Drawable dr = this.dragView.getFirstCompoundDrawable((ItemIcon) folderIcon);
                if (dr != null) {
                    LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
                    int iconSize = lem.getCellWidth();
                    ItemIcon icon = (ItemIcon) folderIcon;
                    int spanX = icon.getPresenter().getInfo().getSpanX();
                    int spanY = icon.getPresenter().getInfo().getSpanY();
                    int top = folderIcon.getPaddingTop();
                    // Centres a span-sized block of cells across the bitmap. Example: bitmap width
                    // 200, cell width 120 and spanX 1 give left 40 and the region (40, top, 160,
                    // top + 120).
                    int left = ((b.getWidth() - (iconSize * spanX)) / 2) + 0;
                    dragRegion = new Rect(left, top, left + (iconSize * spanX), top + (iconSize * spanY));
                    if (Logger.isLoggable) {
                        Logger.debug(DRAG_TAG, "initDragView spanX = " + spanX + " spanY = " + spanY + " iconSize = " + iconSize + " b.getWidth() = " + b.getWidth() + " b.getHeight() = " + b.getHeight() + " width = " + folderIcon.getWidth() + " height = " + folderIcon.getHeight() + " drawableWidth = " + dr.getIntrinsicWidth() + " drawableHeight = " + dr.getIntrinsicHeight() + " dragRegion = " + dragRegion);
                    }
                }
            }
            dragVisualizeOffset = new Point(-previewOffset, previewOffset);
        }
        for (int j = 0; j < this.dragItems.length; j++) {
            // Every item starts from the same registration, the down point minus the first
            // preview's registration point; the per-item adjustments below then change it.
            int registrationX2 = this.downPoint.x - registrationX;
            int registrationY2 = this.downPoint.y - registrationY;
            Logger.debug(DRAG_TAG, "initDragView registrationX = " + registrationX2 + ", registrationY = " + registrationY2);
            // For plain icons, excluding folder and all-widget icons, the icon's colour filter is
            // replaced with a SRC_ATOP filter built by IconPressAnim.withAlpha(0.0f, 0) before the
            // bitmap is drawn, so the bitmap is rendered with that filter.
            if ((this.dragItems[j].getItemView() instanceof ItemIcon) && !(this.dragItems[j].getItemView() instanceof FolderIcon) && !(this.dragItems[j].getItemView() instanceof AllWidgetIcon)) {
                ItemIcon iconItem = (ItemIcon) this.dragItems[j].getItemView();
                if (!(iconItem == null || iconItem.getIcon() == null)) {
                    iconItem.getIcon().setColorFilter(new PorterDuffColorFilter(IconPressAnim.withAlpha(0.0f, 0), PorterDuff.Mode.SRC_ATOP));
                }
            }
            DragPreviewProvider itemView = new DragPreviewProvider(this.dragItems[j].getItemView(), this.multiDrag);
            // The second argument tells createDragBitmap whether this item's info is currently
            // picked; a null info counts as not picked.
            Bitmap itemBitmap = itemView.createDragBitmap(this.canvas, this.dragItems[j].getInfo() != null && this.dragItems[j].getInfo().isPicked());
            int[] initialLoc = new int[2];
            float scale = itemView.computeDragOffset(b, loc);
            if (this.overFlowWidget) {
                scale = itemView.computeContentOffset(b, loc);
            }
            View child = this.dragItems[j].getItemView();
            // Writes the view's position in the drag layer into initialLoc and returns its scale
            // there, which later scales the folder preview offsets and the text-view correction.
            float initialDragViewScale2 = Launcher.getInstance().getDragLayer().getLocationInDragLayer(this.dragItems[j].getItemView(), initialLoc);
            // -999 fails the orderIndex >= 0 test below, so an item without info skips the folder
            // lookup.
            long orderIndex = -999;
            if (this.dragItems[j].getInfo() != null) {
                orderIndex = this.dragItems[j].getInfo().getOrderIndex();
            }
            float onOpenSpanX = 0.0f;
            boolean isFolderPreview = false;
            float onOpenSpanY = 0.0f;
            // A non-negative orderIndex is compared against folder ids; the scan stops at the
            // first folder with that id, and only a closed folder with an icon changes the start
            // position.
            if (orderIndex >= 0) {
                int i = 0;
                VersionedSparseArray<FolderInfo> folderList = LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderMap();
                while (i < folderList.size()) {
                    FolderInfo tFolderInfo = folderList.valueAt(i);
                    if (tFolderInfo.getId() != orderIndex) {
                        i++;
                        continue;
                    }
                    // Item sits in a closed folder: start the drag from its slot in the folder preview
                    if (tFolderInfo.getFolder() != null && !tFolderInfo.getFolder().isOpen() && tFolderInfo.getFolder().getFolderIcon() != null) {
                        // The start point becomes the folder icon's location, and the scale
                        // returned for it replaces the item view's scale in the arithmetic below.
                        initialDragViewScale2 = Launcher.getInstance().getDragLayer().getLocationInDragLayer(tFolderInfo.getFolder().getFolderIcon(), initialLoc);
                        FolderIconDrawable fid = tFolderInfo.getFolder().getFolderIcon().getPreviewIcon();
                        child.getWidth();
                        LauncherEnvironmentManager lem2 = LauncherEnvironmentManager.getInstance();
                        int previewIconSize = lem2.getIconSize();
                        int cellHeight = lem2.getCellHeight();
                        float cellScale = LayoutMetrics.scaleFor(previewIconSize);
                        // Scale is the preview's base width over the cell height, times the folder
                        // icon's scale in the drag layer.
                        scale = (float) fid.getBaseWidth() / cellHeight * initialDragViewScale2;
                        // Centres the snapped preview area inside one cell on each axis; cellScale
                        // converts preview units to cell units.
                        float previewOffsetX = (lem2.getCellWidth() - fid.getSnapTotalWidth() * cellScale) / 2.0f * initialDragViewScale2;
                        float previewOffsetY = (lem2.getCellHeight() - fid.getSnapTotalHeight() * cellScale) / 2.0f * initialDragViewScale2;
                        // Attribute type and priority serve as the column and row multipliers of
                        // the preview slot. Example: column 1, base width 40, cellScale 0.5, layer
                        // scale 1 and previewOffsetX 10 give (40 - 3) * 0.5 + 10 = 28.5.
                        int tSpanX = this.dragItems[j].getInfo().getAttributeType();
                        int tSpanY = this.dragItems[j].getInfo().getPriority();
                        int baseWidth = fid.getBaseWidth();
                        onOpenSpanY = previewOffsetY + (fid.getBaseHeight() * tSpanY + ((tSpanY * 2) + 1) * -1.0f) * cellScale * initialDragViewScale2;
                        onOpenSpanX = (tSpanX * baseWidth + ((tSpanX * 2) + 1) * -1.0f) * cellScale * initialDragViewScale2 + previewOffsetX;
                        isFolderPreview = true;
                    }
                    break;
                }
            }
            // Widget hosts and activity containers subtract the press offset reported by their
            // press animation helper from the registration x.
            if (child instanceof LauncherAppWidgetHostView) {
                registrationX2 = (int) (((float) registrationX2) - ((LauncherAppWidgetHostView) child).getPressAnimHelper().getPressOffset());
            } else if (child instanceof LauncherActivityViewContainer) {
                registrationX2 = (int) (((float) registrationX2) - ((LauncherActivityViewContainer) child).getPressAnimHelper().getPressOffset());
            }
            // For text-based views the start point is corrected so the bitmap sits where the view
            // was drawn; views that are not TextViews keep the raw drag-layer location.
            if (child instanceof TextView) {
                if (!isFolderPreview) {
                    // Moves up by half of the height lost to the layer scale: bitmap height 200 at
                    // scale 0.9 moves up (200 * 0.1) / 2 = 10 pixels.
                    initialLoc[1] = (int) (((float) initialLoc[1]) - ((float) itemBitmap.getHeight()) * (1.0f - initialDragViewScale2) / 2.0f);
                    if (dragVisualizeOffset != null) {
                        initialLoc[1] = initialLoc[1] - Math.round(initialDragViewScale2 * ((float) dragVisualizeOffset.y));
                    }
                    // Centres the bitmap over the scaled view: bitmap width 180 and measured width
                    // 160 at scale 1 move the start 10 pixels left.
                    initialLoc[0] = initialLoc[0] - ((itemBitmap.getWidth() - Math.round(((float) child.getMeasuredWidth()) * scale)) / 2);
                } else {
                    initialLoc[0] = (int) (((float) initialLoc[0]) + onOpenSpanX);
                    initialLoc[1] = (int) (((float) initialLoc[1]) + onOpenSpanY);
                    // Width * (1 - (width + finalScale) / width) / 2 reduces to -finalScale / 2,
                    // so registration x grows by about half of finalScale, 10 for a finalScale of
                    // 20; the y term uses the same ratio times the bitmap height.
                    registrationX2 = (int) (((float) registrationX2) - itemBitmap.getWidth() * (1.0f - (itemBitmap.getWidth() + this.finalScale) / itemBitmap.getWidth()) / 2.0f);
                    registrationY2 = (int) (((float) registrationY2) - itemBitmap.getHeight() * (1.0f - (itemBitmap.getWidth() + this.finalScale) / itemBitmap.getWidth()) / 2.0f);
                }
                Logger.debug(DRAG_TAG, "initDragView loc[0] = " + initialLoc[0] + ", loc[1] = " + initialLoc[1] + ", isFolderPreview = " + isFolderPreview);
            }
            if (this.overFlowWidget) {
                // Overflow widgets register at the bitmap centre, pulled back by the drawer
                // offsets read in updateOverFlowState.
                registrationX2 += (itemBitmap.getWidth() / 2) - this.overFlowOffsetX;
                registrationY2 += (itemBitmap.getHeight() / 2) - this.overFlowOffsetY;
                Logger.debug(DRAG_TAG, "initDragView overFlowWidget loc[0] = " + initialLoc[0] + ", loc[1] = " + initialLoc[1] + ",registrationX:" + registrationX2 + ",registrationY:" + registrationY2);
            }
            // In a multi-drag the picked marks are cleared on each source view after its bitmap
            // has been rendered, so the bitmap still shows them.
            if (this.multiDrag && (this.dragItems[j].getItemView() instanceof ItemIcon)) {
                ((ItemIcon) this.dragItems[j].getItemView()).setPickedMode(false);
                ((ItemIcon) this.dragItems[j].getItemView()).setPickedMark(false);
            }
            if (this.multiDrag && (this.dragItems[j].getItemView() instanceof LauncherActivityViewContainer)) {
                ((LauncherActivityViewContainer) this.dragItems[j].getItemView()).exitMenuState(false);
                ((LauncherActivityViewContainer) this.dragItems[j].getItemView()).hidePickState(false);
            }
            if (this.multiDrag && (this.dragItems[j].getItemView() instanceof LauncherAppWidgetHostView)) {
                ((LauncherAppWidgetHostView) this.dragItems[j].getItemView()).setPickedMode(false);
                ((LauncherAppWidgetHostView) this.dragItems[j].getItemView()).setPickedMark(false);
            }
            Logger.debug(DRAG_TAG, "initDragView scale = " + scale + ", iconBitmap:" + itemBitmap.getWidth() + "," + itemBitmap.getHeight() + ",finalScaleDps:" + this.finalScale);
            // Overflow drags take their scale from the overflow description instead of the
            // computed one: a fixed icon scale for widgets and item icons, a value computed from
            // the info and first bitmap for origin folders.
            if (this.overFlowWidget) {
                scale = ViewDescriptionManager.getInstance().getOverflow().getIconScale();
            } else if (this.overFlowItemIcon) {
                scale = ViewDescriptionManager.getInstance().getOverflow().getIconScale();
            } else if (this.overFlowOriginFolder) {
                scale = ViewDescriptionManager.getInstance().getOverflow().computeOverflowIconScale(this.dragItems[j].getInfo(), b, 0);
            }
            // Index j is used on dragSources as well, so the sources array must be at least as
            // long as dragItems.
            this.dragViews[j] = new DragView(Launcher.getInstance(), itemBitmap, registrationX2, registrationY2, scale, this.finalScale, j, this.dragSources[j], new int[]{this.currentX, this.currentY}, initialLoc, this.multiDrag, isFolderPreview, this.dragItems[j].getItemView());
            if (this.dragItems[j].getInfo() != null) {
                this.dragViews[j].setDragItemContainer(this.dragItems[j].getInfo().getOrderIndex());
            }
            this.dragViews[j].setShowPosition(initialLoc[0], initialLoc[1]);
            // Only in a single drag of a non-folder ItemIcon, an activity container or a widget
            // host is the first view told showFolderIcon(false, 400) and hideFolder(true).
            if (!this.multiDrag && ((this.dragItems[j].getItemView() instanceof ItemIcon) && !(this.dragItems[j].getItemView() instanceof FolderIcon) || (this.dragItems[j].getItemView() instanceof LauncherActivityViewContainer) || (this.dragItems[j].getItemView() instanceof LauncherAppWidgetHostView))) {
                this.dragViews[0].showFolderIcon(false, 400);
                this.dragViews[0].hideFolder(true);
            }
            if (dragVisualizeOffset != null) {
                this.dragViews[j].setDragVisualizeOffset(new Point(dragVisualizeOffset));
            }
            if (dragRegion != null) {
                this.dragViews[j].setDragRegion(new Rect(dragRegion));
            }
        }
        // The region is the one built from the first view, so its corner adjusts the offset for
        // all items; zero when no region was built.
        int dragLeft = dragRegion == null ? 0 : dragRegion.left;
        int dragTop = dragRegion == null ? 0 : dragRegion.top;
        if (isCenteredDrag()) {
            // Centred case: a 200 by 220 bitmap gives an offset of (100, 110), independent of
            // where the finger landed.
            this.offsetX = b.getWidth() / 2;
            this.offsetY = b.getHeight() / 2;
            return;
        }
        // Example: down point (500, 800), registration (480, 760) and region corner (40, 10) give
        // offsetX -20 and offsetY 30.
        this.offsetX = this.downPoint.x - (registrationX + dragLeft);
        this.offsetY = this.downPoint.y - (registrationY + dragTop);
    }

    /**
     * Sets the overflow flags only for a single drag whose first source is an
     * OverFlowContainerIconView: the widget flag for widget hosts and activity containers, the
     * item-icon flag for ItemIcon views, the origin-folder flag for OriginFolderIcon views.
     * Multi-drags clear all three.
     */
    public final void updateOverFlowState(View child) {
        boolean z = false;
        this.overFlowWidget = !this.multiDrag && (this.dragSources[0] instanceof OverFlowContainerIconView) && ((child instanceof LauncherAppWidgetHostView) || (child instanceof LauncherActivityViewContainer));
        this.overFlowItemIcon = !this.multiDrag && (this.dragSources[0] instanceof OverFlowContainerIconView) && (child instanceof ItemIcon);
        if (!this.multiDrag && (this.dragSources[0] instanceof OverFlowContainerIconView) && (child instanceof OriginFolderIcon)) {
            z = true;
        }
        this.overFlowOriginFolder = z;
        // Without a Launcher instance the offsets keep their previous values; cleanUp resets them
        // to 0.
        if (Launcher.getInstance() != null) {
            Resources res = Launcher.getInstance().getResources();
            this.overFlowOffsetX = res.getDimensionPixelSize(R.dimen.bubblet_drawer_drag_offset_x);
            this.overFlowOffsetY = res.getDimensionPixelSize(R.dimen.bubblet_drawer_drag_offset_y);
        }
    }

    /**
     * Restores picked state after a drop and then notifies widgets. The picked handling runs only
     * when the launcher state is none of the six listed; after a successful drop in that case
     * every non-folder item is unpicked, otherwise each keeps its picked value and its containing
     * folder is marked picked. Widget notification follows whenever the drop succeeded, whatever
     * the state.
     */
    public void onDropCompleted() {
        if (Launcher.getInstance() != null) {
            Launcher launcher = Launcher.getInstance();
            boolean cancelled = launcher.getState() != Launcher.LauncherState.WORKSPACE && launcher.getState() != Launcher.LauncherState.USER_FOLDER && launcher.getState() != Launcher.LauncherState.DRAG && launcher.getState() != Launcher.LauncherState.USER_FOLDER_DRAG && launcher.getState() != Launcher.LauncherState.LAYOUT_SWITCH && launcher.getState() != Launcher.LauncherState.ALL_APPS;
            Logger.debug(TAG, "onDropCompleted mDropSuccess:" + this.dropSuccess);
            if (cancelled) {
                if (this.dropSuccess) {
                    // Success path: each non-folder info is unpicked, its host, container or icon
                    // view is taken out of picked mode, and MultiPickManager receives the
                    // now-false flag, so no drag item should remain in the pick list.
                    for (InfoItemView dragItem : this.dragItems) {
                        ItemInfo2 tDragInfoIn = dragItem.getInfo();
                        if (!(tDragInfoIn instanceof FolderInfo) && tDragInfoIn != null) {
                            tDragInfoIn.setPicked(false, false);
                            if (tDragInfoIn.getPresenter() instanceof AppWidgetPresenter) {
                                LauncherAppWidgetHostView launcherAppWidgetHostView = ((AppWidgetPresenter) tDragInfoIn.getPresenter()).getHostView();
                                if (launcherAppWidgetHostView != null) {
                                    launcherAppWidgetHostView.setPickedMode(false);
                                }
                            } else if (tDragInfoIn.getPresenter() instanceof ActivityViewContainerPresenter) {
                                LauncherActivityViewContainer LauncherActivityViewContainer = ((ActivityViewContainerPresenter) tDragInfoIn.getPresenter()).getContainer();
                                if (LauncherActivityViewContainer != null) {
                                    LauncherActivityViewContainer.exitMenuState(false);
                                }
                            } else if (tDragInfoIn.getPresenter() instanceof IconPresenter) {
                                ItemIcon itemIcon2 = tDragInfoIn.getItemIcon();
                                if (itemIcon2 != null) {
                                    itemIcon2.setPickedMode(false);
                                }
                            }
                            MultiPickManager.getInstance().setPicked(tDragInfoIn.isPicked(), tDragInfoIn);
                        }
                    }
                    if (MultiPickManager.getInstance().getCount() > 0) {
                        Logger.error(TAG, "onDropCompleted error! picked list not empty.");
                    }
                } else {
                    // Failure path: each item keeps its picked value, which is passed again to
                    // setPicked and MultiPickManager; picked items have their views' picked
                    // visuals updated.
                    ArrayList<FolderInfo> preFolderInfoList = new ArrayList<>();
                    VersionedSparseArray<FolderInfo> folderList = LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderMap();
                    for (InfoItemView dragItem2 : this.dragItems) {
                        ItemInfo2 tDragInfoIn2 = dragItem2.getInfo();
                        if (!(tDragInfoIn2 instanceof FolderInfo) && tDragInfoIn2 != null) {
                            boolean picked = tDragInfoIn2.isPicked();
                            tDragInfoIn2.setPicked(picked, false);
                            MultiPickManager.getInstance().setPicked(tDragInfoIn2.isPicked(), tDragInfoIn2);
                            if (picked) {
                                if (tDragInfoIn2.getPresenter() instanceof AppWidgetPresenter) {
                                    LauncherAppWidgetHostView LauncherAppWidgetHostView = ((AppWidgetPresenter) tDragInfoIn2.getPresenter()).getHostView();
                                    if (LauncherAppWidgetHostView != null) {
                                        LauncherAppWidgetHostView.updatePickedState(false);
                                    }
                                } else if (tDragInfoIn2.getPresenter() instanceof ActivityViewContainerPresenter) {
                                    LauncherActivityViewContainer LauncherActivityViewContainer2 = ((ActivityViewContainerPresenter) tDragInfoIn2.getPresenter()).getContainer();
                                    if (LauncherActivityViewContainer2 != null) {
                                        LauncherActivityViewContainer2.hidePickState(false);
                                    }
                                } else if (tDragInfoIn2.getPresenter() instanceof IconPresenter) {
                                    ItemIcon itemIcon3 = tDragInfoIn2.getItemIcon();
                                    if (itemIcon3 != null) {
                                        itemIcon3.updatePickedState(false);
                                    }
                                }
                            }
                            if (tDragInfoIn2.getLocation().getContainer() >= 0) {
                                FolderInfo tFolderInfo = folderList.get(tDragInfoIn2.getLocation().getContainer());
                                // preFolderInfoList makes each folder be marked once: items A and
                                // B both inside folder 7 mark folder 7 only on A's pass, and only
                                // while MultiPickManager still counts some picked item.
                                if (tFolderInfo != null && !preFolderInfoList.contains(tFolderInfo) && tFolderInfo.getFolder() != null && tFolderInfo.getFolder().getFolderIcon() != null && MultiPickManager.getInstance().getCount() > 0) {
                                    preFolderInfoList.add(tFolderInfo);
                                    tFolderInfo.setPicked(true, true);
                                }
                            }
                        }
                    }
                }
            }
            if (this.dropSuccess) {
                for (InfoItemView item : this.dragItems) {
                    ItemInfo2 info = item.getInfo();
                    if ((info instanceof LauncherAppWidgetInfo) && (info.getPresenter() instanceof AppWidgetPresenter)) {
                        LauncherAppWidgetHostView host = ((AppWidgetPresenter) info.getPresenter()).getHostView();
                        if (host != null) {
                            // Widgets inside a folder are only notified while that folder is open
                            boolean isFolder = true;
                            // An item with a negative orderIndex keeps isFolder true, so a widget
                            // outside any folder is always notified.
                            if (info.getOrderIndex() >= 0) {
                                if (Launcher.getInstance() != null) {
                                    LauncherPanel pswContent = Launcher.getInstance().getFolderPanel();
                                    if (pswContent == null || pswContent.getFolderInfo() == null || info.getOrderIndex() != pswContent.getFolderInfo().getId() || !pswContent.isOpen()) {
                                        isFolder = false;
                                    }
                                } else {
                                    isFolder = false;
                                }
                            }
                            if (isFolder && host.getLauncherAppWidgetView() != null) {
                                // The same bundle, carrying the workspace page, the widget's page,
                                // whether the launcher is in front and isDrag true, is sent with
                                // command 80 and then command 10.
                                Bundle bundle = new Bundle();
                                if (launcher.getWorkspace() != null) {
                                    bundle.putInt("nowPage", launcher.getWorkspace().getCurrentPage());
                                }
                                bundle.putInt("widgetPage", host.getWidgetPageIndex());
                                bundle.putBoolean("isFront", !launcher.isInBackground());
                                bundle.putBoolean("isDrag", true);
                                host.getLauncherAppWidgetView().sendCommand(80, bundle);
                                host.getLauncherAppWidgetView().sendCommand(10, bundle);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setDragListener(DropTarget dropTarget) {
        this.dragListener = dropTarget;
    }

    public DropTarget getDragListener() {
        return this.dragListener;
    }

    public ItemDragListener[] getDragSources() {
        return this.dragSources;
    }

    public InfoItemView[] getDragItems() {
        return this.dragItems;
    }

    public ItemInfo2[] getDragInfos() {
        return this.dragInfos;
    }

    public ArrayList<View> getItemViews() {
        return this.itemViews;
    }

    public void setPostDropAction(Runnable run) {
        this.postDropAction = run;
    }

    public Runnable getPostDropAction() {
        return this.postDropAction;
    }

    /**
     * Does nothing when there is no Launcher instance or the drag is locked; releases each
     * non-null view but leaves dragViews itself in place.
     */
    public void releaseDragViews() {
        if (Launcher.getInstance() != null && !Launcher.getInstance().isDragLocked()) {
            DragView[] dragViewArr = this.dragViews;
            if (dragViewArr != null && dragViewArr.length > 0) {
                for (DragView dragView2 : dragViewArr) {
                    if (dragView2 != null) {
                        DrawerViewUtils.release(dragView2);
                    }
                }
            }
        }
    }

    public TouchHandler getDragController() {
        return this.dragController;
    }

    public void clearDragController() {
        this.dragController = null;
    }

    /**
     * Multi-drag: every source must be a Folder. Single drag: every source must be a
     * FolderPresenter. The first source failing its test returns false, an empty array returns
     * true, and dragSources must be non-null.
     */
    public boolean isValidSourceForTarget() {
        for (ItemDragListener source : this.dragSources) {
            if (!(!this.multiDrag || (source instanceof Folder))) {
                return false;
            }
            if (!this.multiDrag && !(source instanceof FolderPresenter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same fan-out geometry as moveDragViews, but each view is handed its slot through
     * showWithData with the listener, walking from the last index down to 0. Unlike moveDragViews,
     * every index gets the sideways offset, and only items without info are skipped.
     */
    public void moveDragViewsAnimated(int x, int y, PopupAnimRunnable listener) {
        Math.min(this.dragViews.length, maxDragViews);
        for (int i = this.dragViews.length - 1; i >= 0; i--) {
            DragView dragView2 = this.dragViews[i];
            if (!(Launcher.getInstance() == null || Launcher.getInstance().getResources() == null || this.dragItems[i].getInfo() == null)) {
                float toffset = (float) Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.common_multi_drag_icon_offset);
                float f1 = (float) i;
                // ((-0.5 * i) + 5.5) * i equals moveDragViews' -0.5i² + 5.5i, so index 2 moves 9 *
                // toffset to the left.
                float dragX = ((-0.5f * f1) + 5.5f) * f1 * toffset;
                int width = this.dragItems[i].getItemView().getWidth();
                if (this.overFlowWidget) {
                    width = this.overFlowWidth;
                }
                float finalScaleX = (this.finalScale + ((float) width)) / ((float) width);
                LauncherUtilities.getCellSpan(this.dragItems[i].getInfo());
                float hoffset = LauncherConfig.getInstance().getDragIconOffsetY();
                dragView2.showWithData((int) (((float) x) - dragX - ((((float) width) * 0.5f) - LauncherConfig.getInstance().getDragIconOffsetX()) * finalScaleX * f1 * 0.1f), (int) (((float) y) - ((((float) this.dragItems[i].getItemView().getHeight()) * 0.5f) - hoffset) * finalScaleX * f1 * 0.1f), listener);
            }
        }
    }

    public void setDragDisabled(boolean dragDisabled2) {
        this.dragDisabled = dragDisabled2;
    }

    /**
     * Detaches every non-null view from its parent without clearing the array; dragViews must be
     * non-null, which is why callers test it first.
     */
    public void cancelDragViews() {
        for (DragView dragView2 : this.dragViews) {
            if (dragView2 != null) {
                dragView2.removeFromParent();
            }
        }
    }

    /**
     * Detaches views and returns positions, offsets, arrays, listeners and overflow state to idle
     * values. Fields such as multiDrag, inPreDrag, pendingDrop, dropSuccess and finalScale keep
     * their values until a start method or setter changes them.
     */
    public void cleanUp(String caller) {
        Logger.debug(TAG, "cleanUp caller : " + caller);
        DragView[] dragViewArr = this.dragViews;
        if (dragViewArr != null && dragViewArr.length != 0) {
            cancelDragViews();
        }
        this.downPoint = null;
        this.currentX = -1;
        this.currentY = -1;
        this.initialX = -1;
        this.initialY = -1;
        this.offsetX = -1;
        this.offsetY = -1;
        this.dragStarted = false;
        this.dragSources = null;
        this.dragViews = null;
        this.itemViews.clear();
        // The outline is cleared before the preview reference is dropped, since nothing else in
        // the class keeps the preview.
        DragPreviewProvider preview = this.dragView;
        if (preview != null) {
            preview.clearOutline();
            this.dragView = null;
        }
        this.dragListener = null;
        this.dragOptions = null;
        this.dragController = null;
        this.dragItems = null;
        this.dragInfos = null;
        this.postDropAction = null;
        this.dragDisabled = false;
        this.allowDrop = true;
        this.removeFromSource = false;
        this.currentIndex = 0;
        this.dragOffset = 0;
        this.overFlowWidget = false;
        this.overFlowWidth = 0;
        this.overFlowOffsetX = 0;
        this.overFlowOffsetY = 0;
    }

    /**
     * Redraws the preview's outline into the shared canvas; no-op when no preview exists.
     */
    public void refreshDragPreview() {
        DragPreviewProvider preview = this.dragView;
        if (preview != null) {
            preview.generateDragOutline(this.canvas);
        }
    }

    /**
     * Sets inPreDrag true when the options' listener reports isInRange(0.0) as false, false
     * otherwise; with no options or no listener it only logs and leaves inPreDrag unchanged.
     */
    public void updatePreDragState() {
        DragState dragState = this.dragOptions;
        if (dragState != null && dragState.listener != null) {
            Logger.debug(TAG, "dragOptions: " + this.dragOptions + ", dragOptions.preDragCondition: " + this.dragOptions.listener + ", dragOptions.preDragCondition.shouldStartDrag(0: " + this.dragOptions.listener.isInRange(0.0d));
            DragState options = this.dragOptions;
            DragState.Listener condition;
            boolean preDrag;
            if (options != null && (condition = options.listener) != null && !condition.isInRange(0.0d)) {
                preDrag = true;
            } else {
                preDrag = false;
            }
            this.inPreDrag = preDrag;
        } else {
            Logger.debug(TAG, "setInPreDrag dragOptions == null or dragOptions.preDragCondition == null");
        }
    }

    /**
     * Fans the views out up and to the left of the touch point; index 0 gets zero offsets, so it
     * sits exactly at (x, y). Items without info are not moved.
     */
    public void moveDragViews(int x, int y) {
        if (this.dragViews == null || this.dragViews.length == 0) {
            Logger.debug(TAG, "dragViews is empty");
            return;
        }
        Math.min(this.dragViews.length, maxDragViews);
        // Fan out the stacked drag views behind the touch point
        for (int i = 0; i < this.dragViews.length; i++) {
            if (!(Launcher.getInstance() == null || Launcher.getInstance().getResources() == null || this.dragItems[i].getInfo() == null)) {
                float toffset = (float) Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.common_multi_drag_icon_offset);
                float f1 = (float) i;
                // Sideways step grows as -0.5i² + 5.5i times toffset. With toffset 8, indexes 1, 2
                // and 3 sit 40, 72 and 96 pixels left, so each further view adds less than the one
                // before.
                float dragX = ((-0.5f * f1 * f1) + (5.5f * f1)) * toffset;
                int width = this.dragItems[i].getItemView().getWidth();
                if (this.overFlowWidget) {
                    width = this.overFlowWidth;
                }
                float finalScaleX = (this.finalScale + ((float) width)) / ((float) width);
                LauncherUtilities.getCellSpan(this.dragItems[i].getInfo());
                float hoffset = LauncherConfig.getInstance().getDragIconOffsetY();
                // Extra shift in tenths of half the item size per index: width 100, configured x
                // offset 10, finalScaleX 1.1 and index 1 give (50 - 10) * 1.1 * 0.1 = 4.4 pixels.
                float woffset = ((((float) width) * 0.5f) - LauncherConfig.getInstance().getDragIconOffsetX()) * finalScaleX * f1 * 0.1f;
                float voffset = ((((float) this.dragItems[i].getItemView().getHeight()) * 0.5f) - hoffset) * finalScaleX * f1 * 0.1f;
                if (i < maxDragViews) {
                    this.dragViews[i].moveTo((int) (((float) x) - dragX - woffset), (int) (((float) y) - voffset));
                } else {
                    this.dragViews[i].moveTo(x, (int) (((float) y) - voffset));
                }
            }
        }
    }

    /**
     * Drops the item, source and view arrays without detaching the views; dragInfos and itemViews
     * keep their contents.
     */
    public void clearDragArrays() {
        if (this.dragItems != null) {
            this.dragItems = null;
        }
        if (this.dragSources != null) {
            this.dragSources = null;
        }
        if (this.dragViews != null) {
            this.dragViews = null;
        }
    }

    /**
     * A single drag returns the first item. A multi-drag scans from the last item backwards for
     * one that DevicePolicyManagerReflection.isMovable accepts and whose presenter is an
     * IconPresenter, and returns null when none qualifies.
     */
    public InfoItemView getPrimaryDragItem() {
        if (!this.multiDrag) {
            return this.dragItems[0];
        }
        for (int i = this.dragItems.length - 1; i >= 0; i--) {
            ItemInfo2 info = this.dragItems[i].getInfo();
            if (DevicePolicyManagerReflection.isMovable(info) && (info.getPresenter() instanceof IconPresenter)) {
                return this.dragItems[i];
            }
        }
        return null;
    }

    public InfoItemView getCurrentDragItem() {
        InfoItemView[] infoItemViewArr = this.dragItems;
        // Null only when dragItems is null; currentIndex is used without a bounds check.
        if (infoItemViewArr != null) {
            return infoItemViewArr[this.currentIndex];
        }
        return null;
    }

    public int getDragItemCount() {
        InfoItemView[] infoItemViewArr = this.dragItems;
        if (infoItemViewArr != null) {
            return infoItemViewArr.length;
        }
        return 0;
    }

    /**
     * Sums spanX * spanY over items with info, skipping null items: a 1x1 icon and a 4x2 widget
     * give 9.
     */
    public int getTotalSpan() {
        InfoItemView[] infoItemViewArr = this.dragItems;
        if (infoItemViewArr == null) {
            return 0;
        }
        int totalSpan2 = 0;
        for (InfoItemView item : infoItemViewArr) {
            if (item != null) {
                ItemInfo2 info = item.getInfo();
                if (info != null) {
                    totalSpan2 += info.getSpanX() * info.getSpanY();
                }
            }
        }
        return totalSpan2;
    }

    // ------------------------------------------------------------------ names the callers use

    /** The item the drag started from (its view and info). */
    public InfoItemView getDragSource() {
        return getCurrentDragItem();
    }

    /**
     * Returns the same source as getDragTarget; both read the source at currentIndex.
     */
    public ItemDragListener getSource() {
        return getCurrentDragSource();
    }

    /** Where the drag started: the current drag source. */
    public ItemDragListener getDragTarget() {
        return getCurrentDragSource();
    }

    /** Where the drag is dropped: the drop target the drag is over. */
    public DropTarget getDropTarget() {
        return getDragListener();
    }

    public DragState getDragState() {
        return getDragOptions();
    }

    /**
     * Returns the same options object as getDragState and getDragOptions.
     */
    public DragState getDropParams() {
        return getDragOptions();
    }

    public int getDragCount() {
        return getDragItemCount();
    }

    public int getChildCount() {
        return getDragItemCount();
    }

    public int getDragViewCount() {
        // Counts DragView slots rather than items; after startDrag in the QuadeTix process this is
        // 1 even though the slot holds null.
        return dragViews == null ? 0 : dragViews.length;
    }

    public InfoItemView[] getDragChildren() {
        return getDragItems();
    }

    public InfoItemView getDragItem() {
        return getCurrentDragItem();
    }

    public InfoItemView getPrimaryItem() {
        return getPrimaryDragItem();
    }

    public InfoItemView getMainChild() {
        return getPrimaryDragItem();
    }

    public ItemInfo2 getOriginalInfo() {
        return getDragInfo();
    }

    public Runnable getPostDropRunnable() {
        return getPostDropAction();
    }

    public DragView[] getMultiDragViews() {
        return getDragViews();
    }

    public boolean isCancelled() {
        // Separate from the options' isCancelled flag that isCenteredDrag reads; only setCancelled
        // writes it.
        return dragCancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.dragCancelled = cancelled;
    }

    public boolean isPreDrag() {
        return isInPreDrag();
    }

    /** The drag has ended and its drop has been handled. */
    public boolean isDragComplete() {
        return dragEnded || hasDropped;
    }

    public boolean isDragCompleted() {
        return isDragComplete();
    }

    public void setRemoveFromSource(boolean remove) {
        this.removeFromSource = remove;
    }

    public boolean isDragToRemove() {
        // isDragToRemove and isToRemove both read removeFromSource, which cleanUp sets back to
        // false.
        return removeFromSource;
    }

    public boolean isToRemove() {
        return removeFromSource;
    }

    /** Redraws the drag views at the current touch position. */
    public void drawDragView() {
        // Uses the last stored cursor position; moveDragViews returns early when there are no drag
        // views, so calling this while idle only logs.
        moveDragViews(currentX, currentY);
    }
}
