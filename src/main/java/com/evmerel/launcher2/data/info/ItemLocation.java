/*
 * Records where one launcher item sits: container, screen, cell, span, minimum span, a temporary
 * placement and a modified timestamp, plus a sequence token that guards writes. Every IfSequence
 * setter and updateFrom ignore a write whose token differs from the stored one. The setters that
 * take no token pass 0, so they work only while the stored token is still 0. updateSequence
 * advances the token with a compare-and-set. fillContentValues writes the location to database
 * columns, and loadFromItem reads it back from a DataItem.
 */
package com.evmerel.launcher2.data.info;

import android.content.ContentValues;

import app.launcher.debug.DataItem;
import app.util3.LauncherUtilities;
import log2.Logger;

public class ItemLocation {

    public int cellX;
    public int cellY;
    public long container;
    public long itemId;
    public long modified;
    public int minSpanX;
    public int minSpanY;
    public long screen;
    /**
     * Starts at 0; any other value disables the token-0 setters until updateSequence stores 0
     * again.
     */
    public long sequenceToken;
    public int spanX;
    public int spanY;
    /**
     * The temporary placement fields have no token check; the copy constructor does not copy them
     * and updateFrom does not compare them.
     */
    public int tempCellX;
    public int tempCellY;
    public long tempContainer;
    public long tempScreen;
    public int tempSpanX;
    public int tempSpanY;

    public ItemLocation() {
        this.itemId = -1L;
        this.container = -999L;
        this.screen = -1L;
        this.cellX = -1;
        this.cellY = -1;
        int defaultSpan = 1;
        this.spanX = defaultSpan;
        this.spanY = defaultSpan;
        this.minSpanX = defaultSpan;
        this.minSpanY = defaultSpan;
        this.tempContainer = -999L;
        this.tempScreen = -1L;
        this.tempCellX = -1;
        this.tempCellY = -1;
        this.tempSpanX = defaultSpan;
        this.tempSpanY = defaultSpan;
        this.modified = 0L;
        this.sequenceToken = 0L;
    }

    /**
     * Same defaults as the no-argument constructor, but stores the id and token directly; a
     * non-zero token here means the token-0 setters are ignored from the start.
     */
    public ItemLocation(long id, long token) {
        this.itemId = -1L;
        this.container = -999L;
        this.screen = -1L;
        this.cellX = -1;
        this.cellY = -1;
        int defaultSpan = 1;
        this.spanX = defaultSpan;
        this.spanY = defaultSpan;
        this.minSpanX = defaultSpan;
        this.minSpanY = defaultSpan;
        this.tempContainer = -999L;
        this.tempScreen = -1L;
        this.tempCellX = -1;
        this.tempCellY = -1;
        this.tempSpanX = defaultSpan;
        this.tempSpanY = defaultSpan;
        this.modified = 0L;
        this.itemId = id;
        this.sequenceToken = token;
    }

    /**
     * Copies id, container, screen, cell, span, minimum span and modified from src. The temporary
     * fields and the sequence token stay at their defaults, so a copy always starts with token 0;
     * a null src yields a default location.
     */
    public ItemLocation(ItemLocation src) {
        this.itemId = -1L;
        this.container = -999L;
        this.screen = -1L;
        this.cellX = -1;
        this.cellY = -1;
        int defaultSpan = 1;
        this.spanX = defaultSpan;
        this.spanY = defaultSpan;
        this.minSpanX = defaultSpan;
        this.minSpanY = defaultSpan;
        this.tempContainer = -999L;
        this.tempScreen = -1L;
        this.tempCellX = -1;
        this.tempCellY = -1;
        this.tempSpanX = defaultSpan;
        this.tempSpanY = defaultSpan;
        this.modified = 0L;
        this.sequenceToken = 0L;
        if (src != null) {
            this.itemId = src.getItemId();
            this.container = src.getContainer();
            this.screen = src.getScreen();
            this.cellX = src.getCellX();
            this.cellY = src.getCellY();
            this.spanX = src.getSpanX();
            this.spanY = src.getSpanY();
            this.minSpanX = src.getMinSpanX();
            this.minSpanY = src.getMinSpanY();
            this.modified = src.getModified();
        }
    }

    /**
     * Each IfSequence setter silently drops a write whose token differs: with a stored token of 5,
     * setContainerIfSequence(7, 0) does nothing, while setContainerIfSequence(7, 5) applies.
     */
    public void setContainerIfSequence(long value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        Logger.debug("Launcher.ItemViewLocationMessage", "setContainer container : " + value);
        this.container = value;
    }

    public void setCellPositionIfSequence(int x, int y, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.cellX = x;
        this.cellY = y;
    }

