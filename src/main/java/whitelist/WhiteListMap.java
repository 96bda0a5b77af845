package whitelist;

import log2.Logger;

import java.util.HashMap;

/**
 * A map object contains all values of a whitelist.
 */
public class WhiteListMap implements Cloneable {
    /** The name of this whitelist. */
    public String name = "";
    /** The default value of this whitelist. */
    public String defaultValue = "N";
    /** The type of this whitelist.当前白名单的类型。 */
    public int type = 0;
    /** The values contained in this whitelist. */
    public final HashMap<String, String> values = new HashMap<>();
    /** The current key of this whitelist for synchronization. */
    public long key = 0;

    /**
     * Create a empty map.
     */
    public WhiteListMap() {
    }

    /**
     * Create a map with a host map.
     * @param whiteListMap the host map
     * @param key the key for synchronization
     */
    public WhiteListMap(WhiteListMap whiteListMap, final long key) {
        this.key = key;
        if (whiteListMap != null) {
            name = whiteListMap.getName();
            defaultValue = whiteListMap.getDefaultValue();
            type = whiteListMap.getType();
            values.putAll(whiteListMap.getValues());
        }
    }

    /**
     * Change the key if the current key matches the old key.
     * @param k new key
     * @param oldKey old key
     * @return true Updated successfully, false Update failed
     */
    public boolean changeKey(long k, long oldKey) {
        // A setter only succeeds for a caller holding the current key; changeKey hands that right
        // to a new key.
        if (key != oldKey) {
            Logger.debug("WhiteListMap", "change key failed. the current key is error.");
            return false;
        }

        key = k;
        return true;
    }

    @Override
    public WhiteListMap clone() {
        // A clone starts with key 0, so writes to it need 0 until changeKey is called.
        return new WhiteListMap(this, 0);
    }

    public boolean containsKey(String value) {
        return values.containsKey(value);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof WhiteListMap) {
            WhiteListMap m = (WhiteListMap) o;
            // type, defaultValue and key are not compared, and hashCode is not overridden to
            // match.
            return name.equals(m.getName()) && values.equals(m.getValues());
        }
        return false;
    }

    public int getType() {
        return type;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public HashMap<String, String> getValues() {
        // Returns a copy, so changing the result never changes this whitelist.
        return new HashMap<>(values);
    }

    public boolean setDefaultValue(String defaultValue_, long k) {
        if (key != k) {
            Logger.debug("WhiteListMap", "setDefaultValue failed. the key is error.");
            return false;
        }

        defaultValue = defaultValue_;
        return true;
    }

    public boolean setName(String name_, long k) {
        if (key != k) {
            Logger.debug("WhiteListMap", "setName failed. the key is error.");
            return false;
        }

        name = name_;
        return true;
    }

    public boolean setType(int value, long k) {
        if (key != k) {
            Logger.debug("WhiteListMap", "setType failed. the key is error.");
            return false;
        }

        type = value;
        return true;
    }

    /**
     * The key parameter names the entry, while this.key is the sync key checked against k.
     */
    public boolean setValue(String key, String v, long k) {
        if (this.key != k) {
            Logger.debug("WhiteListMap", "setValues failed. the key is error.");
            return false;
        }

        values.put(key, v);
        return true;
    }
}
