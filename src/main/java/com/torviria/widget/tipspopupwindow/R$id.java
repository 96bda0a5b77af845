/*
 * Holds int constants identifying views in the tips popup layouts: ten distinct values in
 * alphabetical name order. Classes that read them get the values copied in at compile time.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$id {
    public static final int content_tip = 2131362097;
    public static final int iv_vimg = 2131362454;
    public static final int main_button = 2131362524;
    public static final int secondary_button = 2131362847;
    public static final int tips_close = 2131363063;
    public static final int tips_content = 2131363064;
    public static final int tips_img = 2131363065;
    public static final int tips_root = 2131363066;
    public static final int tips_text = 2131363067;
    public static final int tv_vtip = 2131363116;

    private R$id() {
    }
}
