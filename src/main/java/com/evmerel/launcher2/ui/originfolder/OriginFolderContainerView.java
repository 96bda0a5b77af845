/*
 * A relative layout that holds an origin folder's content and passes touches on as usual. The one
 * exception is a touch on the folder's top area while that folder's title editor can take it. In
 * that case the touch is refused, so it goes neither to the children nor to this view's own
 * handling.
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.Launcher;

public class OriginFolderContainerView extends RelativeLayout {
    public Context context;

    public OriginFolderContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginFolderContainerView(Context context, AttributeSet attrs, int i) {
        this(context, attrs, i, 0);
    }

    public OriginFolderContainerView(Context context, AttributeSet attrs, int i, int i2) {
        super(context, attrs, i, i2);
        // The context is kept in a public field for outside use.
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The check applies only when the direct parent is an OriginFolder. Any other parent gets
        // normal dispatch.
        if (getParent() instanceof OriginFolder) {
            OriginFolder originFolder = (OriginFolder) getParent();
            Rect originFolderTopRect = originFolder.getOriginFolderTopRect();
            // Leave touches on the title area to the editable title
            if (!(Launcher.getInstance() == null || originFolder.getOriginTitleEditText() == null || !originFolder.getOriginTitleEditText().isFocusable() || originFolder.getOriginTitleEditText().getVisibility() != 0 || !originFolderTopRect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                return false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
