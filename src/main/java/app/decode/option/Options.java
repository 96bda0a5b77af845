package app.decode.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {

    /**
     * Keyed by Option, whose equality is the key string alone; setting a second option with the
     * same key replaces the first.
     */
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    public static <T> void updateKeyValue(
            @NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        // The unchecked cast holds while entries are added through set(), which stores only a T
        // under an Option<T>.
        option.updateDigest(((T) value), messageDigest);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        updateDigest(messageDigest);
    }

    /** Adds every stored option's key bytes and value to the digest. */
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            // Each entry adds its key bytes and value through its own updater; entries with no-op
            // updaters leave the digest unchanged.
            updateKeyValue(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }
    /**
     * Return the value currently associated with the given key or the option's default value if no
     * value is currently associated with the given key.
     *
     * @param option the key to look for
     * @param <T> the type of the value of the option
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // containsKey, not a null check on get, decides whether the stored value or the option's
        // default is returned.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(@NonNull Options other) {
        // Entries from other overwrite entries here with an equal key; other is left unchanged.
        values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) other.values);
    }

    /**
     * Associates the current key with the given value, replacing any previous values.
     *
     * @param option the non null key to associate the value with
     * @param value the value to associate with the key
     * @param <T> the type of the value of the option
     */
    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Compares stored entries only; an unset option's default plays no part, so an unset
            // option and one set to its default are unequal.
            return values.equals(other.values);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
