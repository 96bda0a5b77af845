/*
 * Holds one wallpaper style entry: display text, icon, open flags and packed state values, exposed
 * as public fields with plain accessors.
 */
package app.style;

import android.graphics.drawable.Drawable;

public class WallpaperStyleItem {
    public Drawable icon;
    public String summary;
    public String description;
    public String title;
    public boolean opened;
    public int state;
    public boolean isOpenState;
    public int preState;
    public int wallPaperStyle;

    /**
     * Reads the two bits of value that start at bit wallPaperStyle; with wallPaperStyle 2 and
     * value 12 (binary 1100), 12 >> 2 is 3 and 3 & 3 is 3. Shift binds tighter than &, so no
     * brackets are needed.
     */
    public final int getBtnState(int value) {
        return value >> this.wallPaperStyle & 3;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isOpened() {
        return this.opened;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Shows state and preState both raw and decoded through getBtnState for this style.
        return "DeformWallpaperStyleItem{wallPaperStyle=" + this.wallPaperStyle + ", mState=" + this.state + ", isOpen=" + this.isOpenState + ", preState=" + this.preState + ", getBtnState(mState)=" + this.getBtnState(this.state) + ", getBtnState(preState)=" + this.getBtnState(this.preState) + '}';
    }
}
