/*
 * Holds one page of resource items, a next-page flag and an int status. hasNextPage turns the int
 * flag into a boolean.
 */
package com.evmerel.launcher2.settings.officialtheme.bean;

import java.util.ArrayList;

public class ResourceListVo {
    public static final int FLAG_HAS_NEXT = 1;
    public ArrayList<ResItem> mResourceCenterList;// 资源列表
    private int mHasNext;// 下一页标记，值为1有下一页
    public int mStat;
    /**
     * True only when the flag is exactly 1. A value of 0, 2 or any other number means there is no
     * next page.
     */
    public boolean hasNextPage() {
        return mHasNext == FLAG_HAS_NEXT;
    }
}
