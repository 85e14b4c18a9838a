// Stand-in for CompressHelper's FileUtil (com.nanchen.compresshelper, not served): copies a
// content/file Uri into a file in the app's cache directory.
package com.nanchen.compresshelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static File getTempFile(Context context, Uri uri) throws IOException {
        String name = getFileName(context, uri);
        File dir = new File(context.getCacheDir(), "compress_temp");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    private static String getFileName(Context context, Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
                // No display name: fall back to the path's last segment.
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        if (result == null || result.isEmpty()) {
            result = "temp_" + System.currentTimeMillis();
        }
        return result.replace('/', '_');
    }
}
