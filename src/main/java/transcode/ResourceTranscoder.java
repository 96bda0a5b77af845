package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.decode.option.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transcoding from a one type of resource to another.
 *
 * @param <Z> The type of the decoded resource.
 * @param <R> The type of resource to transcode to.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Returns the transcoded {@link Resource}, or null if it can't be transcoded.
     *
     * @param toTranscode The resource to be transcoded.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
