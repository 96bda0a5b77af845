/*
 * Carries four counts of launcher content (icons, widgets, folders and pages), each stored by its
 * own setter without checks and printed by toString in that order; a count that was never set
 * reads as zero.
 */
package app.diagnose;

public class ItemData implements DiagnoseData {
    public int iconCount;
    public int widgetCount;
    public int folderCount;
    public int pageCount;

    public void setFolderCount(int folder) {
        folderCount = folder;
    }

    public void setIconCount(int icon) {
        iconCount = icon;
    }

    public void setPageCount(int page) {
        pageCount = page;
    }

    public void setWidgetCount(int widget) {
        widgetCount = widget;
    }

    @Override
    public String toString() {
        return "ItemData{" + "Icon:" + iconCount + ", Widget:" + widgetCount + ", Folder:"
                + folderCount + ", Page:" + pageCount + "}";
    }
}
