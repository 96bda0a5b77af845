/*
 * Packs the recents layout state into one int, mLayoutFlags. Bits 0–1 hold the display rotation,
 * 0x4 page/grid mode, 0x8 layout orientation, 0x10 text direction, 0x20 window mode and 0x40
 * activity orientation. Each field has a raw setter that goes through setFlag with its mask, a
 * boolean setter that returns this for chaining, and a getter that masks the same bits. A new
 * instance is all zeros, which reads as rotation 0, page mode, horizontal layout, LTR, full window
 * and portrait activity.
 */
package com.android.quickstep.recents.layoutalg;

import java.util.Objects;

/**
 * 用于标识多种布局（正反/平铺/纵横）的情况的请求\状态，主要是方便对事件的处理
 * 如果判断当前位于哪种布局状态
 * 该类不是线程安全的
 */
public class TaskLayoutState {

    //页式显示模式
    public static final int LAYOUT_MODE_PAGE = 0;

    //网格显示模式
    public static final int LAYOUT_MODE_GRID = 0x4;

    /**
     * Only one bit separates the two modes, so page is the zero value and grid is the set bit.
     */
    public static final int LAYOUT_MODE_MASK = 0x4;




    //手机竖向布局的取值
    public static final int LAYOUT_ORIENTATION_VERTICAL = 0x8;

    //手机横向布局的取值
    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 0;

    //布局显示角度掩码，值为以上两种
    public static final int LAYOUT_ORIENTATION_MASK = 0x8;

    //从左向右
    public static final int LAYOUT_DIR_LTR = 0;

    //从右向左
    public static final int LAYOUT_DIR_RTL = 0x10;

    //布局方向掩码
    public static final int LAYOUT_DIR_MASK = 0x10;





    //窗口非小窗模式，有可能是全屏，分屏之一
    public static final int WINDOW_FULL = 0;
    //窗口为小窗模式
    public static final int WINDOW_MODE_MULTI = 0x20;
    //窗口模式掩码
    public static final int WINDOW_MODE_MASK = 0x20;





    //activity竖向模式
    public static final int ACTIVITY_ORIENTATION_PORTRAIT = 0;

    //activity横向模式
    public static final int ACTIVITY_ORIENTATION_LANDSCAPE = 0x40;

    //activity方向掩码
    public static final int ACTIVITY_ORIENTATION_MASK = 0x40;







    //低两位用于显示当前的旋转角度
    private static final int DISPLAY_ROTATION_MASK = 0x3;

    /**
     * The whole state lives in this int; copy, equals and hashCode all work on it alone, so every
     * field set through the masks is compared.
     */
    private int mLayoutFlags;

    private static final String TAG = "TaskLayoutState";
    private static final boolean DEBUG = false;

    public TaskLayoutState() {

    }

    /**
     * Copies only the packed flags; other must not be null.
     */
    public TaskLayoutState(TaskLayoutState other) {
        copy(other);
    }

    /**
     * 设置flag
     * @param flag 目标flag
     * @param mask flag掩码
     * @return true表示flag发生了变化，false表示没有变化
     */
    private boolean setFlag(int flag, int mask) {
        // Clears the bits under mask and then ORs in only the part of flag inside the mask, so
        // stray bits in flag are dropped. For example, flags 0x0D with setFlag(0x40, 0x8) become
        // 0x05, and the method returns true.
        final int oldFlag = mLayoutFlags;
        mLayoutFlags &= ~mask;
        mLayoutFlags |= (flag & mask);
        // XOR of old and new flags is non-zero exactly when some bit changed; the public setters
        // discard this result.
        return (oldFlag ^ mLayoutFlags) != 0;
    }

    /**
     * other must not be null; the current flags are overwritten in full, including mode and
     * direction.
     */
    public void copy(TaskLayoutState other) {
        mLayoutFlags = other.mLayoutFlags;
    }

