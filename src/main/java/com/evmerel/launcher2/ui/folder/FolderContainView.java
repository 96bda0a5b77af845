/*
 * The relative layout holding a folder's contents. While the owning folder's title field is
 * visible and focusable, it withholds touches that land on the folder's top area; all other
 * touches are dispatched as usual.
 */
package com.evmerel.launcher2.ui.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.Launcher;

/**
 *  文件夹容器主View
 */
public class FolderContainView extends RelativeLayout
{
    public Context context;

    public FolderContainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderContainView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FolderContainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // 标题输入框可编辑且点击落在文件夹顶部区域时，不分发事件
        if (getParent() instanceof Folder) {
            Folder folder = (Folder)getParent();
            Rect rect = folder.getFolderTopRect();
            if (Launcher.getInstance() != null && folder.getTitleEditText() != null && folder.getTitleEditText().isFocusable() && folder.getTitleEditText().getVisibility() == View.VISIBLE) {
                // The event coordinates, which are relative to this view, are tested against
                // getFolderTopRect() as they are, with no offset applied.
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    // Returning false reports the touch as unhandled, so no child here sees it.
                    // For a down event, the parent then keeps the rest of that gesture away from
                    // this view.
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
