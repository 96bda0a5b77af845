/*
 * A plain data holder for one remote item: public fields with matching setters and getters, a JSON
 * object stored as given, and a list of tags that starts out empty and grows through addTag.
 */
package app.remote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteItem {
    public String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setters such as setSize store the value without checks, so a negative size or a null string
     * is kept as is.
     */
    public long size;

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public String iconUrl;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The setter and getter for signature come further down the class, after updateTime.
     */
    public String signature;

    public String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String category;

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public int sortOrder;

    /**
     * Only the reference is stored; nothing here copies values out of the object into title, url
     * or the other fields, and changes to those fields are not written back into it.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject json;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String thumbnailUrl;

    public long timeMillis;

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int level;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String language;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public double rating;

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getRating() {
        return rating;
    }

    public List<String> tags;

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * The explicit 0L is the same value a long field gets by default.
     */
    public long updateTime = 0L;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String title;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String extra;

    /**
     * tags is the only field the constructor sets, so addTag can append at once; the other fields
     * keep their defaults of null, 0 or 0.0 until set.
     */
    public RemoteItem() {
        tags = new ArrayList<>();
    }

    /**
     * Appends without any check, so duplicate and null tags are kept in insertion order.
     */
    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Returns the same list instance the item holds, so a caller that adds to or clears it changes
     * this item's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String previewUrl;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public int version;
}
