package searchdata;

/**
 * A named value of a search item. The flag marks how the service uses it: 1 for the text that is
 * searched (the name), 0 for values only carried along.
 */
public class SearchDataAttribute {
    public String name;
    public String value;
    public int flag;

    /**
     * No check on flag; any int is stored.
     */
    public SearchDataAttribute(String name, String value, int flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        // Shown as name=value(flag), for example "title=Mail(1)" for a searched name.
        return name + "=" + value + "(" + flag + ")";
    }
}
