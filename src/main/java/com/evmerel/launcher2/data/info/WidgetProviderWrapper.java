/*
 * Pairs a widget provider component with a group id and the name of a title resource, as plain
 * mutable data.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

public class WidgetProviderWrapper {
    /**
     * -1 until set by the constructor or setGroupId.
     */
    protected int mGroupId = -1;
    protected String mTitleResIdName;
    /**
     * Null after the no-argument constructor until setProvider is called.
     */
    protected ComponentName mProvider;

    public WidgetProviderWrapper() {
    }

    public WidgetProviderWrapper(int groupId, String titleId, ComponentName provider) {
        mGroupId = groupId;
        mTitleResIdName = titleId;
        mProvider = provider;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getTitleResIdName() {
        return mTitleResIdName;
    }

    public ComponentName getProvider() {
        return mProvider;
    }

    public void setGroupId(int gid) {
        this.mGroupId = gid;
    }

    public void setTitleResIdName(String title) {
        this.mTitleResIdName = title;
    }

    public void setProvider(ComponentName provider) {
        this.mProvider = provider;
    }
}
