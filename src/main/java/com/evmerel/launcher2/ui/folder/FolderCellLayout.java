/*
 * A CellLayout used as one page inside a folder. It takes its horizontal and top padding from the
 * page-indicator description of ViewDescriptionManager and consumes long clicks. Its two center
 * accessors return the plain cell height and cell width.
 */
package com.evmerel.launcher2.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.layout.metrics.FolderDescription;
import app.layout.metrics.ViewDescriptionManager;

import com.evmerel.launcher2.ui.CellLayout;

/**
 *  文件夹中的单页面布局
 */
public class FolderCellLayout extends CellLayout {

	public FolderCellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FolderCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public FolderCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int screenId) {
		super(context, attrs, defStyleAttr, screenId, false);

	}

	@Override
	public void updatePadding() {
		ViewDescriptionManager viewDescriptionManager = ViewDescriptionManager.getInstance();
		// refreshAll() runs first so the description read next holds current values. The folder
		// capacity value is used as both the left and right padding, the top comes from
		// paddingTop, and the bottom padding is kept.
		viewDescriptionManager.refreshAll();
		FolderDescription description = viewDescriptionManager.getPageIndicator();
		setPadding(description.getFolderCapacity(),
				description.paddingTop,
				description.getFolderCapacity(),
				getPaddingBottom());
		requestLayout();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press without acting on it.
		return true;
	}

	public float getCenterHeightBetweenTwoItem() {
		return cellHeight;
	}

	public float getCenterWidthBetweenTwoItem() {
		return cellWidth;
	}
}
