/*
 * Two switches: one for animations, one for whether the layout may reorder.
 */
package app.launcher.contract;

public interface Reorderable {
    void setAnimationsEnabled(boolean enabled);
    void setLayoutReorderable(boolean reorderable);
}
