/*
 * Turns an image Uri into a filesystem path. A file Uri gives its path directly, and a content Uri
 * is looked up in the media store's DATA column through the content resolver.
 */
package com.iflytek.languagesupport.utils.luban;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把相册返回的Uri转成文件路径
 */
public class UriUtils {

    /**
     * file:直接取路径，content:查询媒体库的DATA列；查不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the DATA column is requested. If query returns null, nothing is read and the
            // method falls through to the final null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Closing in finally releases the cursor both on the early return and when
                    // getColumnIndexOrThrow throws because the provider has no such column.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
