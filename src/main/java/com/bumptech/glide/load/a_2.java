/*
 * Asks a list of ImageHeaderParser instances, in list order, for an image's orientation or type,
 * stopping at the first parser that gives a known answer. The entry points take a
 * ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer and wrap the per-parser read in a
 * callback (f_2 for orientation, g_2 for type), and c and g run the loop. Stream sources are
 * marked once and reset after each parser. Descriptor sources are rewound before and after each
 * parser.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2
{
    /**
     * Returns the first orientation other than -1, or -1 if the list is empty or no parser gives
     * one.
     */
    @RequiresApi(21)
    public static int a(@NonNull final List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder target, @NonNull final ArrayPool appInfo) throws IOException {
        // Each parser gets its own new RecyclableBufferedInputStream over the descriptor instead of
        // one shared stream.
        return c(list, new f_2() {
            @Override
            public int a(final ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                try {
                    // rewindAndGet runs before the stream is opened, so each parser starts at the
                    // descriptor's beginning whatever an earlier parser consumed.
                    final InputStream inputStream2 = inputStream = new RecyclableBufferedInputStream(new FileInputStream(target.rewindAndGet().getFileDescriptor()), appInfo);
                    return imageHeaderParser.getOrientation(inputStream2, appInfo);
                }
                finally {
                    // inputStream stays null if construction threw, so only an opened stream is
                    // closed; an IOException from close is swallowed so the parser's result or
                    // exception is what leaves the method.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex) {}
                    }
                    target.rewindAndGet();
                }
            }
        });
    }
    
    /**
     * A null stream gives -1 without calling any parser; a stream without mark support is wrapped
     * so the mark and reset below work.
     */
    public static int b(@NonNull final List<ImageHeaderParser> list, @Nullable InputStream stream, @NonNull final ArrayPool appInfo) throws IOException {
        if (stream == null) {
            return -1;
        }
        if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, appInfo);
        }
        // Mark so that every parser can start reading from the same position
        stream.mark(5242880);
        final InputStream inputStream = stream;
        return c(list, new f_2() {
            @Override
            public int a(final ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream, appInfo);
                }
                finally {
                    // Reset runs in finally so the next parser starts at the mark even if this one
                    // threw; the exception still ends the loop in c.
                    inputStream.reset();
                }
            }
        });
    }
    
    /**
     * List order sets priority: results -1, 6, 3 give 6 and the third parser is never called. Any
     * IOException from a parser aborts the loop.
     */
    public static int c(@NonNull final List<ImageHeaderParser> list, final f_2 intParserOperation) throws IOException {
        int i = 0;
        for (int size = list.size(); i < size; ++i) {
            final int parse = intParserOperation.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }
    
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType d(@NonNull final List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder target, @NonNull final ArrayPool appInfo) throws IOException {
        // Same open, close and rewind sequence as a, but calls getType, which takes no ArrayPool.
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                try {
                    final InputStream inputStream2 = inputStream = new RecyclableBufferedInputStream(new FileInputStream(target.rewindAndGet().getFileDescriptor()), appInfo);
                    return imageHeaderParser.getType(inputStream2);
                }
                finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex) {}
                    }
                    target.rewindAndGet();
                }
            }
        });
    }
    
    @NonNull
    public static ImageHeaderParser.ImageType e(@NonNull final List<ImageHeaderParser> list, @Nullable InputStream stream, @NonNull final ArrayPool appInfo) throws IOException {
        // Mirrors b, with UNKNOWN as the no-answer value instead of -1.
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, appInfo);
        }
        // Mark so that every parser can start reading from the same position
        stream.mark(5242880);
        final InputStream inputStream = stream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream);
                }
                finally {
                    inputStream.reset();
                }
            }
        });
    }
    
    @NonNull
    public static ImageHeaderParser.ImageType f(@NonNull final List<ImageHeaderParser> list, @Nullable final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // The same ByteBuffer goes to every parser and nothing here restores its position between
        // parsers.
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(buffer);
            }
        });
    }
    
    @NonNull
    public static ImageHeaderParser.ImageType g(@NonNull final List<ImageHeaderParser> list, final g_2 typeParserOperation) throws IOException {
        // Returns the first type other than UNKNOWN; an empty list or all-UNKNOWN results give
        // UNKNOWN.
        int i = 0;
        for (int size = list.size(); i < size; ++i) {
            final ImageHeaderParser.ImageType parse = typeParserOperation.a(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
    
    /**
     * Runs one parser against the caller's source; -1 means no answer and lets c try the next
     * parser.
     */
    public interface f_2
    {
        int a(ImageHeaderParser parser) throws IOException;
    }
    
    public interface g_2
    {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
