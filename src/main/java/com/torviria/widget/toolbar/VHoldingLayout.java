/*
 * Extends HoldingLayout and changes no behavior: it only writes info logs when inflation finishes
 * and when a child is added, and removals go straight to the superclass.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VLogUtils;
import com.vivo.common.animation.HoldingLayout;

public class VHoldingLayout extends HoldingLayout {
	public VHoldingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		VLogUtils.i("VHoldingLayout", "onFinishInflate: ");
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		VLogUtils.i("VHoldingLayout", "onViewAdded: child = " + child);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
	}
}
