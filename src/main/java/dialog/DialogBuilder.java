/*
 * Builds VDialog instances through a wrapped VDialog.Builder. Each setter forwards its value to
 * that builder, and the content setters also record a bit in b. The alias methods near the end map
 * the usual dialog-builder names onto these setters. a() creates the dialog from the collected
 * parameters, runs t() to set the padding of e from the recorded state, and attaches the show
 * listener r. showDialog() then shows the result, and every build call makes a new VDialog from
 * the same parameters.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torviria.widget.dialog.R;
import com.torviria.widget.dialog.BaseDialogBuilder;

/**
 * Wraps VDialog.Builder. Each content setter ORs its own bit into b, which t() later tests.
 * The cancelable and listener setters set no bit.
 */
public class DialogBuilder extends BaseDialogBuilder {

    /**
     * Each setter replaces this with the builder's return value. That value is the same instance,
     * because every VDialog.Builder setter returns this.
     */
    public VDialog.Builder builder = null;


    public DialogBuilder(Context context, int themeResId) {
        super(context,themeResId);
        a = 1;
        // Non-positive ids are replaced through c before being stored in d. VDialog.Builder
        // then resolves the stored id again.
        if (themeResId <= 0) {
            themeResId = c(themeResId);
        }
        d = themeResId;
        // newBuilder is an overridable method called from the constructor. An override therefore
        // runs before any subclass field initializers and must not depend on them.
        builder = newBuilder(context,d);
    }

    public DialogBuilder setIconId(int iconId) {
        // The resource and Drawable forms set the same bit 2, though the builder keeps the
        // resource id and the Drawable in separate fields.
        b |= 2;
        builder = builder.setIconId(iconId);
        return this;
    }

    @Override
    public DialogBuilder h(Drawable icon) {
        b |= 2;
        builder = builder.setIcon(icon);
        return this;
    }

    public DialogBuilder setMessageRes(int messageRes){
        // Both message overloads set bit 16. The resource form resolves the text at call time
        // through the builder's themed context.
        b |= 16;
        builder = builder.setMessageRes(messageRes);
        return this;
    }

    @Override
    public DialogBuilder i(CharSequence message) {

        b |= 16;
        builder = builder.setMessage(message);
        return this;
    }

    @Override
    public DialogBuilder j(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // Multi-choice items set 0x20000 and single-choice items set 0x40000. Both write the
        // builder's shared items field, so the later call's array is the one kept.
        b |= 0x20000;
        builder = builder.setMultiChoiceItems(items,checkedItems,listener);
        return this;
    }

