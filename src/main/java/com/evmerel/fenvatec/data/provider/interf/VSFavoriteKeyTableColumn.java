/*
 * Adds title, intent and item-type column names to the base columns.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSFavoriteKeyTableColumn extends VSBaseColumn{
    String TITLE = "title";
    String INTENT = "intent";
    String ITEM_TYPE = "itemType";
}
