/*
 * Turns a content Uri into a file path by asking its content provider for the data column of the
 * row it names.
 */
package com.calravio.pickit.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class LargeImageOpener {

    /**
     * The file path that the content provider keeps for uri in its _data column.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            // Only the first row is read, and the finally block closes the cursor even if
            // getString throws.
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