    public void setItemIdIfSequence(long value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.itemId = value;
    }

    public void setMinSpanIfSequence(int x, int y, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.minSpanX = x;
        this.minSpanY = y;
    }

    /**
     * The single-axis variants change one axis and leave the other unchanged.
     */
    public void setMinSpanXIfSequence(int value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.minSpanX = value;
    }

    public void setMinSpanYIfSequence(int value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.minSpanY = value;
    }

    public void setScreenIfSequence(final long value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.screen = value;
    }

    public void setSpanIfSequence(int x, int y, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.spanX = x;
        this.spanY = y;
    }

    public void setSpanXIfSequence(int value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.spanX = value;
    }

    public void setSpanYIfSequence(int spanYValue, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.spanY = spanYValue;
    }

    /**
     * No token check, unlike the placement setters.
     */
    public void setTempCellX(int value) {
        this.tempCellX = value;
    }

    public void setTempCellY(int value) {
        this.tempCellY = value;
    }

    /**
     * Writes all six temporary values at once, without a token check.
     */
    public void setTempLocation(long tempContainer, long tempScreen, int tempCellX, int tempCellY,
            int tempSpanX, int tempSpanY) {
        this.tempContainer = tempContainer;
        this.tempScreen = tempScreen;
        this.tempCellX = tempCellX;
        this.tempCellY = tempCellY;
        this.tempSpanX = tempSpanX;
        this.tempSpanY = tempSpanY;
    }

    public void setTempSpanX(int value) {
        this.tempSpanX = value;
    }

    public void setTempSpanY(int value) {
        this.tempSpanY = value;
    }

    /**
     * Goes through the token-0 path, so it is ignored once the token has moved.
     */
    public void setModified(long value) {
        setModifiedIfSequence(value, 0L);
    }

    public void setModifiedIfSequence(long value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.modified = value;
    }

