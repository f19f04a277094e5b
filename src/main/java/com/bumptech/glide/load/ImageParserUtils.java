/*
 * Asks a list of ImageHeaderParser instances, in list order, for an image's orientation, its image
 * type, or whether it carries a JPEG MPF marker. The source can be a file descriptor, an
 * InputStream or a ByteBuffer. Each public method wraps its source in a callback that runs one
 * parser and then returns the source to where it started. It hands that callback to one of three
 * private loops, which stop at the first parser with a usable answer. Every parser reads the same
 * source, so that reset after each attempt is what lets the next parser see the same starting
 * bytes.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * Convenience class for applying a given operation to a list of {@link ImageHeaderParser}s, but
 * returning immediately if any parsers either throw an {@link IOException} or successfully complete
 * their operation.
 */
public abstract class ImageParserUtils {
    /**
     * Each parser gets a new FileInputStream on the descriptor returned by rewindAndGet, wrapped
     * in its own pooled buffered stream.
     */
    public static int getOrientationFromFd(final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool)
            throws IOException {
        return firstOrientation(parsers, new OrientationCallback() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                FileInputStream inputStream = null;
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    inputStream = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    bufferedStream = new RecyclableBufferedInputStream(inputStream, pool);
                    return parser.getOrientation(bufferedStream, pool);
                } finally {
                    if (bufferedStream != null) {
                        // Returns the buffered stream's array to the ArrayPool. The null check
                        // covers a failure while opening the FileInputStream, before the buffered
                        // stream exists.
                        bufferedStream.release();
                    }
                    // rewindAndGet runs again after every attempt, whether the parser succeeded,
                    // failed or threw, so the shared descriptor is rewound for the next parser or
                    // the caller.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientationFromStream(final List<ImageHeaderParser> parsers,
            final InputStream is, final ArrayPool pool) throws IOException {
        // A null stream yields -1 without calling any parser.
        if (is == null) {
            return -1;
        } else {
            // A stream that cannot mark is wrapped in a RecyclableBufferedInputStream, whose
            // buffer comes from pool, so that reset works.
            final InputStream markable =
                    is.markSupported() ? is
                            : new RecyclableBufferedInputStream(is, pool);
            // Parsers may read up to 5 * 1024 * 1024 bytes (5 MiB) past the mark and still reset.
            // Reading further gives no guarantee that reset can return to the mark.
            markable.mark(5 * 1024 * 1024);
            return firstOrientation(parsers, new OrientationCallback() {
                @Override
                public int parse(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getOrientation(markable, pool);
                    } finally {
                        // The reset sits in finally, so the stream returns to the mark even when
                        // the parser throws, and the caller gets the same starting position back.
                        markable.reset();
                    }
                }
            });
        }
    }

