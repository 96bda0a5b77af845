/*
 * Launcher item for an app's deep shortcut, built on ItemInfo2 and its ItemAttribute. The
 * constructor that takes a ShortcutInfoCompat sets the user and the item type, then
 * bindFromShortcut fills in the intent, title and user-badged subtitle, the disabled bit of the
 * group flags, and the disabled message. Later lookups read that stored intent: getShortcutId and
 * getDescription pull its "shortcut_id" extra. getComponent2 takes the first component found among
 * the shortcut intent, the intent and the stored component name.
 */
package com.evmerel.launcher2.data.info;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import log2.Logger;

/**
 * shortcut item 的数据信息
 */
public class ShortcutItemInfo extends ItemInfo2 {
    // 所在应用中的排序位置
    public int shortcutRank;

    // 更新状态
    public int updateState = 0;

    // 安装状态
    public int installState = 0;

    /**
     * Replaced on each bindFromShortcut call.
     */
    public CharSequence disabledMessage;

    public int getUpdateState() {
        return updateState;
    }

    public int getInstallState() {
        return installState;
    }

    /**
     * Tests flag bits against the restored-extra mask; e.g. mask 0b110 gives true for flag 0b010
     * and false for flag 0b001.
     */
    public boolean hasRestoredFlag(int flag) {
        return (getAttribute().getRestoredExtra() & flag) != 0;
    }

    public ShortcutItemInfo() {
    }

    /**
     * 配置一个shortcut item info
     * @param info shortcut 信息
     * @param context 上下文
     */
    public void bindFromShortcut(ShortcutInfoCompat info, Context context) {
        // Rebinding overwrites the intent, title, subtitle, disabled bit and message, so it can
        // refresh an existing item from newer shortcut data. The user must already be set, because
        // the subtitle is badged for getAttribute().getUser().
        getAttribute().setIntent(info.createDeepShortcutIntent());
        CharSequence title = info.getLongLabel();
        if (TextUtils.isEmpty(title)) {
            title = info.getShortLabel();
        }
        getAttribute().setTitle(title);
        getAttribute().setSubtitle(context.getPackageManager().getUserBadgedLabel(title, getAttribute().getUser().getUserHandle()));

        // 根据是否可用设置禁用标记
        int group = getAttribute().getGroup();
        // Only bit 0x10 of group changes and other bits are kept: group 0x13 becomes 0x03 when
        // enabled, and 0x03 becomes 0x13 when disabled.
        if (info.isEnabled()) {
            group &= ~0x10;
        } else {
            group |= 0x10;
        }
        getAttribute().setGroup(group);
        disabledMessage = info.getDisabledMessage();
    }

    @Override
    public ComponentName getComponent2() {
        ComponentName componentName = null;
        ItemAttribute itemAttribute = getAttribute();

        Intent intent = itemAttribute.getIntent();
        Intent shortcutIntent = itemAttribute.getShortcutIntent();
        // The shortcut intent's component wins, then the main intent's, then the stored component
        // name; null with a warning when none has one.
        if (shortcutIntent != null && shortcutIntent.getComponent() != null) {
            componentName = shortcutIntent.getComponent();
        } else if (intent != null && intent.getComponent() != null) {
            componentName = intent.getComponent();
        } else if (itemAttribute.getComponentName() != null) {
            componentName = itemAttribute.getComponentName();
        } else {
            Logger.warn("Launcher.ShortcutInfo", "short " + itemAttribute.getTitle() + " id=" + getItemId() + "getTargetComponent is null.");
        }

        return componentName;
    }

    @Override
    public Intent getIntent() {
        return getAttribute().getIntent();
    }

    @Override
    public String getDescription() {
        if (getIntent() == null) {
            return null;
        }
        Logger.debug("Launcher.ShortcutInfo", "id = " + getIntent().getStringExtra("shortcut_id"));
        // Only shortcut folders expose the id as a description; other items get null even when the
        // extra is present.
        return isShortcutFolder() ? getIntent().getStringExtra("shortcut_id") : null;
    }

    /**
     * The deep shortcut's id, carried as the "shortcut_id" extra of the intent that
     * bindFromShortcut stores.
     */
    public String getShortcutId() {
        if (getIntent() == null) {
            return null;
        }
        return getIntent().getStringExtra("shortcut_id");
    }

    /**
     * TargetApi(Build.VERSION_CODES.N)
     * @param shortcutInfo
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.N)
    public ShortcutItemInfo(ShortcutInfoCompat shortcutInfo, Context context) {
        super();
        // User and item type are set before binding because bindFromShortcut uses the user to
        // badge the subtitle.
        getAttribute().setUser(UserHandleCompat.fromUserHandle(shortcutInfo.getUserHandle()));
        getAttribute().setItemType(42);
        bindFromShortcut(shortcutInfo, context);
    }

    public ShortcutItemInfo(ShortcutItemInfo info) {
        super(info);
        this.shortcutRank = info.shortcutRank;
        this.updateState = info.getUpdateState();
        this.installState = info.getInstallState();
    }
}