    /**
     * 判断布局状态什么改变了，导致要重新布局
     * */
    public boolean isLayoutChanged(TaskLayoutState other) {
        // Compares rotation, layout orientation, activity orientation and window mode only. Two
        // states that differ just in page/grid mode or RTL therefore report no layout change, even
        // though equals returns false for them.
        if (getDisplayRotation() != other.getDisplayRotation()) {
            return true;
        }

        if (getLayoutOrientation() != other.getLayoutOrientation()) {
            return true;
        }

        if (getActivityOrientation() != other.getActivityOrientation()) {
            return true;
        }

        if (getWindowMode() != other.getWindowMode()) {
            return true;
        }

        return false;
    }



    /**
     * 设置当前布局
     * @param layoutOrientation 0x0 为横向，0x8 为竖向
     */
    public void setLayoutOrientation(int layoutOrientation) {
        setFlag(layoutOrientation, LAYOUT_ORIENTATION_MASK);
    }

    /**
     * 获取当前布局
     * @return 0x0 为横向，0x8 为竖向
     */
    public int getLayoutOrientation() {
        return mLayoutFlags & LAYOUT_ORIENTATION_MASK;
    }

    /**
     * 设置当前布局的orientation
     * @param isHorizontal 是否为横向的
     * @return 当前对象
     */
    public TaskLayoutState setLayoutHorizontal(boolean isHorizontal) {
        // Writes only when the value differs, so calling this repeatedly with the same argument
        // leaves the flags untouched.
        if (isHorizontal != isLayoutHorizontal()) {
            setLayoutOrientation(isHorizontal ? LAYOUT_ORIENTATION_HORIZONTAL : LAYOUT_ORIENTATION_VERTICAL);
        }

        return this;
    }

    /**
     * 是否为横向布局
     */
    public boolean isLayoutHorizontal() {
        // Horizontal is the zero value of the orientation bit, so a state never set reads as
        // horizontal.
        return getLayoutOrientation() == LAYOUT_ORIENTATION_HORIZONTAL;
    }




    /**
     * 设置当前windows是否为多窗口显示中
     */
    public void setWindowMode(int windowMode) {
        setFlag(windowMode, WINDOW_MODE_MASK);
    }

    /**
     * 获取当前windows是否为多窗口显示中
     */
    public int getWindowMode() {
        return mLayoutFlags & WINDOW_MODE_MASK;
    }

    /**
     * window是否为多窗口显示中
     */
    public boolean isMultiWindow() {
        return getWindowMode() == WINDOW_MODE_MULTI;
    }

    /**
     * 设置当前windows是否为多窗口显示中
     */
    public TaskLayoutState setMultiWindow(boolean multiWindow) {
        if (multiWindow != isMultiWindow()) {
            setWindowMode(multiWindow ? WINDOW_MODE_MULTI : WINDOW_FULL);
        }

        return this;
    }

    /**
     * 设置当前activity的方向
     */
    public void setActivityOrientation(int orientation) {
        setFlag(orientation, ACTIVITY_ORIENTATION_MASK);
    }

    /**
     * 获取当前activity的方向
     */
    public int getActivityOrientation() {
        return mLayoutFlags & ACTIVITY_ORIENTATION_MASK;
    }

    /**
     * 设置是否为垂直activity
     */
    public TaskLayoutState setActivityPortrait(boolean isVertical) {
        if (isVertical != isActivityPortrait()) {
            setActivityOrientation(isVertical ? ACTIVITY_ORIENTATION_PORTRAIT : ACTIVITY_ORIENTATION_LANDSCAPE);
        }

        return this;
    }

    /**
     * 是否为垂直activity
     */
    public boolean isActivityPortrait() {
        return getActivityOrientation() == ACTIVITY_ORIENTATION_PORTRAIT;
    }


    /**
     * 设置显示旋转的角度（参考Surface.ROTATION_0之类）
     */
    public TaskLayoutState setDisplayRotation(int rotation) {
        // Only the low two bits are kept, so Surface rotations 0–3 fit exactly; a value of 5 would
        // be stored as 1.
        setFlag(rotation, DISPLAY_ROTATION_MASK);
        return this;
    }

