/*
 * Declares a single operation that returns a database Cursor for a content Uri.
 */
package app.files;

import android.database.Cursor;
import android.net.Uri;

public interface CursorQuery {

    Cursor query(Uri uri);
}
