/*
 * One callback, carrying the new edit-mode flag.
 */
package app.launcher.contract;

public interface EditModeListener {

    /**
     * 桌面编辑模式发生改变
     */
    void onEditModeChanged(boolean isEditMode);
}
