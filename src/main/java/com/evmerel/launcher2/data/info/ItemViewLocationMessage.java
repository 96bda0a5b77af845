/*
 * Holds the grid placement of one launcher item (id, container, screen, cell, span and minimum
 * span) plus a second set of temporary placement values. Placement is loaded from a DataItem
 * through readFromValues and written into ContentValues columns through writeToValues. The
 * token-taking setters and update apply only when the caller passes the token held in
 * mUpdateInfoHashCode. The short setters pass 0, so they work only while the token is still 0.
 * addLocationToInfo hands the token over, after which only callers holding the new value can
 * change the placement, while temporary fields have no such check.
 */
package com.evmerel.launcher2.data.info;

import android.content.ContentValues;
import android.os.Process;

import app.launcher.debug.DataItem;
import com.evmerel.launcher2.util.DataSizeUtil;
import log2.Logger;

public class ItemViewLocationMessage {
    private static final String TAG = "Launcher.ItemViewLocationMessage";
    private long mId = -1;
    private long mContainer = -999L;
    private long mScreenId = -1;
    private int mCellX = -1;
    private int mCellY = -1;
    private int mSpanX = 1;
    private int mSpanY = 1;
    private int mMinSpanX = 1;
    private int mMinSpanY = 1;

    /**
     * Temporary placement, kept apart from the persistent fields. It is never written by
     * writeToValues, copied by the copy constructor or compared by update, and its setters ignore
     * the token.
     */
    protected long tempContainer = -999L;
    protected long tempScreen = -1;
    protected int tempCellX = -1;
    protected int tempCellY = -1;
    protected int tempSpanX = 1;
    protected int tempSpanY = 1;
    /**
     * Token that gates persistent writes, starting at 0. Example: after addLocationToInfo(42, 0),
     * a call to setCellX(5) is dropped while setCellX(5, 42) applies.
     */
    private long mUpdateInfoHashCode = 0L;

    public ItemViewLocationMessage() {
    }

    /**
     * Passes token 0, so the short setters stay usable on the new object.
     */
    public ItemViewLocationMessage(long id) {
        this(id, 0L);
    }

    public ItemViewLocationMessage(long id, long updateInfoHashCode) {
        mId = id;
        mUpdateInfoHashCode = updateInfoHashCode;
    }

    /**
     * Same as the full constructor with token 0.
     */
    public ItemViewLocationMessage(long id, long container, long screenId,
                                   int cellX, int cellY, int spanX, int spanY,
                                   int minSpanX, int minSpanY) {
        this(id, container, screenId, cellX, cellY, spanX, spanY, minSpanX, minSpanY, 0L);
    }

    public ItemViewLocationMessage(long id, long container, long screenId,
                                   int cellX, int cellY, int spanX, int spanY,
                                   int minSpanX, int minSpanY, long updateInfoHashCode) {
        mId = id;
        mContainer = container;
        mScreenId = screenId;
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;
        mMinSpanX = minSpanX;
        mMinSpanY = minSpanY;
        mUpdateInfoHashCode = updateInfoHashCode;
    }

    /**
     * Copies the nine persistent fields through the getters, while temp fields and the token keep
     * their defaults. A copy therefore starts with token 0 whatever the source held, and a null
     * source gives an object with all defaults.
     */
    public ItemViewLocationMessage(ItemViewLocationMessage info) {
        if (null != info) {
            mId = info.getId();
            mContainer = info.getContainer();
            mScreenId = info.getScreenId();
            mCellX = info.getCellX();
            mCellY = info.getCellY();
            mSpanX = info.getSpanX();
            mSpanY = info.getSpanY();
            mMinSpanX = info.getMinSpanX();
            mMinSpanY = info.getMinSpanY();
        }
    }

    /**
     * Swaps the token only when the caller passes the current one, and otherwise returns false and
     * changes nothing. Example: with token 0, a call with (7, 0) sets it to 7 and returns true,
     * and a later call with (9, 0) returns false and the token stays 7.
     */
    public boolean addLocationToInfo(long dstUpdateInfoHashCode, long sourceUpdateInfoHashCode) {
        if (mUpdateInfoHashCode != sourceUpdateInfoHashCode) {
            return false;
        }
        mUpdateInfoHashCode = dstUpdateInfoHashCode;
        return true;
    }

