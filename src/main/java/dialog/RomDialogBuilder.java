/*
 * Chooses one builder implementation from the merged ROM version and forwards every setter to it
 * unchanged, returning itself so calls chain.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.dialog.BaseDialogBuilder;

/**
 * 按ROM版本选择对话框Builder实现：13及以上使用DialogBuilder，其余使用ThemedDialogBuilder。
 */
public class RomDialogBuilder {

    public float romVersion = -1;
    /**
     * Never null after construction; every call below goes through it.
     */
    public BaseDialogBuilder delegate = null;

    public RomDialogBuilder(Context context, int style) {
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
        // The version is read once here and the choice is fixed for this builder's life: 14 gets
        // DialogBuilder, 12 gets ThemedDialogBuilder.
        if (romVersion >= 13) {
            delegate = new DialogBuilder(context, style);
        } else {
            delegate = new ThemedDialogBuilder(context, style);
        }
    }

    public Dialog build() {
        Dialog dialog = delegate.a();
        // The delegate's dialog passes through onDialogCreated before it is returned; the base
        // hook is empty, so by default it comes back as built.
        onDialogCreated(dialog);
        return dialog;
    }

    public RomDialogBuilder setIcon(Drawable icon) {
        // Each setter hands its arguments to one delegate method unchanged and returns this.
        delegate.h(icon);
        return this;
    }

    public RomDialogBuilder setTitle(CharSequence text) {
        delegate.i(text);
        return this;
    }

    public RomDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        delegate.j(items, checkedItems, listener);
        return this;
    }

    public RomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        delegate.k(text, listener);
        return this;
    }

    public RomDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        delegate.l(text, listener);
        return this;
    }

    public RomDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        delegate.m(items, checkedItem, listener);
        return this;
    }

    public RomDialogBuilder setMessage(CharSequence message) {
        delegate.n(message);
        return this;
    }

    public RomDialogBuilder setCustomView(View view) {
        delegate.o(view);
        return this;
    }

    // 供子类在对话框创建后扩展处理
    public void onDialogCreated(Dialog dialog) {

    }
}
