/*
 * Lets a listener see releases of the Back key before the input method does; all other keys go to
 * the base edit text.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.torviria.widget.edittext.VEditText;

public class ExtendedEditText extends VEditText {

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the release of Back goes to the listener, while the press goes to super. Without a
        // listener the release returns false and stays unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) {
                handled = backKeyListener.onBackKey();
            }
        } else {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    public BackKeyListener backKeyListener;

    public interface BackKeyListener {
        boolean onBackKey();
    }

    public void setOnBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }
}
