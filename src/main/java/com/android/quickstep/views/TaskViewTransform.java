package com.android.quickstep.views;

/**
 * Where and how one task view is drawn in the recents list: its translation, scale, rotation and
 * alpha, the alpha of its label, and whether it is shown at all.
 */
public class TaskViewTransform {
    public float translationX;
    public float translationY;
    public float translationZ;
    public float scale = 1f;
    public float rotation;
    public float alpha = 1f;
    public float headAlpha = 1f;
    // How far the label has moved to its folded place beside a task at the list's edge (0 to 1).
    public float headTransformRatio;
    // How far the corners have gone from the window's radius to the list's (0 to 1).
    public float cornerProgress;
    public boolean visible;

    /**
     * Takes the values the task view is drawn with now.
     */
    public void fillIn(TaskView tv) {
        translationX = tv.getTranslationX();
        translationY = tv.getTranslationY();
        translationZ = tv.getTranslationZ();
        // Only the X scale is read; the transform keeps one scale for both axes.
        scale = tv.getScaleX();
        rotation = tv.getRotation();
        alpha = tv.getAlpha();
        headAlpha = tv.getTaskDescription().getAlpha();
        // headTransformRatio and cornerProgress are left as they were; only the fields above come
        // from the view.
        visible = true;
    }

    /**
     * Restores the values the fields start with, so a reused transform keeps nothing from its last
     * task.
     */
    public void reset() {
        translationX = 0;
        translationY = 0;
        translationZ = 0;
        scale = 1f;
        rotation = 0;
        alpha = 1f;
        headAlpha = 1f;
        headTransformRatio = 0;
        cornerProgress = 0;
        visible = false;
    }

    @Override
    public String toString() {
        return "TaskViewTransform{x=" + translationX + ", y=" + translationY + ", z=" + translationZ
                + ", scale=" + scale + ", rotation=" + rotation + ", alpha=" + alpha
                + ", headAlpha=" + headAlpha + ", visible=" + visible + "}";
    }
}
