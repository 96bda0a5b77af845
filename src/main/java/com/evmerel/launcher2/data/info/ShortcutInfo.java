package com.evmerel.launcher2.data.info;

import android.content.Intent;

/**
 * A shortcut item on the desktop or in a folder (item types 40 and 41). A deep shortcut carries
 * its shortcut id in the launch intent.
 */
public class ShortcutInfo extends ItemInfo {

    /** The intent extra holding a deep shortcut's id. */
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    /** The item this one was dragged from, while a drop is being settled. */
    private ItemInfo mDragOriginInfo;

    public ShortcutInfo() {
        super();
    }

    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        mDragOriginInfo = info.mDragOriginInfo;
    }

    /** The id of the deep shortcut this item launches, or null for a plain shortcut. */
    public String getDeepShortcutId() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra(EXTRA_SHORTCUT_ID);
    }

    public void setDragOriginInfo(ItemInfo info) {
        mDragOriginInfo = info;
    }

    public ItemInfo getDragOriginInfo() {
        return mDragOriginInfo;
    }
}
