/*
 * Defines a named, typed setting with an optional default value and a strategy for adding itself
 * to a cache-key digest. Options are compared and hashed by their key string only, so two
 * instances with the same key replace each other as map keys in Options. updateDigest hands the
 * lazily cached key bytes and a caller-supplied value to the updater.
 */
package app.decode.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

public final class Option<T> {
    /**
     * Adds an option's key bytes and value to a digest.
     */
    public interface CacheKeyUpdater<T> {
        /**
         * The value passed here is the one stored in Options or given to updateDigest, which may
         * differ from this option's default.
         */
        void update(
                @NonNull byte[] keyBytes,
                @NonNull T value,
                @NonNull MessageDigest messageDigest);
    }

    /**
     * This shared updater ignores all of its inputs, so options built with it add nothing to a
     * digest.
     */
    public static final CacheKeyUpdater<Object> NO_OP_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        @NonNull byte[] keyBytes,
                        @NonNull Object value,
                        @NonNull MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    @NonNull
    public static <T> Option<T> of(@NonNull String key, @Nullable T value, @NonNull CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @NonNull
    public static <T> CacheKeyUpdater<T> noOpUpdater() {
        // The cast works for any T because the updater's body never reads the value.
        return (CacheKeyUpdater<T>) NO_OP_UPDATER;
    }

    @NonNull
    public static <T> Option<T> forKey(@NonNull String key) {
        // With a null default, Options.get returns null for this option until a value is set.
        return new Option<T>(key, /* defaultValue= */ null, Option.<T>noOpUpdater());
    }

    @NonNull
    public static <T> Option<T> forValue(@NonNull String key, @NonNull T value) {
        return new Option<T>(key, value, Option.<T>noOpUpdater());
    }

    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * Options.get returns this default when no value is stored under this option's key.
     */
    public final T value;
    public final String key;
    public final CacheKeyUpdater<T> updater;
    /**
     * getKeyBytes fills this on first use, and it is volatile so that other threads see the
     * written array.
     */
    public volatile byte[] keyBytes;

    public Option(@NonNull String key, @Nullable T value,
                  @NonNull CacheKeyUpdater<T> updater) {
        // An empty key or a null updater is rejected here, at construction time.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @NonNull
    public final byte[] getKeyBytes() {
        // Two threads may both see null and encode the key; both produce equal bytes, so whichever
        // write lands last gives the same result.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Only the key counts: Option("a", 1, u1) equals Option("a", 2, u2).
            return this.key.equals(other.key);
        }
        return false;
    }


    public void updateDigest(
            @NonNull T value, @NonNull MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        // Hashes only the key, which keeps hashCode consistent with equals.
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }
}
