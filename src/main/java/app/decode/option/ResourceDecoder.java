package app.decode.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding resources.
 *
 * @param <T> The type of data that the resource will be decoded from.
 * @param <Z> The type of the decoded resource.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Returns {@code true} if this decoder can decode the given source.
     *
     * @param source      The data to decode the resource from.
     * @param options     Configurable options for decoding.
     */
    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    /**
     * Returns a decoded resource, or {@code null} if a valid resource can't be produced.
     *
     * @param source      The data to decode the resource from.
     * @param width       The width of the resource to decode.
     * @param height      The height of the resource to decode.
     * @param options     Configurable options for decoding.
     */
    @Nullable
    Resource<Z> decode(
            @NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;
}
