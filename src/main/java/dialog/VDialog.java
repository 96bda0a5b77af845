/*
 * A Dialog that hands layout, buttons, key handling and configuration changes to a
 * DialogController, and swipe touch handling to a DialogSlideHelper. The nested Builder collects
 * parts into a DialogParams bound to a theme-wrapped context. create() builds the dialog, and
 * apply() copies the parameters into the controller before setting cancelability and listeners on
 * the dialog itself. The helper is attached in the constructor, enabled and disabled with window
 * attach and detach, and told the cancelable state so that sliding follows it. The controller
 * installs content in onCreate, which runs when the dialog is first created or shown.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.R;

public class VDialog extends Dialog implements DialogInterface, ComponentCallbacks {
    /**
     * Built in the constructor from the themed context and window, so it exists before any Builder
     * apply or lifecycle callback uses it.
     */
    public final DialogController controller;

    /**
     * When false, onTouchEvent skips the slide helper and goes straight to Dialog's handling.
     */
    public boolean touchEnabled = true;

    /**
     * Created in the constructor and again in onTouchEvent if it is null. Every other caller
     * null-checks it and otherwise does nothing.
     */
    public DialogSlideHelper helper = null;

    /**
     * Mirrors the last setCancelable value, which setCanceledOnTouchOutside reads.
     */
    public boolean cancelable = true;

    public VDialog(Context context, int themeResId) {
        // The theme is resolved before super() so the framework receives a resource id.
        super(context, resolveTheme(context, themeResId));
        VLogUtils.d("VDialog", "context = " + context.toString());
        controller = new DialogController(getContext(), this, getWindow());
        // Field initializers have run by this point, so helper is null here and a new one is made.
        if (helper == null) {
            helper = new DialogSlideHelper(this, getContext());
        }

        helper.attach();
    }

    /**
     * Example: 0x7f0f0123 >>> 24 is 0x7f, so that id is returned unchanged. 0 gives 0 and falls
     * through to the theme's alertDialogTheme attribute. A negative value such as -1 gives 0xff
     * and is also returned unchanged.
     */
    public static int resolveTheme(Context context, int themeResId) {
        // A value with a package id in its top byte is already a theme resource id
        if ((themeResId >>> 24 & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue outTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outTypedValue, true);
        // If the attribute is not found, resourceId keeps its default of 0.
        return outTypedValue.resourceId;
    }

    public VButton getButton(int whichButton) {
        return this.controller.getButton(whichButton);
    }

    public TextView getMessageView() {
        return this.controller.getMessageView();
    }

    public void setWindowTranslucent(boolean translucent) {
    }

    /** Whether the title scrolls together with the content (compact layouts); set by the controller. */
    public boolean titleScrollable = false;

    public void setTitleScrollable(boolean titleScrollable) {
        this.titleScrollable = titleScrollable;
    }

    /**
     * Read only by dismiss(). While it is false, dismiss calls skip super.dismiss but still log.
     */
    public boolean dismissable = true;

    @Override
    public void dismiss() {
        // When the owning Activity is finishing or destroyed, dismiss returns early without
        // dismissing or logging.
        if (this.getContext() instanceof Activity) {
            Activity current = (Activity) this.getContext();
            if (current.isFinishing() || current.isDestroyed()) {
                return;
            }
        }

        if (dismissable) {
            super.dismiss();
        }
        VLogUtils.d("VDialog", "dismiss dialog = " + this.hashCode());
    }

    public void setFloating(boolean floating) {
        if (this.helper != null) {
            // The floating flag becomes the helper's dismissable setting; with no helper the call
            // does nothing.
            this.helper.setDismissable(floating);
        }
    }

    public void setCustomView(View view) {
        this.controller.setView(view);
    }

    public void setView(View view) {
        this.controller.setView(view);
    }

    /** With false, a button click no longer dismisses the dialog; the listeners do. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.controller.autoDismiss = autoDismiss;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (helper != null){
            // Enable and disable pair with window attach and detach, so the helper is enabled only
            // while the dialog's window is attached.
            helper.enable();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (controller != null){
            // Forwarded to the controller only.
            controller.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // installContent runs after super.onCreate and before the animation choice, which reads
        // controller.isCustomViewCustom().
        controller.installContent();

        // The IME menu animation is chosen only when all four conditions hold: isCustomViewCustom
        // is true, the device is not a pad, the context is not on a secondary flip screen, and the
        // merged ROM version is at least 13.0. Otherwise the theme's animation stays.
        if (controller.isCustomViewCustom() && !VDeviceUtils.isPad() && !DialogUtils.isSecondaryFlipScreen(this.getContext()) && VRomVersionUtils.getMergedRomVersion(this.getContext()) >= 13.0F) {
            this.getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Menu_Ime);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (helper != null) {
            helper.disable();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first. A true result consumes the event and skips Dialog's
        // default key handling, back handling included; onKeyUp follows the same rule.
        if (this.controller.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.controller.onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering is gated by callbacksRegistered, so onStop leaves the context untouched
        // unless that flag was set.
        if (callbacksRegistered){
            getContext().unregisterComponentCallbacks(this);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event first. If consumeDragged claims the event, it is swallowed,
        // so Dialog's outside-touch cancel does not also act on it.
        if (touchEnabled) {
            if (helper == null) {
                helper = new DialogSlideHelper(this, getContext());
            }
            helper.onTouch(event);
            if (helper.consumeDragged(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Stored because Dialog exposes no getter for it. The helper's sliding is switched to
        // match.
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
        if (helper != null) {
            helper.setSlideable(cancelable);
        }

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);

        if (helper != null) {
            // Turning cancel-on-outside on for a non-cancelable dialog first makes it cancelable,
            // which also re-enables sliding. Fling then follows the cancel flag, and both happen
            // only when a helper exists.
            if (cancel && !cancelable) {
                this.setCancelable(true);
            }
            helper.setFlingEnabled(cancel);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes both to the framework window and to the controller.
        this.controller.setTitle(title);
    }

    @Override
    public void show() {
        if (helper != null) {
            // recordState runs before super.show, which can trigger onCreate and window attach.
            helper.recordState();
        }

        super.show();
        VLogUtils.d("VDialog", "show dialog = " + this.hashCode() + ", windowAttributes = " + this.getWindow().getAttributes().toString());
    }

    public boolean callbacksRegistered = false;

    public static class Builder {
        /**
         * Holds every part until create(). Its context is a ContextThemeWrapper on the resolved
         * theme, so resource texts resolve under that theme.
         */
        public final DialogController.DialogParams P;
        /**
         * Kept unresolved. create passes it along with the wrapped context, so VDialog resolves it
         * again against the wrapper's theme.
         */
        public final int themeResId;

        public Builder(Context context, int themeResId) {
            this.P = new DialogController.DialogParams(new ContextThemeWrapper(context, resolveTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        public Builder setTitle4(CharSequence title) {
            this.P.titleText = title;
            return this;
        }

        public Builder setTitleRes(int titleRes){
            // Resource texts are looked up when the setter is called, not at create().
            this.P.titleText = this.P.context.getText(titleRes);
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            this.P.messageText = this.P.context.getText(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.P.messageText = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.P.iconDrawable = icon;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.P.iconResId = iconId;
            return this;
        }

        public Builder setPositiveButtonRes(int textId, OnClickListener listener) {
            this.P.positiveButtonText = this.P.context.getText(textId);
            this.P.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.P.positiveButtonText = text;
            this.P.positiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            this.P.neutralButtonText = text;
            this.P.neutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            // The cancelable value is stored in showListTitle, which apply reads both for
            // setCancelable and for the touch-outside choice.
            this.P.showListTitle = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.P.cancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.P.dismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            this.P.keyListener = onKeyListener;
            return this;
        }

        public Builder setNegativeButtonRes(int textId, OnClickListener listener) {
            this.P.negativeButtonText = this.P.context.getText(textId);
            this.P.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.P.negativeButtonText = text;
            this.P.negativeButtonListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            // The single- and multi-choice setters share items and neither clears the other's
            // flag, so calling both keeps the later array with both mode flags set.
            this.P.items = items;
            this.P.itemClickListener = listener;
            this.P.checkedItem = checkedItem;
            this.P.isSingleChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            this.P.items = items;
            this.P.multiChoiceListener = listener;
            this.P.checkedItems = checkedItems;
            this.P.isMultiChoice = true;
            return this;
        }

        public Builder setView(View view) {
            this.P.customView = view;
            // Example: setSingleChoiceItems(items, 2, l) followed by setView(v) leaves checkedItem
            // at 0 and checkable false.
            this.P.checkedItem = 0;
            this.P.checkable = false;
            return this;
        }

        public VDialog create() {
            // Each call makes a new dialog. P is shared, so dialogs from the same builder carry
            // the same items and listeners.
            VDialog dialog = new VDialog(this.P.context, this.themeResId);
            this.apply(dialog);
            return dialog;
        }

        public void apply(VDialog dialog) {
            // The controller receives the parameters first; cancel flags and listeners are then
            // set on the dialog itself.
            this.P.apply(dialog.controller);
            dialog.setCancelable(this.P.showListTitle);
            if (this.P.showListTitle) {
                // This also enables the helper's fling. When showListTitle is false,
                // setCancelable(false) has already turned sliding off and touch-outside is left at
                // Dialog's default.
                dialog.setCanceledOnTouchOutside(true);
            }

            // Cancel and dismiss listeners are set even when null, which replaces any earlier
            // ones. The key listener is set only when non-null.
            dialog.setOnCancelListener(this.P.cancelListener);
            dialog.setOnDismissListener(this.P.dismissListener);
            if (this.P.keyListener != null) {
                dialog.setOnKeyListener(this.P.keyListener);
            }

        }
    }
}