    public static int getOrientationFromBuffer(final List<ImageHeaderParser> parsers,
            final ByteBuffer imageBuffer, final ArrayPool pool) throws IOException {
        // A null buffer yields -1 without calling any parser.
        if (imageBuffer == null) {
            return -1;
        } else {
            return firstOrientation(parsers, new OrientationCallback() {
                @Override
                public int parse(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getOrientation(imageBuffer, pool);
                    } finally {
                        // The buffer is rewound after each parser whatever the outcome, so the
                        // next parser reads from position zero.
                        ByteBufferUtil.rewind(imageBuffer);
                    }
                }
            });
        }
    }

    /**
     * Tries parsers in list order and returns the first value that is not -1. For example, if
     * parsers answer -1, 6 and 3, the result is 6 and the third parser is never called. An empty
     * list, or all answers being -1, gives -1.
     */
    private static int firstOrientation(List<ImageHeaderParser> parsers,
            OrientationCallback callback) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int orientation = callback.parse(parser);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    /**
     * Handles the descriptor per parser as getOrientationFromFd does, but asks getType, which
     * takes no pool.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromFd(
            final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool)
            throws IOException {
        return firstKnownImageType(parsers, new ImageTypeCallback() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                FileInputStream inputStream = null;
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    inputStream = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    bufferedStream = new RecyclableBufferedInputStream(inputStream, pool);
                    return parser.getType(bufferedStream);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getImageTypeFromStream(
            final List<ImageHeaderParser> parsers, final InputStream is,
            final ArrayPool pool) throws IOException {
        // A null stream is reported as UNKNOWN without calling any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            final InputStream markable =
                    is.markSupported() ? is
                            : new RecyclableBufferedInputStream(is, pool);
            // Uses the same 5 MiB mark limit as the orientation path, and the same rule for
            // reading past it.
            markable.mark(5 * 1024 * 1024);
            return firstKnownImageType(parsers, new ImageTypeCallback() {
                @Override
                public ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
                        throws IOException {
                    try {
                        return parser.getType(markable);
                    } finally {
                        markable.reset();
                    }
                }
            });
        }
    }

    /**
     * Takes no ArrayPool, because getType on a buffer is called without one.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(
            final List<ImageHeaderParser> parsers,
            final ByteBuffer imageBuffer) throws IOException {
        if (imageBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            return firstKnownImageType(parsers, new ImageTypeCallback() {
                @Override
                public ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
                        throws IOException {
                    try {
                        return parser.getType(imageBuffer);
                    } finally {
                        ByteBufferUtil.rewind(imageBuffer);
                    }
                }
            });
        }
    }

    /**
     * Returns the first type other than UNKNOWN. An empty list, or no parser recognising the data,
     * gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType firstKnownImageType(
            List<ImageHeaderParser> parsers, ImageTypeCallback callback)
            throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType type = callback.parse(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Handles the descriptor per parser as the other descriptor methods do, asking hasJpegMpf with
     * the pool.
     */
    public static boolean hasJpegMpfFromFd(final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool)
            throws IOException {
        return anyParserMatches(parsers, new BooleanCallback() {
            @Override
            public boolean parse(ImageHeaderParser parser) throws IOException {
                FileInputStream inputStream = null;
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    inputStream = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    bufferedStream = new RecyclableBufferedInputStream(inputStream, pool);
                    return parser.hasJpegMpf(bufferedStream, pool);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static boolean hasJpegMpfFromStream(final List<ImageHeaderParser> parsers,
            final InputStream is, final ArrayPool pool) throws IOException {
        // A null stream answers false without calling any parser.
        if (is == null) {
            return false;
        } else {
            final InputStream markable =
                    is.markSupported() ? is
                            : new RecyclableBufferedInputStream(is, pool);
            // Uses the same 5 MiB mark limit as the other stream methods.
            markable.mark(5 * 1024 * 1024);
            return anyParserMatches(parsers, new BooleanCallback() {
                @Override
                public boolean parse(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.hasJpegMpf(markable, pool);
                    } finally {
                        markable.reset();
                    }
                }
            });
        }
    }

    public static boolean hasJpegMpfFromBuffer(final List<ImageHeaderParser> parsers,
            final ByteBuffer imageBuffer, final ArrayPool pool) throws IOException {
        // A null buffer answers false without calling any parser.
        if (imageBuffer == null) {
            return false;
        } else {
            return anyParserMatches(parsers, new BooleanCallback() {
                @Override
                public boolean parse(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.hasJpegMpf(imageBuffer, pool);
                    } finally {
                        ByteBufferUtil.rewind(imageBuffer);
                    }
                }
            });
        }
    }

    /**
     * Stops at the first parser that answers true. For example, answers of false, true, false end
     * after the second call. An empty list answers false.
     */
    private static boolean anyParserMatches(List<ImageHeaderParser> parsers,
            BooleanCallback callback) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            if (callback.parse(parser)) return true;
        }
        return false;
    }

    /**
     * These three callback types let the shared loops run one parser without knowing which kind of
     * source it reads.
     */
    private interface OrientationCallback {
        int parse(ImageHeaderParser parser) throws IOException;
    }

    private interface ImageTypeCallback {
        ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException;
    }

    private interface BooleanCallback {
        boolean parse(ImageHeaderParser parser) throws IOException;
    }
}
