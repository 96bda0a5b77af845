/*
 * An item whose title is read from its view attribute and passed through DataSizeUtil.formatTitle.
 */
package com.evmerel.launcher2.data.info;

import com.evmerel.launcher2.util.DataSizeUtil;

public class FunctionAppInfo extends ItemInfo {
    @Override
    public String getTitle() {
        return DataSizeUtil.formatTitle(getItemViewAttribute().getTitle().toString());
    }
}
