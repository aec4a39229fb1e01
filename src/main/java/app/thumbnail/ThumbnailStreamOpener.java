/*
 * Opens a content Uri as a stream by querying a file path for it, checking that file and opening
 * it. It also reads an image's orientation with Glide's header parsers. openFileStream goes from
 * query to file check to ContentResolver on a file Uri, while getOrientation opens the given Uri
 * directly. The parsers, array pool and resolver are held for both.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class ThumbnailStreamOpener {
    private static final FileUtils defaultFileUtils = new FileUtils();
    private final FileUtils fileUtils;
    private final UriCursorSource uriQuerySource;
    private final ArrayPool byteArrayPool;
    private final ContentResolver contentResolver;
    private final List<ImageHeaderParser> parsers;

    ThumbnailStreamOpener(List<ImageHeaderParser> parsers, UriCursorSource cursorSource, ArrayPool arrayPool, ContentResolver resolver) {
        // This constructor uses the one static FileUtils shared by every instance built through
        // it.
        this(parsers, defaultFileUtils, cursorSource, arrayPool, resolver);
    }

    ThumbnailStreamOpener(List<ImageHeaderParser> parsers, FileUtils fileUtils, UriCursorSource cursorSource, ArrayPool arrayPool, ContentResolver resolver) {
        this.fileUtils = fileUtils;
        this.uriQuerySource = cursorSource;
        this.byteArrayPool = arrayPool;
        this.contentResolver = resolver;
        this.parsers = parsers;
    }

    /**
     * Reads column 0 of the first row and returns null when there is no cursor or no rows. The
     * finally block closes the cursor on every path, including the early return.
     */
    private String queryDataPath(Uri uri) {
        Cursor cursor = this.uriQuerySource.query(uri);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean isNonEmptyFile(File file) {
        boolean nonEmpty;
        // A file must exist and be longer than 0 bytes, so a zero-byte file is treated like a
        // missing one.
        if (this.fileUtils.exists(file) && 0L < this.fileUtils.length(file)) {
            nonEmpty = true;
        } else {
            nonEmpty = false;
        }

        return nonEmpty;
    }

    public InputStream openFileStream(Uri uri) throws FileNotFoundException {
        String path = this.queryDataPath(uri);
        InputStream stream;
        // An empty path, or a missing or empty file, gives null rather than an exception, so
        // callers must check for null.
        if (TextUtils.isEmpty(path)) {
            stream = null;
        } else {
            File file = this.fileUtils.toFile(path);
            if (!this.isNonEmptyFile(file)) {
                stream = null;
            } else {
                Uri fileUri = Uri.fromFile(file);

                try {
                    stream = this.contentResolver.openInputStream(fileUri);
                } catch (NullPointerException e) {
                    // A NullPointerException from the resolver is rethrown as the declared
                    // FileNotFoundException. Its message carries both Uris and it keeps the
                    // original as its cause.
                    throw (FileNotFoundException)(new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileUri)).initCause(e);
                }
            }
        }

        return stream;
    }

    int getOrientation(Uri uri) {
        InputStream stream = null;
        try {
            stream = this.contentResolver.openInputStream(uri);
            return com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, stream, this.byteArrayPool);
        } catch (IOException | NullPointerException e) {
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                // the message is built but never written to the log
                new StringBuilder().append("Failed to open uri: ").append(uri);
            }
            // Open or parse failures give -1. The finally block closes any opened stream and
            // ignores errors from closing.
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
