/*
 * Wraps an android.app.Dialog that the overridable initDialog builds once, in the constructor;
 * createDialog always returns the VCustomDialog subclass. mContext is assigned before initDialog
 * runs because the subclass's override reads it.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;

class CustomDialog {

    public Context mContext;
    public Dialog mView;

    public CustomDialog(Context context, DialogParams dialogParams) {
        this.mContext = context;
        this.mView = initDialog(context, dialogParams);
    }

    public static CustomDialog createDialog(Context context, DialogParams dialogParams) {
        return new VCustomDialog(context, dialogParams);
    }

    public Dialog getView() {
        return this.mView;
    }

    public Dialog initDialog(Context context, DialogParams dialogParams) {
        return new Dialog(context);
    }
}
