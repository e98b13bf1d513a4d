/*
 * Loads a downsampled bitmap from a file path in two passes: bounds first, then pixels.
 */
package com.garmerex.offline.mp3.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /** The image file scaled down by a power of two near width x height; null when there is none. */
    public static Bitmap decodeBitmap(final String path, final int width, final int height) {
        if (path == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the target in both
        // directions. Example: 1000x800 with a 200x200 target goes to 2 (500x400), then 4
        // (250x200), and stops there since 1000/8 is 125, below 200.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
