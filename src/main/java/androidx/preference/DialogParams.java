/*
 * A plain mutable holder for everything a preference dialog needs: the title, button texts and
 * listeners, list items with a preselected index, an optional content view, and a style that
 * VCustomDialog switches on. Callers fill it with setters before passing it to
 * CustomDialog.createDialog. Nothing is checked here, and arrays and views are stored by reference
 * as given.
 */
package androidx.preference;

import android.content.DialogInterface;
import android.view.View;

class DialogParams {
    /**
     * VCustomDialog.initDialog reads these style values: 1 builds a single-choice list dialog and
     * 2 builds a dialog with buttons and a custom view. Any other style produces no dialog.
     */
    public static final int EDIT_PREFERENCE_DIALOG = 2;
    public static final int LIST_PREFERENCE_DIALOG = 1;
    /**
     * The index preselected in the list dialog. It starts at 0, and VCustomDialog also turns -1
     * into 0.
     */
    private int mDefaultSingleChoiceIndex;
    private CharSequence mDialogTitle;
    private CharSequence mNegativeButtonText;
    private DialogInterface.OnClickListener mNegativeOnClickListener;
    /**
     * The listener for picks in the single-choice list, kept apart from the two button listeners.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private CharSequence mPositiveButtonText;
    private DialogInterface.OnClickListener mPositiveOnClickListener;
    private CharSequence[] mSingleChoiceItems;
    /**
     * Compared against LIST_PREFERENCE_DIALOG and EDIT_PREFERENCE_DIALOG, and 0 until set.
     */
    private int mStyle;
    private View mView;

    public DialogParams() {
    }

    public int getDefaultSingleChoiceIndex() {
        return this.mDefaultSingleChoiceIndex;
    }

    public CharSequence getDialogTitle() {
        return this.mDialogTitle;
    }

    public CharSequence getNegativeButtonText() {
        return this.mNegativeButtonText;
    }

    public DialogInterface.OnClickListener getNegativeOnClickListener() {
        return this.mNegativeOnClickListener;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }

    public CharSequence getPositiveButtonText() {
        return this.mPositiveButtonText;
    }

    public DialogInterface.OnClickListener getPositiveOnClickListener() {
        return this.mPositiveOnClickListener;
    }

    public CharSequence[] getSingleChoiceItems() {
        return this.mSingleChoiceItems;
    }

    public int getStyle() {
        return this.mStyle;
    }

    public View getView() {
        return this.mView;
    }

    public void setDefaultSingleChoiceIndex(int i) {
        this.mDefaultSingleChoiceIndex = i;
    }

    public void setDialogTitle(CharSequence charSequence) {
        this.mDialogTitle = charSequence;
    }

    public void setNegativeButtonText(CharSequence charSequence) {
        this.mNegativeButtonText = charSequence;
    }

    public void setNegativeOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mNegativeOnClickListener = onClickListener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setPositiveButtonText(CharSequence charSequence) {
        this.mPositiveButtonText = charSequence;
    }

    public void setPositiveOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mPositiveOnClickListener = onClickListener;
    }

    public void setSingleChoiceItems(CharSequence[] charSequenceArr) {
        this.mSingleChoiceItems = charSequenceArr;
    }

    public void setStyle(int i) {
        this.mStyle = i;
    }

    public void setView(View view) {
        this.mView = view;
    }
}
