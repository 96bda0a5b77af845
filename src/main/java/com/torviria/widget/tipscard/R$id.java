/*
 * View ids inside the tips card layout, used to find the wrapper, title, content, close icon and
 * button container.
 */
package com.torviria.widget.tipscard;

public final class R$id {
    public static final int horizontal = 2131362331;
    public static final int iv_close = 2131362437;
    public static final int ll_container = 2131362506;
    public static final int rl_wrap = 2131362802;
    public static final int tv_content = 2131363099;
    public static final int tv_title = 2131363114;
    public static final int vertical = 2131363168;

    private R$id() {

    }
}
