/*
 * Robolectric tests of two utilities. PhotoBitmapUtils.amendRotatePhoto must keep an untagged
 * JPEG's path and must write a new, turned file when EXIF says ROTATE_90. OnMultiClickListener
 * must forward only the first of two quick taps. Each test builds its own input and checks the
 * result directly.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.valdebex.datarecovery.util.OnMultiClickListener;
import com.valdebex.datarecovery.util.PhotoBitmapUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that purchase and feedback rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /** A photo taken sideways is turned upright before upload; an upright one is kept. */
    @Test
    public void photoIsTurnedUpright() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "side.jpg");
        // ImageIO writes no orientation tag, so the first call must return the same path.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertEquals(photo.getPath(), PhotoBitmapUtils.amendRotatePhoto(photo.getPath(), RuntimeEnvironment.getApplication()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        // Once tagged ROTATE_90, the call must write a new file. A quarter turn swaps the sides,
        // so the 40×20 source decodes as 20 wide and 40 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String upright = PhotoBitmapUtils.amendRotatePhoto(photo.getPath(), RuntimeEnvironment.getApplication());
        assertNotEquals(photo.getPath(), upright);
        assertTrue(new File(upright).length() > 0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(upright, bounds);
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
    }

    /** A double tap on open membership starts one payment; a later tap starts another. */
    @Test
    public void quickSecondClickIsIgnored() {
        // An array lets the anonymous listener change the count from inside.
        int[] clicks = {0};
        OnMultiClickListener listener = new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clicks[0]++;
            }
        };
        // No time passes on Robolectric's clock between these taps, so the second is dropped.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        // One second on the clock clears the wait, so the third tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
