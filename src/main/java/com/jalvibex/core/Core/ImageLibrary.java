/*
 * Rewrites an image file on disk so that its pixels are upright. It reads the EXIF orientation,
 * rotates the decoded bitmap by that angle and writes it back over the same file as a JPEG at
 * quality 80.
 */
package com.jalvibex.core.Core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image file helpers.
 */
public class ImageLibrary {
    private static final int JPEG_QUALITY = 80;

    /**
     * Turns a camera JPEG upright according to its EXIF orientation and re-saves it as JPEG in
     * place. The new file carries no EXIF data, so viewers show it as stored.
     */
    public static void checkRotationAndFixAlsoCompress(File _file) throws IOException {
        String path = _file.getAbsolutePath();
        // Files without the tag count as normal. Mirrored and transposed orientations also stay at
        // 0 degrees, so those images are only re-compressed.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            degrees = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            degrees = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            degrees = 270;

        // Decoded without options, so the whole image sits in memory at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IOException("Image could not be decoded (" + path + ")");
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The filter flag smooths the rotated pixels. Width and height swap for 90 and 270
            // degrees.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is freed as soon as the rotated copy exists, so only one full bitmap is
            // kept.
            bitmap.recycle();
            bitmap = rotated;
        }

        // Compressed in memory first, so a failure leaves the original file untouched.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
        // Freed before writing, because the JPEG bytes are already in bos.
        bitmap.recycle();
        if (!isCompressed)
            throw new IOException("Image could not be compressed (" + path + ")");
        // Opening the stream truncates the original, and the compressed bytes replace it. The
        // finally block closes the stream even if writing throws.
        OutputStream os = new FileOutputStream(_file);
        try {
            bos.writeTo(os);
        } finally {
            os.close();
        }
    }
}
