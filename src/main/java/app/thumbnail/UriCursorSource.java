package app.thumbnail;

import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the thumbnail row of a content Uri; column 0 of the first row is the file path.
 */
interface UriCursorSource {
    Cursor query(Uri uri);
}
