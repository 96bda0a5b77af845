package launcher.search;

import java.util.Objects;

/**
 * One widget (or widget group) as it is indexed by the global search. All values are sent as
 * text; two entries are equal when every value is equal, which is how the manager tells whether
 * the widget list changed.
 */
public class WidgetSearchEntry {
    public String name;
    public String count;
    public String component;
    public String parentName;
    public String type;
    public String url;
    public String deeplink;
    public String pkg;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetSearchEntry)) {
            return false;
        }
        WidgetSearchEntry other = (WidgetSearchEntry) o;
        // Objects.equals treats two null fields as equal, so entries with the same unset fields
        // still match.
        return Objects.equals(name, other.name) && Objects.equals(count, other.count)
                && Objects.equals(component, other.component)
                && Objects.equals(parentName, other.parentName) && Objects.equals(type, other.type)
                && Objects.equals(url, other.url) && Objects.equals(deeplink, other.deeplink)
                && Objects.equals(pkg, other.pkg);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal entries hash alike as sets
        // and maps require.
        return Objects.hash(name, count, component, parentName, type, url, deeplink, pkg);
    }

    @Override
    public String toString() {
        // url and deeplink are left out of the text, but they still count in equals and hashCode.
        return "WidgetSearchEntry{name=" + name + ", count=" + count + ", component=" + component
                + ", parentName=" + parentName + ", type=" + type + ", pkg=" + pkg + '}';
    }
}
