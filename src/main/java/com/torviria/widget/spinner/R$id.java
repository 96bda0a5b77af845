/*
 * Identifiers for a popup list item view and its tick view.
 */
package com.torviria.widget.spinner;

public final class R$id {
  public static final int list_popup_item = 0x7f0a02c1;
  public static final int list_popup_item_tick = 0x7f0a02c2;

  private R$id() {}
}
