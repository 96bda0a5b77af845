package com.torviria.widget.recommend;

/**
 * One entry of a {@link VRecommendView}: the text shown in the list and the id the click callback
 * reports, so the host can tell its entries apart.
 */
public class RecommendClickInfo {
    private String title;
    /**
     * The host tells entries apart by this id, not by the title.
     */
    private int clickId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClickId() {
        return clickId;
    }

    public void setClickId(int clickId) {
        this.clickId = clickId;
    }
}