    public DialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener){
        // Each button has its own bit: positive 0x200000, negative 0x100000 and neutral 0x400000.
        // The text and resource forms of a button set the same bit.
        b |= 0x200000;
        builder = builder.setPositiveButtonRes(textId,listener);
        return this;
    }

    @Override
    public DialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 0x200000;
        builder = builder.setPositiveButton(text,listener);
        return this;
    }

    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener){
        b |= 0x400000;
        builder = builder.setNeutralButton(text,listener);
        return this;
    }

    public DialogBuilder setCancelableFlag(boolean cancelable){
        // Sets no bit. The flag lands in the builder's showListTitle, which apply() passes to
        // setCancelable and, when true, also uses to turn on cancel-on-touch-outside.
        builder = builder.setCancelable2(cancelable);
        return this;
    }


    public DialogBuilder setCancelListener(DialogInterface.OnCancelListener onCancelListener){
        builder = builder.setOnCancelListener(onCancelListener);
        return  this;
    }

    public DialogBuilder setDismissListener(DialogInterface.OnDismissListener onDismissListener){
        builder = builder.setOnDismissListener(onDismissListener);
        return this;
    }

    public DialogBuilder setKeyListener(DialogInterface.OnKeyListener onKeyListener){
        builder = builder.setOnKeyListener(onKeyListener);
        return this;
    }

    public DialogBuilder setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener){
        b |= 0x100000;
        builder = builder.setNegativeButtonRes(textId,listener);
        return this;
    }

    @Override
    public DialogBuilder l(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 0x100000;
        builder = builder.setNegativeButton(text,listener);
        return this;
    }

    @Override
    public DialogBuilder m(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {

        b |= 0x40000;
        builder = builder.setSingleChoiceItems(items,checkedItem,listener);
        return this;
    }

    public DialogBuilder setTitleRes(int titleRes){
        b |= 1;
        builder = builder.setTitleRes(titleRes);
        return this;
    }

    @Override
    public DialogBuilder n(CharSequence title) {
        b |= 1;
        builder = builder.setTitle4(title);
        return this;
    }

    @Override
    public DialogBuilder o(View view) {
        // Setting a view also resets the builder's checked item to 0 and clears its checkable
        // flag. Call it before setSingleChoiceItems if a preselected item must survive.
        b |= 0x80000;
        builder = builder.setView(view);
        return this;
    }

    public DialogBuilder setTitleString(String title) {
        // The cast requires the superclass method to return this instance; any other return type
        // throws ClassCastException. The same holds for q and setText below.
        return (DialogBuilder)super.p(title);
    }

    @Override
    public DialogBuilder q(String text, int value) {
        return (DialogBuilder)super.q(text, value);
    }


    public DialogBuilder setText(CharSequence text) {
        return (DialogBuilder)super.s(text);
    }

    public VDialog showDialog() {
        // Each call builds a fresh dialog from the same builder parameters, so calling show()
        // twice opens two dialogs.
        VDialog dialog = this.a();

        dialog.show();
        return dialog;
    }

    @Override
    public void t(Dialog dialog) {
        // super.t runs first, so the setPadding calls below take precedence over any padding it
        // gives e.
        super.t(dialog);
        // Padding is changed only when e is non-null and f() is false. The top padding is 0 when
        // g() is true and otherwise the no-title dimension; the bottom padding is 0 when e() is
        // true and otherwise the no-button dimension.
        if (e != null && !this.f()) {
            // The mask and the compared value are both 0x2000 (8192), so this branch is taken
            // exactly when that bit is set in b. It then picks the loading dimensions, and none of
            // this class's setters set that bit.
            if ((b & 0x2000) == 8192) {
                e.setPadding(0, this.g() ? 0 : b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title), 0, this.e() ? 0 : b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
            } else {
                e.setPadding(0, this.g() ? 0 : b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title), 0, this.e() ? 0 : b().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
            }

        }
    }

    @Override
    public void u(Dialog dialog) {
        super.u(dialog);

    }

    @Override
    public VDialog a() {
        // create() already runs apply, so the cancel, dismiss and key listeners are in place. t()
        // then adjusts padding, and the show listener comes from r because apply sets none.
        VDialog vDialog = builder.create();
        this.t(vDialog);
        vDialog.setOnShowListener(this.r);
        return vDialog;
    }

    /*
     * The names the launcher's screens call the parts by; each goes to the setter above that
     * records the part.
     */
    public DialogBuilder setTitle(CharSequence title) {
        return n(title);
    }

    public DialogBuilder setTitle(int titleRes) {
        return setTitleRes(titleRes);
    }

    public DialogBuilder setMessage(CharSequence message) {
        return i(message);
    }

    public DialogBuilder setMessage(int messageRes) {
        return setMessageRes(messageRes);
    }

    public DialogBuilder setView(View view) {
        return o(view);
    }

    /**
     * Reaches the same setter as setTitle(CharSequence), so it also marks bit 1.
     */
    public DialogBuilder setTitleText(String title) {
        return n(title);
    }

    public DialogBuilder setMessageText(String message) {
        return i(message);
    }

    public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        return setKeyListener(onKeyListener);
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return k(text, listener);
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(textId, listener);
    }

    /** The one-button form: the button is the positive one. */
    public DialogBuilder setButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(textId, listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return l(text, listener);
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButtonRes(textId, listener);
    }

    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return m(items, checkedItem, listener);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        return setCancelableFlag(cancelable);
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        return setDismissListener(onDismissListener);
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        return setCancelListener(onCancelListener);
    }

    /**
     * create, build and show mirror a() and showDialog(), each producing a new dialog per call.
     */
    public VDialog create() {
        return a();
    }

    public VDialog build() {
        return a();
    }

    public VDialog show() {
        return showDialog();
    }

    /**
     * Receives d, the id already passed through c when the constructor argument was non-positive.
     */
    public VDialog.Builder newBuilder(Context context,int themeResId){
        return new VDialog.Builder(context,themeResId);
    }
}