    /**
     * Copies every field that differs, except itemId and the temporary ones, and reports whether
     * anything changed. It returns false on a token mismatch, a null source or an identical
     * source; a source differing only in cellX updates that field and returns true.
     */
    public boolean updateFrom(ItemLocation source, long token) {
        if (token != this.sequenceToken) {
            return false;
        }
        boolean isUpdated = false;
        if (source != null) {
            if (source.getContainer() != this.container) {
                this.container = source.getContainer();
                isUpdated = true;
            }
            if (source.getScreen() != this.screen) {
                this.screen = source.getScreen();
                isUpdated = true;
            }
            if (source.getCellX() != this.cellX) {
                this.cellX = source.getCellX();
                isUpdated = true;
            }
            if (source.getCellY() != this.cellY) {
                this.cellY = source.getCellY();
                isUpdated = true;
            }
            if (source.getSpanX() != this.spanX) {
                this.spanX = source.getSpanX();
                isUpdated = true;
            }
            if (source.getSpanY() != this.spanY) {
                this.spanY = source.getSpanY();
                isUpdated = true;
            }
            if (source.getMinSpanX() != this.minSpanX) {
                this.minSpanX = source.getMinSpanX();
                isUpdated = true;
            }
            if (source.getMinSpanY() != this.minSpanY) {
                this.minSpanY = source.getMinSpanY();
                isUpdated = true;
            }
            if (source.getModified() != this.modified) {
                this.modified = source.getModified();
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * Writes container, cell, span and modified first, then screen; minimum spans, item id and the
     * temporary fields are not written. A null cv is ignored.
     */
    public void fillContentValues(ContentValues cv) {
        if (cv != null) {
            cv.put("container", Long.valueOf(this.container));
            cv.put("cellX", Integer.valueOf(this.cellX));
            cv.put("cellY", Integer.valueOf(this.cellY));
            cv.put("spanX", Integer.valueOf(this.spanX));
            cv.put("spanY", Integer.valueOf(this.spanY));
            cv.put("modified", Long.valueOf(this.modified));
            // Ends the process when the screen is -201
            if (this.screen == -201L) {
                LauncherUtilities
                        .killProcess(android.os.Process.myPid(), "ItemViewLocationMessage");
            }
            // For container -101 the screen column is always 0, whatever screen holds;
            // loadFromItem applies the same rule when reading.
            if (this.container == -101) {
                cv.put("screen", 0);
            } else {
                cv.put("screen", Long.valueOf(this.screen));
            }
        }
    }

    /**
     * Compare-and-set on the token: from token 0, updateSequence(5, 0) returns true and stores 5.
     * After that, updateSequence(6, 0) returns false and setCellX is ignored, while
     * setCellXIfSequence(x, 5) still applies.
     */
    public boolean updateSequence(long newToken, long expectedToken) {
        if (this.sequenceToken != expectedToken) {
            return false;
        }
        this.sequenceToken = newToken;
        return true;
    }

    /**
     * Delegates to the copy constructor, so the clone has token 0 and default temporary fields.
     */
    @Override
    public ItemLocation clone() {
        return new ItemLocation(this);
    }

    public int getCellX() {
        return this.cellX;
    }

    public int getCellY() {
        return this.cellY;
    }

    public long getContainer() {
        return this.container;
    }

    public long getItemId() {
        return this.itemId;
    }

    public int getMinSpanX() {
        return this.minSpanX;
    }

    public int getMinSpanY() {
        return this.minSpanY;
    }

    /**
     * Alias of getScreen; setScreenId below likewise goes through the token-0 path.
     */
    public long getScreenId() {
        return getScreen();
    }

    public void setScreenId(long screen) {
        setScreen(screen);
    }

    public long getScreen() {
        return this.screen;
    }

    public int getSpanX() {
        return this.spanX;
    }

    public int getSpanY() {
        return this.spanY;
    }

    public int getTempCellX() {
        return this.tempCellX;
    }

    public int getTempCellY() {
        return this.tempCellY;
    }

    public long getTempContainer() {
        return this.tempContainer;
    }

    public long getTempScreen() {
        return this.tempScreen;
    }

    public int getTempSpanX() {
        return this.tempSpanX;
    }

    public int getTempSpanY() {
        return this.tempSpanY;
    }

    public long getModified() {
        return this.modified;
    }

    /**
     * Reads container, screen, cell, span and modified without any token check. The temporary
     * spans are reset to the loaded spans, while minimum spans, item id and temporary cells are
     * kept; a null item changes nothing.
     */
    public void loadFromItem(DataItem item) {
        if (item != null) {
            this.container = item.getContainer();
            if (this.container == -101) {
                this.screen = 0L;
            } else {
                this.screen = item.getScreen();
            }
            this.cellX = item.getCellX();
            this.cellY = item.getCellY();
            int spanX = item.getSpanX();
            this.spanX = spanX;
            this.tempSpanX = spanX;
            int spanY = item.getSpanY();
            this.spanY = spanY;
            this.tempSpanY = spanY;
            this.modified = item.getModified();
        }
    }

    /**
     * Like setCellX, setContainer, setScreen and the other setters below that take no token, this
     * passes 0 as the token, so it applies only while the stored token is 0.
     */
    public void setCellPosition(int x, int y) {
        setCellPositionIfSequence(x, y, 0L);
    }

    @Override
    public String toString() {
        return "Item location(id=" + this.itemId + " container=" + this.container + " screen=" + this.screen + " cellX=" + this.cellX + " cellY=" +
                 this.cellY + " spanX=" + this.spanX + " spanY=" + this.spanY + " minSpanX=" + this.minSpanX + " minSpanY=" + this.minSpanY +
                 " tempContainer=" + this.tempContainer + " tempScreen=" + this.tempScreen + " tempCellX=" + this.tempCellX + " tempCellY=" +
                 this.tempCellY + " tempSpanX=" + this.tempSpanX + " tempSpanY=" + this.tempSpanY + " timestamp=" + this.modified + ")";
    }

    public void setCellX(int value) {
        setCellXIfSequence(value, 0L);
    }

    public void setCellXIfSequence(int value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.cellX = value;
    }

    public void setCellY(int value) {
        setCellYIfSequence(value, 0L);
    }

    public void setCellYIfSequence(int value, long token) {
        if (token != this.sequenceToken) {
            return;
        }
        this.cellY = value;
    }

    public void setContainer(long value) {
        setContainerIfSequence(value, 0L);
    }

    public void setMinSpanX(int value) {
        setMinSpanXIfSequence(value, 0L);
    }

    public void setMinSpanY(int value) {
        setMinSpanYIfSequence(value, 0L);
    }

    public void setScreen(long value) {
        setScreenIfSequence(value, 0L);
    }

    /**
     * The two-argument setters are the IfSequence writes under the names the callers use.
     */
    public void setScreenId(long value, long token) {
        setScreenIfSequence(value, token);
    }

    public void setContainer(long value, long token) {
        setContainerIfSequence(value, token);
    }

    public void setCell(int x, int y, long token) {
        setCellPositionIfSequence(x, y, token);
    }

    /**
     * Both arguments are spans; the token is fixed at 0.
     */
    public void setSpan(int x, int y) {
        setSpanIfSequence(x, y, 0L);
    }

    public void setSpanX(int value) {
        setSpanXIfSequence(value, 0L);
    }

    public void setSpanY(int value) {
        setSpanYIfSequence(value, 0L);
    }
}
