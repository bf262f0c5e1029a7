package com.valdebex.datarecovery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoBitmapUtils {

    /**
     * Returns the path of an upright copy of the photo: the same path when its EXIF orientation
     * is already upright, else a rotated JPEG in the cache folder. On any error the original
     * path is returned.
     */
    public static String amendRotatePhoto(String path, Context context) {
        try {
            int degrees = new ExifInterface(path).getRotationDegrees();
            if (degrees == 0) {
                return path;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return path;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // 写成 JPEG，所以扩展名换成 .jpg
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            File out = new File(context.getCacheDir(), "upright-" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            return out.getPath();
        } catch (Exception e) {
            Log.e("PhotoBitmapUtils", "rotate failed: " + path, e);
            return path;
        }
    }
}
