/*
 * Models one workspace screen as an id, a rank (its order), a container and a style, and saves
 * itself through LauncherModel. Writes to these fields are guarded by a sequence number: each
 * setXIfSequence call applies only when its sequence argument equals the stored one. The plain
 * setters pass 0, so they work only while the sequence is still 0. setSequence moves the guard
 * forward compare-and-set style, so a holder of an old sequence can no longer change the screen.
 * update and updateRank assign fields directly past the guard and push changes to LauncherModel,
 * and writeToValues/readFromValues map the fields to database columns.
 */
package com.evmerel.launcher2.data.info;

import android.content.ContentValues;
import android.content.Context;

import app.launcher.LauncherModel;
import log2.Logger;

public class ScreenInfo {
    private static final String TAG = "Launcher.ScreenInfo";

    /**
     * Set to -999 by the constructors unless a container is passed in or copied from another
     * ScreenInfo.
     */
    public long container;
    public int rank;
    public long id;
    // 样式标识符
    public static final int STYLE_NORMAL = 0;
    public int style;

    // Every time we set an id will be only active if it's the same sequence
    public long sequence = 0;

    public ScreenInfo(long id, int rank) {
        container = -999L;
        style = STYLE_NORMAL;
        this.id = id;
        this.rank = rank;
    }

    public ScreenInfo() {
        this.container = -999L;
        this.id = -1L;
        this.rank = -1;
        this.style = STYLE_NORMAL;
    }

    public ScreenInfo(long id, int rank, long container, int style) {
        this.id = id;
        this.rank = rank;
        this.container = container;
        this.style = style;
    }

    /**
     * Copies id, rank, container and style but never the sequence, so a copy (and thus a clone)
     * starts at sequence 0 and its plain setters work. With null, id and rank keep their default
     * 0.
     */
    public ScreenInfo(ScreenInfo info) {
        container = -999L;
        style = STYLE_NORMAL;
        sequence = 0;
        if (info != null) {
            this.id = info.getId();
            this.rank = info.getRank();
            this.container = info.getContainer();
            this.style = info.getStyle();
        }
    }

    /**
     * 克隆该实例对象
     * @return clone出的对象实例
     */
    @Override
    public ScreenInfo clone() {
        return new ScreenInfo(this);
    }

    /**
     * 是否相等
     * @param o 需要比较的参数
     * @return true:相等
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ScreenInfo)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        // Only id and rank decide equality; container, style and sequence are ignored, so [id 5,
        // rank 2] equals another [id 5, rank 2] in a different container.
        return (this.id == ((ScreenInfo) o).id) && (this.rank == ((ScreenInfo) o).rank);
    }

    /**
     * Matches equals by using only id and rank. The long id is folded into an int by xoring its
     * two halves, so id 5 with rank 2 gives 31*5+2 = 157.
     */
    @Override
    public int hashCode() {
        return 31 * (int) (id ^ (id >>> 32)) + rank;
    }

    /**
     * 获取容器
     * @return 容器
     */
    public long getContainer() {
        return container;
    }

    public int getStyle() {
        return style;
    }

    /**
     * 设置style
     */
    public void setStyle(int style) {
        setStyleIfSequence(style, 0);
    }
    /**
     * Unlike the other guarded setters this reports nothing: a stale sequence silently drops the
     * style.
     */
    public void setStyleIfSequence(int style, long sequence) {
        if (sequence != this.sequence) {
            return;
        }
        this.style = style;
    }

    /**
     * 获取id
     */
    public long getId() {
        return id;
    }

    /** The screen id, as the workspace code reads it. */
    public long getScreenId() {
        return getId();
    }

    /**
     * Same value as getId and getScreenId.
     */
    public long getScreen() {
        return getId();
    }

    /**
     * 设置id
     */
    public boolean setId(long id) {
        return setIdIfSequence(id, 0);
    }

    public boolean setIdIfSequence(long id, long sequence) {
        // A mismatched sequence rejects the new id and returns false; the log shows the stored
        // sequence that was expected.
        if (sequence != this.sequence) {
            Logger.error(TAG, "screen setId old [" + this.id+ "," + rank + "], new [" + id + "," + rank + "] return " + this.sequence);
            return false;
        }
        if (Logger.isLoggable) {
            Logger.debug(TAG, "screen setId old [" + this.id+ "," + rank + "], new [" + id + "," + rank + "]");
        }
        this.id = id;
        return true;
    }

    /**
     * 获取排名
     */
    public int getRank() {
        return rank;
    }

    /**
     * 设置排名
     */
    public boolean setRank(int order) {
        return setRankIfSequence(order, 0);
    }

