/*
 * Glide cache key built from any non-null object. equals and hashCode delegate to the wrapped
 * object, so two keys match exactly when their objects are equal.
 */
package signature2;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * 以任意对象作为key，digest使用对象的toString()
 */
public final class ObjectKey implements Key {

    public final Object object;

    public ObjectKey(@NonNull Object object) {
        // Rejecting null here lets the other methods call methods on the object without checks.
        this.object = Preconditions.checkNotNull(object);

    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is Glide's Key constant. Objects that are unequal but have the same toString()
        // produce the same disk-cache digest.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object=" + object
                + '}';
    }
}
