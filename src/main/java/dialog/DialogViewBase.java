package dialog;

import android.content.Context;
import android.view.View;

/**
 * The base of a dialog's built-in content view: the subclass creates the view for the content kind
 * (contentResId), styles it, and takes progress values when it shows progress.
 */
public abstract class DialogViewBase {
    public final Context context;
    public View view;

    public DialogViewBase(Context context, int contentResId) {
        this.context = context;
        // Runs from the constructor, before subclass fields are initialised, so createView must
        // not rely on them.
        view = createView(context, contentResId);
        // Runs after createView, so the style applies to the view just made.
        applyStyle(context, contentResId);
    }

    public abstract View createView(Context context, int contentResId);

    public abstract void applyStyle(Context context, int contentResId);

    public abstract void setProgressValues(int progress, int maxProgress);

    public View getView() {
        return view;
    }
}
