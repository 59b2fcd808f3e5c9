/*
 * Checks that ImageUtils.getOrientedSize reports a picture's size after its EXIF orientation is
 * applied, and 0x0 for a file that cannot be read. The pictures are blank JPEGs written with
 * ImageIO and then tagged through ExifInterface.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 40x30 JPEG with the given EXIF orientation. */
    static Uri jpeg(File file, int orientation) throws Exception {
        // The pixels are written first so that ExifInterface has a JPEG to add the orientation tag
        // to.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void orientedSizeSwapsForOrientation6Only() throws Exception {
        // Orientation 6 is a quarter turn, so 40x30 is reported as 30x40; orientation 1 keeps
        // 40x30.
        Size rotated = ImageUtils.getOrientedSize(context, jpeg(File.createTempFile("six", ".jpg"), 6));
        assertEquals(new Size(30, 40), rotated);
        Size upright = ImageUtils.getOrientedSize(context, jpeg(File.createTempFile("one", ".jpg"), 1));
        assertEquals(new Size(40, 30), upright);
    }

    @Test
    public void unreadablePictureIsZeroByZero() {
        // A path that does not exist gives 0x0 rather than an exception.
        assertEquals(new Size(0, 0), ImageUtils.getOrientedSize(context, Uri.fromFile(new File("/no/such.jpg"))));
    }
}
