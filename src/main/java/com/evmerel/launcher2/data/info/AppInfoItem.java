package com.evmerel.launcher2.data.info;

import android.graphics.drawable.Drawable;

import app.util3.LauncherUtilities;

/**
 * Search or suggestion entry describing an app. Getters return the fields directly.
 */
public class AppInfoItem {

    public int itemType;

    public Drawable icon;
    public String label;

    public String packageName;

    public String className;

    public String intentUri;

    public String dataUri;

    public long timestamp;

    public String category;

    public String keyword;

    public double score;

    public double rank;

    /**
     * The rank argument and the Integer type are both converted with bytesToMb. The type parameter
     * ends up as score, and a null type throws when it is unboxed.
     */
    public AppInfoItem(Drawable drawable, String label, int itemType, String packageName,
            String className,
            String intentUri, String dataUri, long timestamp, String category, String keyword,
            Integer type, long rank) {
        this.itemType = itemType;
        this.icon = drawable;
        this.label = label;
        this.packageName = packageName;
        this.className = className;

        this.intentUri = intentUri;
        this.dataUri = dataUri;
        this.timestamp = timestamp;
        this.category = category;
        this.keyword = keyword;
        this.rank = LauncherUtilities.bytesToMb(rank);
        this.score = LauncherUtilities.bytesToMb(type.intValue());
    }

    /**
     * desc ：获得 intentUri
     *
     * @return String
     */
    public String getIntentUri() {
        return intentUri;
    }

    /**
     * desc ：获得 timestamp
     *
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * desc ：获得 rank
     *
     * @return double
     */
    public double getRank() {
        return rank;
    }

    /**
     * desc ：获得 category
     *
     * @return String
     */
    public String getCategory() {
        return category;
    }

    /**
     * desc ：获得 packageName
     *
     * @return String
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * desc ：获得 icon
     *
     * @return Drawable
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * desc ：获得 itemType
     *
     * @return int
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * desc ：获得 className
     *
     * @return String
     */
    public String getClassName() {
        return className;
    }

    /**
     * desc ：获得 dataUri
     *
     * @return String
     */
    public String getDataUri() {
        return dataUri;
    }

    /**
     * desc ：设置 rank
     *
     * @param rank double
     */
    public void setRank(double rank) {
        this.rank = rank;
    }

    /**
     * desc ：获得 score
     *
     * @return double
     */
    public double getScore() {
        return score;
    }

    /**
     * desc ：获得 label
     *
     * @return String
     */
    public String getLabel() {
        return label;
    }
}
