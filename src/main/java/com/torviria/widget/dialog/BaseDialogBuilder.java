package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The base of the dialog builders. A subclass puts each part on its own platform builder and ORs
 * the part's bit into b: 1 title, 2 icon, 16 message, 0x2000 loading content, 0x20000
 * multi-choice list, 0x40000 single-choice list, 0x80000 custom view, 0x100000 negative,
 * 0x200000 positive and 0x400000 neutral button. t styles the created dialog from these bits and
 * u runs when it shows. e is the content view that this base builds (text or loading).
 */
public abstract class BaseDialogBuilder {
    private static final int BUTTONS = 0x100000 | 0x200000 | 0x400000;
    private static final int LISTS_AND_VIEWS = 0x20000 | 0x40000 | 0x80000;

    /** The builder kind: 1 the ROM 13 builder, 2 the platform-themed one. */
    public int a;
    /** The bits of the parts that are set. */
    public int b;
    /** The theme the dialog is built with. */
    public int d;
    /** The content view built here by q or s, or null. */
    public View e;
    private final Context context;
    /** Restyles the dialog when it shows. */
    public final DialogInterface.OnShowListener r = dialog -> u((Dialog) dialog);

    public BaseDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.d = themeResId;
    }

    /** Creates the dialog. */
    public abstract Dialog a();

    public Context b() {
        return context;
    }

    /** The dialog theme for a preset id (0 or below): the system's alert dialog theme. */
    public int c(int themeResId) {
        int theme = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        return theme > 0 ? theme : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    /** Whether the dialog has a button. */
    public boolean e() {
        return (b & BUTTONS) != 0;
    }

    /** Whether a list or a custom view fills the content instead of this builder's own. */
    public boolean f() {
        return (b & LISTS_AND_VIEWS) != 0;
    }

    /** Whether the dialog has a title or an icon. */
    public boolean g() {
        return (b & 3) != 0;
    }

    public abstract BaseDialogBuilder h(Drawable icon);

    public abstract BaseDialogBuilder i(CharSequence message);

    public abstract BaseDialogBuilder j(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder l(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder m(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder n(CharSequence title);

    public abstract BaseDialogBuilder o(View view);

    /** Sets the title from a string. */
    public BaseDialogBuilder p(String title) {
        return n(title);
    }

    /** Shows a loading content: a spinner with the text; value is the progress style (0 spinner, 1 bar). */
    public BaseDialogBuilder q(String text, int value) {
        LinearLayout loading = new LinearLayout(context);
        loading.setGravity(Gravity.CENTER_VERTICAL);
        loading.setOrientation(value == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        loading.addView(value == 1 ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) : new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        loading.addView(textView);
        e = loading;
        o(loading);
        b = (b & ~0x80000) | 0x2000;
        return this;
    }

    /** Shows a centred text as the content. */
    public BaseDialogBuilder s(CharSequence text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        e = textView;
        o(textView);
        b &= ~0x80000;
        return this;
    }

    /** Runs on the created dialog before it shows; subclasses pad the content from the bits. */
    public void t(Dialog dialog) {
        dialog.setOnShowListener(r);
    }

    /** Runs when the dialog shows; subclasses restyle the buttons and lists. */
    public void u(Dialog dialog) {
    }
}
