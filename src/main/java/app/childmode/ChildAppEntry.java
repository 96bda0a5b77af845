/*
 * Holds one package name read from the children-mode default-app list.
 */
package app.childmode;

public class ChildAppEntry {
    public String packageName;

    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
