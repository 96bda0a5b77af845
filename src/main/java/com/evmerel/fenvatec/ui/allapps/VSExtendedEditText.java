/*
 * Lets a listener handle the Back key before the input method consumes it. On Back release, the
 * listener's return value decides whether the event is consumed. With no listener it returns
 * false, so normal handling goes on, and every other key event goes to the default handling.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class VSExtendedEditText extends EditText {

    private OnBackKeyListener backKeyListener;

    public VSExtendedEditText(Context context) {
        super(context);
    }

    public VSExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) {
                return backKeyListener.onBackKey();
            } else {
                return false;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
