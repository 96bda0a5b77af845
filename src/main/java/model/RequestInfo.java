package model;

/**
 * A request made within an assistant session: its id, the package that made it and its payload.
 */
public final class RequestInfo {

    private final String id;
    private final String packageName;
    private final String payload;

    public RequestInfo(String id, String packageName, String payload) {
        this.id = id;
        this.packageName = packageName;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // The payload is left out of the text form, so logging a RequestInfo does not print it.
        return "RequestInfo{id=" + id + ", packageName=" + packageName + '}';
    }
}
