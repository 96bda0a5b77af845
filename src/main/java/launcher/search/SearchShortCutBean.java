/*
 * Plain holder for the search fields of one shortcut, filled by the manager from launcher item
 * info. toString labels each field with its smart-prefixed name for logging.
 */
package launcher.search;

public class SearchShortCutBean {

    public String id;
    public String launcherId;
    public String name;
    public String pkg;
    public int type;
    public String intent;

    @Override
    public String toString() {
        return "SearchShortCutBean{" +
                "smartName='" + name + '\'' +
                ", smartId='" + id + '\'' +
                ", smartType='" + type + '\'' +
                ", smartPkg='" + pkg + '\'' +
                ", smartIntent='" + intent + '\'' +
                ", smartLauncherId='" + launcherId + '\'' +
                '}';
    }
}
