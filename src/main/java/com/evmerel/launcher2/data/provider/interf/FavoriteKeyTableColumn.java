/*
 * Adds title, item type and intent columns to the base columns.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface FavoriteKeyTableColumn extends BaseColumn {
    String TITLE = "title";

    String ITEM_TYPE = "itemType";

    String INTENT = "intent";
}
