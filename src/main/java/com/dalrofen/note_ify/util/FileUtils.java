/*
 * Reads a picked file's display name and bytes, and packs bytes into a zip with one entry.
 * getFileName asks the ContentResolver for a content Uri's display name and falls back to the last
 * segment of the Uri's path. readBytes drains a stream into memory. zipBytes builds the whole
 * archive in memory, so both hold the full file at once.
 */
package com.dalrofen.note_ify.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for picked files: their display name, their bytes, and zipping them.
 */
public class FileUtils {

    // The display name of a content Uri, else the last segment of its path; null when neither is
    // known.
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried; file and other schemes go straight to the path fallback
        // below.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                // A null cursor or an empty result leaves result null, which leads to the
                // fallback.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider has no display-name column, and
                    // reading column -1 would throw.
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                // Example: the path "/storage/docs/a.pdf" gives "a.pdf", a path without '/' is
                // kept whole, and a path ending in '/' gives "".
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Reads to end of stream in 8 KiB chunks and copies only the count each read returns, so a
     * short last read adds no stale bytes. The caller still owns the stream and closes it.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    // A zip archive holding the bytes as one entry named fileName.
    public static byte[] zipBytes(String fileName, byte[] input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buffer);
        zip.putNextEntry(new ZipEntry(fileName));
        zip.write(input);
        zip.closeEntry();
        // Closing the zip writes its central directory, so the bytes must be taken after close,
        // never before.
        zip.close();
        return buffer.toByteArray();
    }
}
