package app.badge;

/**
 * The notification count of one launcher component, as read from the notification count provider
 * (content://com.vivo.abe.provider.launcher.notification.num) by LauncherLoadManager.loadBadgeNumbers.
 * LauncherLoadManager keeps one per component and copies the count onto the icon's attribute when
 * it differs.
 */
public class BadgeInfo {
    public String packageName;
    /**
     * Copied onto the icon's attribute when it differs from the count there.
     */
    public int notificationNum;
    public boolean hideNotification;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNotificationNum() {
        return notificationNum;
    }

    public void setNotificationNum(int notificationNum) {
        this.notificationNum = notificationNum;
    }

    public void setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
    }

    @Override
    public String toString() {
        return "BadgeInfo{packageName=" + packageName + ", notificationNum=" + notificationNum
                + ", hideNotification=" + hideNotification + "}";
    }
}
