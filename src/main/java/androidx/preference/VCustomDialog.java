/*
 * Builds the actual dialog for a preference through RomDialogBuilder, choosing the layout from
 * DialogParams.getStyle(). Style 1 gives a single-choice list with optional buttons. Style 2 gives
 * a titled dialog whose custom view is attached after build. Any other style leaves the result
 * null. The built dialog is kept in mVDialog and returned to CustomDialog, which stores it as
 * mView.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import dialog.VDialog;
import dialog.RomDialogBuilder;

class VCustomDialog extends CustomDialog {
    /**
     * Set while the super constructor calls initDialog. Because it has no initializer, it keeps
     * that value after construction.
     */
    private Dialog mVDialog;

    public VCustomDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
    }

    @Override
    public Dialog initDialog(Context context, DialogParams dialogParams) {
        int style = dialogParams.getStyle();
        if (style != 1) {
            if (style == 2) {
                // The builder's second argument is -1 when either button text is empty and -2 when
                // both are present. For example, setting only a negative text of "Cancel" gives
                // -1.
                RomDialogBuilder dragSource = new RomDialogBuilder(this.mContext, (TextUtils.isEmpty(dialogParams.getNegativeButtonText()) || TextUtils.isEmpty(dialogParams.getPositiveButtonText())) ? -1 : -2);
                dragSource.setTitle(dialogParams.getDialogTitle());
                if (!TextUtils.isEmpty(dialogParams.getNegativeButtonText())) {
                    dragSource.setNegativeButton(dialogParams.getNegativeButtonText(), dialogParams.getNegativeOnClickListener());
                }
                if (!TextUtils.isEmpty(dialogParams.getPositiveButtonText())) {
                    dragSource.setPositiveButton(dialogParams.getPositiveButtonText(), dialogParams.getPositiveOnClickListener());
                }
                Dialog dialog = dragSource.build();
                this.mVDialog = dialog;
                // The view is set after build on whichever of the two known dialog types came
                // back. A dialog of any other type gets no custom view.
                if (dialog instanceof VDialog) {
                    ((VDialog) dialog).setView(dialogParams.getView());
                } else if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).setView(dialogParams.getView());
                }
            }
        } else {
            RomDialogBuilder dragSource2 = new RomDialogBuilder(this.mContext, -4);
            // A default index of -1 becomes 0, so -1 and 0 both preselect the first item. Other
            // values, such as 3, pass through unchanged.
            dragSource2.setSingleChoiceItems(dialogParams.getSingleChoiceItems(), dialogParams.getDefaultSingleChoiceIndex() == -1 ? 0 : dialogParams.getDefaultSingleChoiceIndex(), dialogParams.getOnClickListener());
            dragSource2.setTitle(dialogParams.getDialogTitle());
            if (!TextUtils.isEmpty(dialogParams.getNegativeButtonText())) {
                dragSource2.setNegativeButton(dialogParams.getNegativeButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(dialogParams.getPositiveButtonText())) {
                dragSource2.setPositiveButton(dialogParams.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
            this.mVDialog = dragSource2.build();
        }
        return this.mVDialog;
    }
}
