/*
 * Value key for a launcher item, built from title, item type, package and user id. Equality and
 * hashing ignore the title, so two items that differ only in title count as the same key in hash
 * maps and sets.
 */
package app.launcher;

import java.util.Objects;

public class ComponentKey {
    public String title;
    public int itemType;
    public String packageName;
    public int userId;

    public ComponentKey(String title, int itemType, String packageName, int userId) {
        this.title = title;
        this.itemType = itemType;
        this.packageName = packageName;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof ComponentKey)) {
            return false;
        }
        // Same-object shortcut; the field comparison below would give the same answer.
        if(obj == this) {
            return true;
        }
        return itemType == ((ComponentKey) obj).itemType && packageName.equals(((ComponentKey) obj).packageName) && userId == ((ComponentKey)obj).userId;
    }

    @Override
    public int hashCode() {
        // title is left out to match equals, so equal keys always hash alike.
        return Objects.hash(itemType, packageName, userId);
    }
}
