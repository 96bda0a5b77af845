/*
 * Holds one static PermissionCache instance, whose members are all static.
 */
package draverio.sdk;

public abstract class PermissionHolder {
    public static final PermissionCache permissionCache = new PermissionCache();
}
