/*
 * Copies a file into a given folder and registers the result with the media scanner, and turns a
 * picked image's Uri into a readable file path. The three public save methods pass the same
 * arguments to copyToDir. getphonepath tries the Uri's own path, then the provider's DATA column,
 * then a stream copy into the cache folder. copy is the byte loop both of them use, and failures
 * are logged rather than thrown.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies recovered files into a public folder and tells the media scanner about them.
 */
public class SDCardUtil {
    private static final String TAG = "SDCardUtil";

    /**
     * All three save methods do the same thing; the name only says what kind of file the caller is
     * saving.
     */
    public static void saveCacheToImages(String dir, String path, Context context) {
        copyToDir(dir, path, context);
    }

    public static void saveCacheTovideo(String dir, String path, Context context) {
        copyToDir(dir, path, context);
    }

    public static void saveCacheTofile(String dir, String path, Context context) {
        copyToDir(dir, path, context);
    }

    // 以原文件名复制到 dir（没有就创建），名字已被占用时改用 名(1).扩展名、名(2).扩展名……；然后通知媒体库；出错只记日志
    private static void copyToDir(String dir, String path, Context context) {
        try {
            File source = new File(path);
            File saveDir = new File(dir);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File target = new File(saveDir, source.getName());
            // 文件本来就在目标文件夹里：不复制（否则打开输出会先清空它），只通知媒体库
            if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
                String name = source.getName();
                int dot = name.lastIndexOf('.');
                // A name whose only dot is the first character, such as ".nomedia", counts as
                // having no extension, so its second copy is ".nomedia(1)".
                String base = dot > 0 ? name.substring(0, dot) : name;
                String extension = dot > 0 ? name.substring(dot) : "";
                for (int i = 1; target.exists(); i++) {
                    target = new File(saveDir, base + "(" + i + ")" + extension);
                }
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            // Scans target even when nothing was copied, since target then is the source file
            // itself.
            MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
            Log.d(TAG, "saved " + path + " -> " + target.getPath());
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + path, e);
        }
    }

    /**
     * The file path of a picked image: a "file" Uri gives its path; a "content" Uri gives the
     * provider's DATA column, or else a copy of the stream in the cache folder. Null when neither
     * works.
     */
    public static String getphonepath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // Asks only for the DATA column; a provider that lacks it either throws or gives index -1,
        // and both cases fall through to the stream copy below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no DATA column for " + uri, e);
        }
        // The cache copy is named after the Uri's last path segment, and an existing file of that
        // name in the cache folder is overwritten.
        File target = new File(context.getCacheDir(), uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // A null stream means the provider gave nothing to read, so no path is returned.
            if (in == null) {
                return null;
            }
            copy(in, out);
            return target.getPath();
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + uri, e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream; writing only the bytes
        // read keeps a short final chunk from carrying leftover data.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
