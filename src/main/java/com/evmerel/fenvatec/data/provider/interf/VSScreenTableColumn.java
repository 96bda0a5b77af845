/*
 * Column names for screen rows, giving each screen's order and container on top of the base id and
 * modified columns.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSScreenTableColumn extends VSBaseColumn {
    String SCREEN_RANK = "screen_order";
    String SCREEN_CONTAINER = "screen_container";
}
