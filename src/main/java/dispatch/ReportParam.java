/*
 * Holds one key/value pair for event reports, with the value always carried as a string. The `of`
 * factories turn a null key or value into an empty string and render an int with `String.valueOf`,
 * so `of("size", 21)` yields the value "21". The `ofInt`, `ofString`, `ofText` and `create`
 * factories only delegate to `of`, while the public constructor stores its arguments unchanged,
 * nulls included.
 */
package dispatch;

public class ReportParam {
    public final String key;
    public final String value;

    public ReportParam(String _key, String _value) {
        this.key = _key;
        this.value = _value;
    }

    public static ReportParam of(String key, int value) {
        String _key = (key == null) ? "" : key;
        String _value = String.valueOf(value);
        return new ReportParam(_key, _value);
    }

    public static ReportParam of(String key, String value) {
        String _key = (key == null) ? "" : key;
        String _value = (value == null) ? "" : value;
        return new ReportParam(_key, _value);
    }

    // Callers name the factories by value type as well.
    public static ReportParam ofInt(String key, int value) {
        return of(key, value);
    }

    public static ReportParam ofString(String key, String value) {
        return of(key, value);
    }

    public static ReportParam ofText(String key, String value) {
        return of(key, value);
    }

    public static ReportParam create(String key, int value) {
        return of(key, value);
    }

    public static ReportParam create(String key, String value) {
        return of(key, value);
    }
}