    public boolean setRankIfSequence(int order, long sequence) {
        if (sequence != this.sequence) {
            return false;
        }
        if (Logger.isLoggable) {
            Logger.debug(TAG, "screen setOrder old [" + id+ "," + rank + "], new [" + id + "," + order + "]");
        }
        this.rank = order;
        return true;
    }

    /**
     * 设置容器
     */
    public boolean setContainer(long container) {
        return setContainerIfSequence(container, 0);
    }
    public boolean setContainerIfSequence(long container, long sequence) {
        if (sequence != this.sequence) {
            return false;
        }
        if (Logger.isLoggable) {
            Logger.debug(TAG, "screen setContainer old [" + this.container + "], new [" + container);
        }
        this.container = container;
        return true;
    }

    /**
     * 是否为当前序列
     */
    public boolean isSequence(long sequence) {
        return this.sequence == sequence;
    }

    /**
     * Compare-and-set. E.g. with current 0, setSequence(7, 0) succeeds, and from then on setId,
     * setRank and setContainer return false until setSequence(0, 7) restores 0.
     */
    public boolean setSequence(long newSequence, long sequence) {
        if (this.sequence != sequence) {
            return false;
        }
        this.sequence = newSequence;
        return true;
    }


    /**
     * 写入value
     */
    public void writeToValues(ContentValues values) {
        // Writes id, rank and container to the _id, screen_order and screen_container columns;
        // style is not written, and a null values is ignored.
        if (values != null) {
            values.put("_id", id);
            values.put("screen_order", rank);
            values.put("screen_container", container);
        }
    }

    /**
     * 读取value
     */
    public void readFromValues(ContentValues values) {
        if (values != null) {
            // Each read passes the stored sequence, so the guard always matches and all three
            // fields are taken from values.
            setIdIfSequence(values.getAsLong("_id"), sequence);
            setRankIfSequence(values.getAsInteger("screen_order"), sequence);
            setContainerIfSequence(values.getAsLong("screen_container"), sequence);
        }
    }

    /**
     * 更新数据及数据库
     * @param context 上下文
     */
    public void update(Context context, ScreenInfo updateScreenInfo2) {
        // id is read before the null check only for the warning message.
        long id = getId();
        if (context == null || updateScreenInfo2 == null) {
            Logger.warn(TAG, "info " + id + " update location and attribute but context  is null,so return.");
            return;
        }
        Logger.debug(TAG, "update screen: " + updateScreenInfo2);
        boolean changed = false;
        // Copies rank, style and container from the given screen, never its id, and records
        // whether anything differed.
        if (updateScreenInfo2.getRank() != rank) {
            rank = updateScreenInfo2.getRank();
            changed = true;
        }
        if (updateScreenInfo2.getStyle() != style) {
            style = updateScreenInfo2.getStyle();
            changed = true;
        }
        if (updateScreenInfo2.getContainer() != container) {
            container = updateScreenInfo2.getContainer();
            changed = true;
        }

        LauncherModel model = LauncherModel.getInstance(context);
        // Persists only when something changed and the model already holds this screen; otherwise
        // the new values stay in memory only.
        if (changed && model.isScreenInCollection(this)) {
            model.updateWorkspaceScreen(this);
        }
    }

    public void updateRank(Context context, int newRank) {
        // Negative ranks are ignored, as is a rank equal to the current one; the assignment below
        // skips the sequence guard.
        if (newRank < 0) {
            return;
        }
        Logger.debug(TAG, "update newRank: " + newRank + " oldRank:" + rank);
        if (rank == newRank) {
            return;
        }
        rank = newRank;
        LauncherModel model = LauncherModel.getInstance(context);
        // 屏幕已经存在了就更新
        if (model.isScreenInCollection(this)) {
            model.updateWorkspaceScreen(this);
        }
    }

    /**
     * 添加屏单元信息
     * @param context 上下文
     */
    public void add(Context context) {
        // add and delete share the same rule: a null context only logs a warning, otherwise the
        // whole ScreenInfo is handed to LauncherModel.
        if (context == null) {
            Logger.warn(TAG, "screen [" + id+ "," + rank + "] add but context  is null,so return.");
            return;
        }
        LauncherModel.getInstance(context).addWorkspaceScreen(this);
    }

    /**
     * 删除屏单元信息
     * @param context 上下文
     */
    public void delete(Context context) {
        if (context == null) {
            Logger.warn(TAG, "screen [" + id+ "," + rank + "] delete but context  is null,so return.");
            return;
        }
        LauncherModel.getInstance(context).deleteWorkspaceScreen(this);
    }

    /**
     * 输出当前信息
     * @return String
     */
    @Override
    public String toString() {
        return "screen [:mId:" + id + ",mRank:" + rank + ":mContainer:" + container + ":mStyle:" + style + "]";
    }
}
