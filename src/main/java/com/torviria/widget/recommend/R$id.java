/*
 * View IDs VRecommendView finds after inflating: container, title and list.
 */
package com.torviria.widget.recommend;

public final class R$id {

    private R$id() {}

    public static final int recommend_container = 2131362768;

    public static final int recommend_content = 2131362769;

    public static final int recommend_title = 2131362770;
}
