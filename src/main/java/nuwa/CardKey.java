/*
 * Identifies a card by package name, schema and cmd. The data string is carried along but ignored
 * by equals and hashCode, so keys that differ only in data are equal.
 */
package nuwa;

import java.util.Objects;

public class CardKey {
    public final String schema;
    public final int cmd;
    public String data;
    public String packageName;

    public CardKey(String packageName, String schema, int cmd, String data) {
        this.schema = schema;
        this.cmd = cmd;
        this.packageName = packageName;
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }

    public String getData() {
        return data;
    }

    public String getSchema() {
        return schema;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a CardKey.
        if (object == null || CardKey.class != object.getClass()) {
            return false;
        }
        CardKey guardKey = (CardKey)  object;
        // Throws NullPointerException when this key's schema or package name is null; null fields
        // on the other key just give false.
        if (getCmd() == guardKey.getCmd() && getSchema().equals(guardKey.getSchema())
                && getPackageName().equals(guardKey.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSchema(), getCmd(), getPackageName());
    }
}
