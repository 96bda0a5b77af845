/*
 * A CellLayout for the folder edit pages whose long-click handler reports every long click as
 * handled without acting on it. Each constructor chains down to the four-argument super with zero
 * defaults.
 */
package com.evmerel.launcher2.ui.folder.folderedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.ui.CellLayout;

public class FolderEditCellLayout extends CellLayout {

    public FolderEditCellLayout(Context context) {
        this(context, null);
    }

    public FolderEditCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderEditCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FolderEditCellLayout(Context context, AttributeSet attrs, int defStyle, int style) {
        super(context, attrs, defStyle, style);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
