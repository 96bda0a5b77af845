package app.decode.option;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Writes data of one type to a file, e.g. a decoded resource into the disk cache.
 *
 * @param <T> the type of the data written
 */
public interface Encoder<T> {
    /**
     * Writes the given data to the given file.
     *
     * @return true if the data was written in full, false otherwise
     */
    boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
