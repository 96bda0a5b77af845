/*
 * Finds a transcoder for a decoded class and a wanted result class. If the result class is already
 * a supertype of the decoded class, the shared identity transcoder is returned. Otherwise entries
 * are scanned in registration order and the first match wins. Every method is synchronized on the
 * registry, so registration and lookup are serialized.
 */
package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all registered {@link ResourceTranscoder}s.
 */
public class TranscoderRegistry {
    /**
     * Kept in registration order; that order decides which entry wins when more than one matches.
     */
    public final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();
    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(@NonNull Class<Z> decodedClass, @NonNull Class<R> resultClass) {
        // We can only have a transition from a class to itself.
        if (resultClass.isAssignableFrom(decodedClass)) {
            // Example: decoded BitmapDrawable with result Drawable passes this check, so the
            // identity transcoder comes back without any entry being consulted.
            return (ResourceTranscoder<Z, R>) UnitTranscoder.getInstance();
        }
        // Example: an entry registered for Drawable to byte[] matches a request for BitmapDrawable
        // to byte[], because matching accepts subclasses of the entry's input.
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(decodedClass, resultClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        // Reaching here means no entry matched, and the exception message names both classes.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + decodedClass + " to " + resultClass);
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
            @NonNull Class<Z> decodedClass, @NonNull Class<R> resultClass) {
        List<Class<R>> result = new ArrayList<>();
        // We can only have a transition from a class to itself.
        if (resultClass.isAssignableFrom(decodedClass)) {
            // Matches getTranscoder's identity case, returning just the result class.
            result.add(resultClass);
            return result;
        }
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(decodedClass, resultClass)) {
                // The result class is added once per matching entry, so two matching entries give
                // a list with it twice, and no match gives an empty list.
                result.add(resultClass);
            }
        }
        return result;
    }

    public synchronized <Z, R> void register(
            @NonNull Class<Z> decodedClass,
            @NonNull Class<R> resultClass,
            @NonNull ResourceTranscoder<Z, R> transcoder) {
        // Appends without checking for duplicates; an earlier entry for the same pair still wins
        // in getTranscoder.
        transcoders.add(new TranscoderEntry<>(decodedClass, resultClass, transcoder));
    }

    public static final class TranscoderEntry<Z, R> {
        public final Class<Z> dataClass;
        public final Class<R> transcodeClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public TranscoderEntry(
                @NonNull Class<Z> dataClass,
                @NonNull Class<R> transcodeClass,
                @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        public boolean matches(@NonNull Class<?> dataClass, @NonNull Class<?> transcodeClass) {
            // The entry must accept the requested input (its input class is a supertype of the
            // request's input), and the requested output must be a supertype of the entry's
            // output.
            return this.dataClass.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(this.transcodeClass);
        }
    }
}
