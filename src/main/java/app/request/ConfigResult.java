/*
 * Holds one configuration entry: its key, its string value and optional type-and-expiry info. key
 * and value start as empty strings, while info starts as null.
 */
package app.request;

public class ConfigResult
{
    public String value = "";
    public TypeExpireInfo info = null;
    public String key = "";

    public String getValue() {
        return value;
    }

    public TypeExpireInfo getInfo() {
        return info;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInfo(TypeExpireInfo info) {
        this.info = info;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
