/*
 * Declares one callback that receives a long folder container value when an animation ends.
 */
package app.folder;

public interface AnimPreviewListener {
    void onAnimationEnd(long folderContainer);
}
