package com.torviria.widget.components.indexbar;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a {@link VThumbSelector}'s alphabet: the label it shows, whether it is special (kept
 * visible when the bar folds its entries), and, for a "." placeholder row made while folding, the
 * entries it stands for.
 */
public class VIndexBarItem {
    private final String content;
    /**
     * Mutable, unlike content, so an entry can be marked to stay visible after it is made.
     */
    private boolean special;
    private boolean placeHolder;
    private final List<VIndexBarItem> placedContent = new ArrayList<>();

    public VIndexBarItem(String content, boolean special) {
        this.content = content;
        this.special = special;
    }

    public String getContent() {
        return content;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * The entries a placeholder row stands for, in order; empty for an ordinary row. The list is
     * the row's own and may be added to.
     */
    public List<VIndexBarItem> getPlacedContent() {
        return placedContent;
    }

    /**
     * Copies the given entries into this row's placed content, after dropping the ones it held
     * when {@code replace} is true. The caller's list is not kept, so it may be reused.
     */
    public void addPlacedContent(List<VIndexBarItem> items, boolean replace) {
        // With replace true and a null list, the row is simply emptied.
        if (replace) {
            placedContent.clear();
        }
        if (items != null) {
            // Duplicates are kept, not merged.
            placedContent.addAll(items);
        }
    }
}