    /**
     * 获取显示旋转的角度（参考Surface.ROTATION_0之类）
     */
    public int getDisplayRotation() {
        return mLayoutFlags & DISPLAY_ROTATION_MASK;
    }


    /**
     * 设置布局方向是否为RTL，
     */
    public void setLayoutDir(int layoutDir) {
        setFlag(layoutDir, LAYOUT_DIR_MASK);
    }

    /**
     * 设置布局方向是否为RTL，
     */
    public TaskLayoutState setRtl(boolean isRtl) {
        if (isRtl != isRtl()) {
            setLayoutDir(isRtl ? LAYOUT_DIR_RTL : LAYOUT_DIR_LTR);
        }

        return this;
    }

    /**
     * 获取布局方向是否为RTL，
     */
    public int getLayoutDir() {
        return mLayoutFlags & LAYOUT_DIR_MASK;
    }

    /**
     * 获取布局方向是否为RTL，
     */
    public boolean isRtl() {
        return getLayoutDir() == LAYOUT_DIR_RTL;
    }

    /**
     * 设置当前布局模式
     * @param layoutMode 0x4 为网格布局，0x0则为页式布局
     */
    public void setLayoutMode(int layoutMode) {
        setFlag(layoutMode, LAYOUT_MODE_MASK);
    }

    /**
     * 获取当前布局模式
     * @return 0x4 为网格布局，0x0则为页式布局
     */
    public int getLayoutMode() {
        return mLayoutFlags & LAYOUT_MODE_MASK;
    }

    /**
     * 设置当前的布局模式
     * @param isPageLayout 是否为页式布局
     * @return 当前对象
     */
    public TaskLayoutState setLayoutPage(boolean isPageLayout) {
        if (isPageLayout != isLayoutPage()) {
            setLayoutMode(isPageLayout ? LAYOUT_MODE_PAGE : LAYOUT_MODE_GRID);
        }

        return this;
    }

    /**
     * 判断当前的布局模式是否为页式布局
     * @return 是否为页式布局
     */
    public boolean isLayoutPage() {
        return getLayoutMode() == LAYOUT_MODE_PAGE;
    }

    /**
     * Equality is by the packed int, so every field, including mode and direction, must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskLayoutState that = (TaskLayoutState) o;
        return mLayoutFlags == that.mLayoutFlags;
    }

    @Override
    public int hashCode() {
        // Hashes the boxed flag value, which keeps it consistent with equals.
        return Objects.hash(mLayoutFlags);
    }

    public int getLayoutFlags() {
        return mLayoutFlags;
    }

    /**
     * 掩码
     */
    public int mask(int flag) {
        // Returns the flags ANDed with the given bit set; the calculator factory uses this to keep
        // only the bits it switches on.
        return mLayoutFlags & flag;
    }

    @Override
    public String toString() {
        // Prints the rotation digit followed by one letter per flag. For example, flags 0x7D
        // (rotation 1, grid, vertical, RTL, multi-window, landscape activity) print as
        // LayoutState{1GVRML}, and a fresh state prints LayoutState{0PH..P}.
        final StringBuilder sb = new StringBuilder();
        sb.append("LayoutState");
        sb.append("{");
        sb.append(mLayoutFlags & DISPLAY_ROTATION_MASK);
        sb.append((mLayoutFlags & LAYOUT_MODE_MASK) == LAYOUT_MODE_PAGE ? "P" : "G");
        sb.append((mLayoutFlags & LAYOUT_ORIENTATION_MASK) == LAYOUT_ORIENTATION_HORIZONTAL ? "H" : "V");
        sb.append((mLayoutFlags & LAYOUT_DIR_MASK) == LAYOUT_DIR_RTL ? "R" : ".");
        sb.append((mLayoutFlags & WINDOW_MODE_MASK) == WINDOW_MODE_MULTI ? "M" : ".");
        sb.append((mLayoutFlags & ACTIVITY_ORIENTATION_MASK) == ACTIVITY_ORIENTATION_LANDSCAPE ? "L" : "P");
        sb.append("}");
        return sb.toString();
    }
}
