package com.android.quickstep.transition.iconcontroller;

/**
 * Icon View的类型:
 * 1种图标类型: 不规则Icon
 * 1种Widget类型: Widget
 * 4种网格类型: 1 * 1, 1 * 2, 2 * 1, 2 * 2
 */
public enum IconType {
		IRREGULAR_ICON,
		REGULAR_1_1_ICON,
		REGULAR_1_2_ICON,
		REGULAR_2_1_ICON,
		REGULAR_2_2_ICON,
		WIDGET_ICON,
}