    /**
     * Built on the copy constructor, so the clone has token 0 and default temp fields rather than
     * the source's values.
     */
    @Override
    public ItemViewLocationMessage clone() {
        return new ItemViewLocationMessage(this);
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public long getContainer() {
        return mContainer;
    }

    public long getId() {
        return mId;
    }

    public int getMinSpanX() {
        return mMinSpanX;
    }

    public int getMinSpanY() {
        return mMinSpanY;
    }

    public long getScreenId() {
        return mScreenId;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public int getTempCellX() {
        return tempCellX;
    }

    public int getTempCellY() {
        return tempCellY;
    }

    public long getTempContainer() {
        return tempContainer;
    }

    public long getTempScreen() {
        return tempScreen;
    }

    public int getTempSpanX() {
        return tempSpanX;
    }

    public int getTempSpanY() {
        return tempSpanY;
    }

    /**
     * Loads container, screen, cell and span from the DataItem without checking the token, and
     * seeds the temp spans from the loaded spans. Id, minimum spans and the other temp fields stay
     * as they were, and a null item leaves everything unchanged.
     */
    public void readFromValues(DataItem appLoadingInfo) {
        if (null == appLoadingInfo) {
            return;
        }
        mContainer = appLoadingInfo.getContainer();
        // When the container is -101 the screen is forced to 0 instead of the item's screen,
        // matching the rule writeToValues applies when saving.
        mScreenId = (mContainer == -101L)
                ? 0 : appLoadingInfo.getScreen();
        mCellX = appLoadingInfo.getCellX();
        mCellY = appLoadingInfo.getCellY();
        mSpanX = appLoadingInfo.getSpanX();
        mSpanY = appLoadingInfo.getSpanY();

        // get the span information.
        tempSpanX = mSpanX;
        tempSpanY = mSpanY;
    }

    /**
     * Passes token 0, so once addLocationToInfo has set another token this call has no effect.
     */
    public void setCell(int cellX, int cellY) {
        setCell(cellX, cellY, 0L);
    }

    /**
     * Like every token-taking setter below, it returns silently when the token differs, so the
     * call gives no sign whether the value was stored; read it back through the getter when that
     * matters.
     */
    public void setCell(int cellX, int cellY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mCellX = cellX;
        mCellY = cellY;
    }

    public void setCellX(int cellX) {
        setCellX(cellX, 0L);
    }

    public void setCellX(int cellX, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mCellX = cellX;
    }

    public void setCellY(int cellY) {
        setCellY(cellY, 0L);
    }

    public void setCellY(int cellY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mCellY = cellY;
    }

    public void setContainer(long container) {
        setContainer(container, 0L);
    }

    /**
     * The new container is logged only after the token check passes, so dropped calls leave no log
     * line.
     */
    public void setContainer(long container, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        Logger.log(TAG, "setContainer container : " + container);
        mContainer = container;
    }

    public void setId(long id) {
        setId(id, 0L);
    }

    public void setId(long id, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mId = id;
    }

    public void setMinSpan(int minSpanX, int minSpanY) {
        setMinSpan(minSpanX, minSpanY, 0L);
    }

    public void setMinSpan(int minSpanX, int minSpanY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mMinSpanX = minSpanX;
        mMinSpanY = minSpanY;
    }

    public void setMinSpanX(int minSpanX) {
        setMinSpanX(minSpanX, 0L);
    }

    public void setMinSpanX(int minSpanX, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mMinSpanX = minSpanX;
    }

    public void setMinSpanY(int minSpanY) {
        setMinSpanY(minSpanY, 0L);
    }

    public void setMinSpanY(int minSpanY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mMinSpanY = minSpanY;
    }

    public void setScreenId(long screenId) {
        setScreenId(screenId, 0L);
    }

    public void setScreenId(long screenId, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mScreenId = screenId;
    }

    public void setSpan(int spanX, int spanY) {
        setSpan(spanX, spanY, 0L);
    }

    public void setSpan(int spanX, int spanY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mSpanX = spanX;
        mSpanY = spanY;
    }

    public void setSpanX(int spanX) {
        setSpanX(spanX, 0L);
    }

    public void setSpanX(int spanX, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        setSpanY(spanY, 0L);
    }

    public void setSpanY(int spanY, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return;
        }
        mSpanY = spanY;
    }

    /**
     * Temp setters write directly, with no token check.
     */
    public void setTempCellX(int tempCellX) {
        this.tempCellX = tempCellX;
    }

    public void setTempCellY(int tempCellY) {
        this.tempCellY = tempCellY;
    }

    public void setTempContainer(long tempContainer) {
        this.tempContainer = tempContainer;
    }

    /**
     * Sets all six temporary values at once and, like the single temp setters, ignores the token.
     */
    public void setTempInfo(long tempContainer, long tempScreen, int tempCellX, int tempCellY,
                            int tempSpanX, int tempSpanY) {
        this.tempContainer = tempContainer;
        this.tempScreen = tempScreen;
        this.tempCellX = tempCellX;
        this.tempCellY = tempCellY;
        this.tempSpanX = tempSpanX;
        this.tempSpanY = tempSpanY;
    }

    public void setTempScreen(long tempScreen) {
        this.tempScreen = tempScreen;
    }

    public void setTempSpanX(int tempSpanX) {
        this.tempSpanX = tempSpanX;
    }

    public void setTempSpanY(int tempSpanY) {
        this.tempSpanY = tempSpanY;
    }

    /**
     * Lists persistent and temp fields but not the token, so the text does not show which token a
     * gated setter must pass.
     */
    @Override
    public String toString() {
        return "Item location(id=" + mId
                + " container=" + mContainer
                + " screen=" + mScreenId
                + " cellX=" + mCellX
                + " cellY=" + mCellY
                + " spanX=" + mSpanX
                + " spanY=" + mSpanY
                + " minSpanX=" + mMinSpanX
                + " minSpanY=" + mMinSpanY
                + " tempContainer=" + tempContainer
                + " tempScreen=" + tempScreen
                + " tempCellX=" + tempCellX
                + " tempCellY=" + tempCellY
                + " tempSpanX=" + tempSpanX
                + " tempSpanY=" + tempSpanY
                + ")";
    }

    /**
     * Copies each persistent field of info that differs and returns true if at least one changed.
     * It returns false when the token does not match, when info is null and when nothing differed,
     * so false alone does not say which case occurred. The id and temp fields are not touched.
     * Example: with a matching token and info differing only in cellY, 2 against 4, cellY becomes
     * 2 and the result is true.
     */
    protected boolean update(ItemViewLocationMessage info, long updateInfoHashCode) {
        if (updateInfoHashCode != mUpdateInfoHashCode) {
            return false;
        }
        boolean changed = false;
        if (null != info) {
            if (info.getContainer() != mContainer) {
                mContainer = info.getContainer();
                changed = true;
            }

            if (info.getScreenId() != mScreenId) {
                mScreenId = info.getScreenId();
                changed = true;
            }

            if (info.getCellX() != mCellX) {
                mCellX = info.getCellX();
                changed = true;
            }

            if (info.getCellY() != mCellY) {
                mCellY = info.getCellY();
                changed = true;
            }

            if (info.getSpanX() != mSpanX) {
                mSpanX = info.getSpanX();
                changed = true;
            }

            if (info.getSpanY() != mSpanY) {
                mSpanY = info.getSpanY();
                changed = true;
            }

            if (info.getMinSpanX() != mMinSpanX) {
                mMinSpanX = info.getMinSpanX();
                changed = true;
            }

            if (info.getMinSpanY() != mMinSpanY) {
                mMinSpanY = info.getMinSpanY();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Puts container, cell, span and screen under the column keys shown, but not the id, minimum
     * spans or temp values. A null target returns without doing anything.
     */
    public void writeToValues(ContentValues values) {
        if (null == values) {
            return;
        }
        values.put("container", mContainer);
        values.put("cellX", mCellX);
        values.put("cellY", mCellY);
        values.put("spanX", mSpanX);
        values.put("spanY", mSpanY);
        // For screen id -201 the caller is reported through DataSizeUtil.logCaller with the
        // current process id, and writing then goes on the same way.
        if (mScreenId == -201L) {
            DataSizeUtil.logCaller(Process.myPid(), "ItemViewLocationMessage");
        }
        // items in container -101 always store '0' in the screen column.
        if (mContainer == -101L) {
            values.put("screen", 0);
        } else {
            values.put("screen", mScreenId);
        }
    }
}
