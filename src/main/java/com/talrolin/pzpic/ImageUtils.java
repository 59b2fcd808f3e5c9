/*
 * Reads image metadata through a ContentResolver without decoding pixels: the EXIF orientation tag
 * and the stored bitmap bounds. getOrientedSize combines the two so the returned size matches the
 * image as displayed after EXIF rotation. Each helper opens its own stream, so the URI is read
 * twice.
 */
package com.talrolin.pzpic;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import unnamed.DebugLog;

public class ImageUtils {

    /**
     * Returns 0 when the stream can't be opened or reading fails, and ORIENTATION_NORMAL when the
     * image has no orientation tag.
     */
    static int getExifOrientation(Context context, Uri imageUri) {
        int orientation = 0;
        ContentResolver cr = context.getContentResolver();
        try (InputStream inputStream = cr.openInputStream(imageUri)) {
            if (inputStream != null) {
                ExifInterface exif = new ExifInterface(inputStream);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            DebugLog.log();
        }
        return orientation;
    }

    static Size getImageSize(Context context, Uri imageUri) {
        Size size;
        try {
            ContentResolver cr = context.getContentResolver();
            InputStream inputStream = cr.openInputStream(imageUri);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating the bitmap;
                // if the data can't be decoded, both are set to -1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                size = new Size(options.outWidth, options.outHeight);
            } else {
                size = new Size(0, 0);
            }
        } catch (IOException e) {
            DebugLog.log();
            size = new Size(0, 0);
        }
        return size;
    }


    static Size getOrientedSize(Context context, Uri imageUri) {
        Size size = getImageSize(context, imageUri);
        int orientation = getExifOrientation(context, imageUri);
        // Orientations 6 and 8 are rotated by 90 degrees, so width and height swap.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // Example: a 4000x3000 stored image tagged ROTATE_90 is reported as 3000x4000.
            size = new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }
}
