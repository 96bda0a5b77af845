package launcher.shortcut;

import android.graphics.Bitmap;

/**
 * Shortcut data.
 */
public class ShortcutData {
    /** Selected. */
    public boolean selected = false;
    /** {@link #getIcon()} */
    public Bitmap icon;
    /** {@link #getTitle()} */
    public String title;
    /** {@link #getItemType()}  */
    public int itemType;
    /** {@link #getFlags()} */
    public int flags;
    /** {@link #getIconUri()} */
    public String iconUri;
    /** {@link #getIntentUri()} */
    public String intentUri;
    /** {@link #getPackageName()} */
    public String packageName;

    /**
     * Get shortcut's icon.
     * @return the icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Get shortcut's flags.
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Get shortcut's what pkg is belong to.
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Get the shortcut item type.
     * @return the item type
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * Get the intent uri of current shortcut.
     * @return the intent uri
     */
    public String getIntentUri() {
        return intentUri;
    }

    /**
     * Get the icon uri of current shortcut.
     * @return the icon uri
     */
    public String getIconUri() {
        return iconUri;
    }

    /**
     * Get the label of shortcut.
     * @return the label
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns whether current shortcut data item is selected.
     * @return true if current shortcut data is selected, false otherwise
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set shortcut data's icon.
     * @param icon the icon want to set
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Set current shortcut data is select.
     * @param selected true to select the current item, false otherwise
     */
    public void setSelected(boolean selected) {
        // Selection is only local state on this object and is not read by the other getters.
        this.selected = selected;
    }

    /**
     * Set the shortcut data's package name.
     * @param packageName the package name need set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Set the shrotcut data's item type.
     * @param itemType the item type need set
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Set the intent uri of current shortcut data.
     * @param intentUri the intent uri want to set
     */
    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    /**
     * Set the icon uri of current shortcut data.
     * @param iconUri the icon uri want to set
     */
    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    /**
     * Set shortcut data's title.
     * @param title the title want to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
