/*
 * Map key that pairs a component with a user handle; the hash is computed once in the constructor
 * from both parts, and equals compares both, so two keys match only when component and user are
 * both equal.
 */
package app.util3;

import android.content.ComponentName;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.Arrays;

public class ComponentUserKey {
    public final ComponentName componentName;
    public final UserHandleCompat user;
    public final int hash;

    public ComponentUserKey(ComponentName component, UserHandleCompat user2) {
        // Rejects null parts before they are stored, so hashCode, equals and toString never meet a
        // null field.
        LauncherUtilities.checkNotNull(component);
        LauncherUtilities.checkNotNull(user2);
        this.componentName = component;
        this.user = user2;
        this.hash = Arrays.hashCode(new Object[]{component, user2});
    }

    @Override
    public boolean equals(Object o) {
        ComponentUserKey other = (ComponentUserKey) o;
        return other.componentName.equals(this.componentName) && other.user.equals(this.user);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        // Produces "package/class#user" using the component's flattened form.
        return this.componentName.flattenToString() + "#" + this.user;
    }
}
