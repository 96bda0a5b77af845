/*
 * A RelativeLayout list row that finds its divider child after inflation and moves the list's
 * selection bounds below that divider while it is visible. On each configuration change it posts a
 * delayed message to a Handler set from outside; without one, nothing is sent.
 */
package com.torviria.widget.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class VListItemView extends RelativeLayout implements AbsListView.SelectionBoundsAdjuster {
    /**
     * Set by onFinishInflate. It stays null if no child has that id, and
     * adjustListItemSelectionBounds tolerates that.
     */
    public View itemDivider;
    public Handler handler;

    public VListItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Keeps the visible divider out of the list's selection highlight.
    @Override
    public void adjustListItemSelectionBounds(Rect rect) {
        View view = this.itemDivider;
        // A divider counts only while it is visible (0 is View.VISIBLE). Example: height 2, top
        // margin 4 and bottom margin 4 move rect.top down by 10. The cast needs the divider's
        // params to be RelativeLayout.LayoutParams.
        if (view != null && view.getVisibility() == 0) {
            LayoutParams layoutParams = (LayoutParams) this.itemDivider.getLayoutParams();
            rect.top += this.itemDivider.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Sends message code 100 after 100 ms, first dropping any pending one with that code.
        sendDelayedMessage(100, true, 100);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.itemDivider = findViewById(R.id.item_divider);
    }

    /**
     * Does nothing until setHandler supplies a Handler. With z true, pending messages with the
     * same code are removed first, so rapid calls leave one message, which is delivered j ms
     * later.
     */
    public void sendDelayedMessage(int i, boolean z, long j) {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            Message obtainMessage = handler2.obtainMessage(i);
            if (z) {
                this.handler.removeMessages(obtainMessage.what);
            }
            this.handler.sendMessageDelayed(obtainMessage, j);
        }
    }

    public void setHandler(Handler handler2) {
        this.handler = handler2;
    }

    public VListItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
