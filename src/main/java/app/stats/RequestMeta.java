/*
 * Describes a request by the caller's package, a timestamp and an int request type.
 */
package app.stats;

public interface RequestMeta
{
    String getPkgName();
    long getTimeStamp();

    int getRequestType();
}
