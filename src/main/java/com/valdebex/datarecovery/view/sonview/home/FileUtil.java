/*
 * Copies cached image files into a fixed save folder on external storage under a .jpg name and
 * asks the media scanner to index each copy; it also deletes files, empty folders or whole trees.
 * saveCacheToImage handles only names with the snsb prefix and skips a copy whose target already
 * has content, while saveCacheToImages copies any file and overwrites. Both create the save folder
 * first, catch every exception by printing its stack trace, and return nothing to the caller.
 */
package com.valdebex.datarecovery.view.sonview.home;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
    public static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android" +
            "/data/com.tencent.mm/cache/";

    public static final String WE_CHAT_IMAGE_FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/tencent/MicroMsg/WeiXin";
    /**
     * Computed during class initialization. Static fields initialize in text order, so this relies
     * on WE_CHAT_FILE_PATH_ROOTS being declared above; moved above it, the helper would read null.
     */
    private static final String WE_CHAT_IMAGE_CACHE_PATH = createWeChatImageCachePath();
    private static final String WE_CHAT_IMAGE_CACHE_FILE_NAME_HEAD_STRING = "snsb";
    public static void main(String[] args) {

    }
    public static void saveCacheToImage(String cacheFilePath, Context mContext) {
        try {
            File saveImageDir = new File(WE_CHAT_IMAGE_FILE_SAVE_PATH);
            if (!saveImageDir.exists()) {
                saveImageDir.mkdirs();
            }
            // Takes the text after the last slash. A path with no slash gives index -1 + 1 = 0, so
            // the whole string becomes the name.
            String fileName = cacheFilePath.substring(cacheFilePath.lastIndexOf("/") + 1);
            if (fileName.startsWith(WE_CHAT_IMAGE_CACHE_FILE_NAME_HEAD_STRING)) {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                File cacheFile = new File(cacheFilePath);
                FileInputStream inSteam = new FileInputStream(cacheFile);
                File targetFile = new File(WE_CHAT_IMAGE_FILE_SAVE_PATH, cacheFile.getName() + ".jpg");
                // A non-empty target counts as already saved: the input stream opened above is
                // closed and the file is only rescanned. A zero-length target is overwritten by
                // the copy below.
                if (targetFile.exists() && targetFile.length() != 0) {
                    Log.d("printp", ">>>>----更新图片---s------>" + targetFile.getPath());
                    MediaScannerConnection.scanFile(mContext, new String[]{targetFile.getPath()}, null, null);
                    inSteam.close();
                    return;
                }
                FileOutputStream outSteam = new FileOutputStream(targetFile);
                // Copies in 1024-byte blocks until read returns -1. Only readSize bytes are
                // written because the last block may be short: a 2500-byte file is written as
                // 1024, 1024, then 452. Both streams are closed even when a read or write fails.
                try {
                    while (true) {
                        int readSize = inSteam.read(buffer);
                        if (readSize == -1) {
                            break;
                        }
                        outSteam.write(buffer, 0, readSize);
                    }
                } finally {
                    inSteam.close();
                    outSteam.close();
                }
                Log.d("printp", ">>>>----更新图片--------->" + targetFile.getPath());
                MediaScannerConnection.scanFile(mContext, new String[]{targetFile.getPath()}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the entry with the longest absolute path and appends /sns: with entries .../cache/ab
     * and .../cache/abcd it returns .../cache/abcd/sns, and on equal lengths the first listed
     * wins. Returns null when the root is missing, unreadable or empty, or when an exception is
     * thrown.
     */
    private static String createWeChatImageCachePath() {
        try {
            File file = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    String maxNumString = null;
                    for (File filex : files) {
                        String absolutePath = filex.getAbsolutePath();
                        if (maxNumString == null || maxNumString.length() < absolutePath.length()) {
                            maxNumString = absolutePath;
                        }
                    }
                    if (maxNumString != null) {
                        return maxNumString + "/sns";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveCacheToImages(String cacheFilePath, Context mContext) {
        try {
            File saveImageDir = new File(WE_CHAT_IMAGE_FILE_SAVE_PATH);
            if (!saveImageDir.exists()) {
                saveImageDir.mkdirs();
            }
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            File cacheFile = new File(cacheFilePath);
            FileInputStream inSteam = new FileInputStream(cacheFile);
            File targetFile;
            // Uses contains, not endsWith: x.jpg.tmp keeps its name, while x.png becomes
            // x.png.jpg. An existing target is truncated and rewritten, unlike in
            // saveCacheToImage.
            if (cacheFile.getName().contains(".jpg")) {
                targetFile = new File(WE_CHAT_IMAGE_FILE_SAVE_PATH, cacheFile.getName());
            } else {
                targetFile = new File(WE_CHAT_IMAGE_FILE_SAVE_PATH, cacheFile.getName() + ".jpg");
            }
            FileOutputStream outSteam = new FileOutputStream(targetFile);
            try {
                while (true) {
                    int readSize = inSteam.read(buffer);
                    if (readSize == -1) {
                        break;
                    }
                    outSteam.write(buffer, 0, readSize);
                }
            } finally {
                inSteam.close();
                outSteam.close();
            }
            Log.d("printp", ">>>>----更新图片--------->" + targetFile.getPath());
            MediaScannerConnection.scanFile(mContext, new String[]{targetFile.getPath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * File.delete removes a directory only when it is empty, so a non-empty folder gives false;
     * anything that is not a directory gives false without a delete attempt.
     */
    public static boolean deleteemptyfolderFile(String filePath) {
        File file = new File(filePath);
        if (file.isDirectory() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Only regular files are deleted; directories and missing paths give false.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes depth first, removing children before their parent, because a directory must be
     * empty to be deleted. listFiles returns null for a missing or unreadable path, and then a
     * single delete is attempted. Every delete result is ignored, so the caller cannot tell
     * whether anything remained.
     */
    public static void deleteDir(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }
}
