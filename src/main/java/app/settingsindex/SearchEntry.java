/*
 * Mutable holder for a search entry's key, title, activity and preference class names.
 */
package app.settingsindex;

public class SearchEntry {
    public String key;
    public String activityClassName;
    public String titleText;
    public String preferenceClassName;

    public SearchEntry() {
    }
}
