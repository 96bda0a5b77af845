package app.decode.option;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Options are passed in so the strategy can differ per request.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    /**
     * Returns the {@link EncodeStrategy} that the {@link
     * ResourceEncoder} will use to encode data.
     */
    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
