/*
 * Column names for screen rows: their order and the container they belong to.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface ScreenTableColumn extends BaseColumn {
    String SCREEN_RANK = "screen_order";

    String SCREEN_CONTAINER = "screen_container";
}
