/*
 * Declares one lookup from an ItemInfo2 to its IconInfo.
 */
package com.android.quickstep.transition.iconcontroller;

import com.evmerel.launcher2.data.info.ItemInfo2;

public interface IIconInfoHelper {

    IconInfo getIconInfo(ItemInfo2 item);

}
