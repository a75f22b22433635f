/*
 * Static helpers that decode image streams into bitmaps wrapped in soft or weak references.
 * decodeSoftReference reads a whole image in RGB_565 with optional sub-sampling, and loadAdBitmap
 * uses it on an ad's file from storage. decodeScaledWeakReference can sub-sample during decoding
 * and then rescales the result to an exact target width, recycling intermediate bitmaps it does
 * not return.
 */
package com.velrotor.reader.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public final class BitmapHelper {

    private static final String tag = BitmapHelper.class.getSimpleName();

    // private constructor to avoid instantiations and subclassings
    private BitmapHelper() {
    }

    public static SoftReference<Bitmap> decodeSoftReference(InputStream inputStream) {
        // The defaults decode at full resolution and use the decoder's own temporary buffer.
        return decodeSoftReference(inputStream, null, 1);
    }

    public static SoftReference<Bitmap> decodeSoftReference(InputStream inputStream, byte[] tempStorage, int sampleSize) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        if (tempStorage != null) {
            option.inTempStorage = tempStorage;
        }
        option.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
        // ARGB_8888.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inScaled = false;

        try {
            Bitmap loadingTemp = BitmapFactory.decodeStream(inputStream, null, option);
            return new SoftReference<>(loadingTemp);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    L.error(tag, "Exception caught while closing input stream");
                }
            }
        }
    }

    public static WeakReference<Bitmap> decodeWeakReference(InputStream inputStream, Context context, int imageWidth) {
        // An original width of zero skips sub-sampling, so the full image is decoded and then
        // scaled to imageWidth.
        return decodeScaledWeakReference(inputStream, context, imageWidth, Bitmap.Config.RGB_565, false, 0);
    }

    public static WeakReference<Bitmap> decodeScaledWeakReference(InputStream inputStream, Context context, int imageWidth, Bitmap.Config config, boolean mutable, int originalWidth) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inScaled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            option.inMutable = mutable;
        }
        int maxSampleSize = Application.getAppResources().getInteger(R.integer.thumbnail_max_sample_size);
        if (originalWidth != 0 && maxSampleSize > 1) {
            option.inScaled = true;
            // The sample size is the integer ratio of the widths. An original of 2000 and a target
            // of 300 give 6, which a maximum of 4 would cap, leaving a decode about 500 pixels
            // wide.
            option.inSampleSize = originalWidth / imageWidth;
            if (option.inSampleSize > maxSampleSize) {
                option.inSampleSize = maxSampleSize;
            }
        }
        option.inPreferredConfig = config;

        Bitmap loadingTemp = null;
        try {
            loadingTemp = BitmapFactory.decodeStream(inputStream, null, option);
        } catch (OutOfMemoryError error) {
            // no-op exception is handled below
        }
        if (loadingTemp == null) {
            return new WeakReference<>(null);
        }

        // A bitmap already at the target width is returned as is and is not recycled.
        if (loadingTemp.getWidth() == imageWidth) {
            return new WeakReference<>(loadingTemp);
        }

        // Continuing the example, 300 / 500 gives a scale of 0.6, applied to both axes with
        // filtering.
        float scale = imageWidth / (float) loadingTemp.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        try {
            Bitmap scaledBitmap = Bitmap.createBitmap(loadingTemp, 0, 0, loadingTemp.getWidth(), loadingTemp.getHeight(), matrix, true);
            if (mutable) {
                try {
                    // The mutable path copies the scaled bitmap and then recycles the scaled one,
                    // so only the copy survives.
                    return new WeakReference<>(scaledBitmap.copy(config, true));
                } finally {
                    scaledBitmap.recycle();
                }
            }
            return new WeakReference<>(scaledBitmap);
        } catch (OutOfMemoryError error){
            L.error(tag , error.getMessage() , error );
            return new WeakReference<>(null);
        } finally {
            // The decoded bitmap is recycled whether scaling succeeds or runs out of memory.
            loadingTemp.recycle();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    L.error(tag, "Exception caught while closing input stream");
                }
            }
        }
    }

    public static Bitmap loadAdBitmap(AdSource adSource) {
        Storage storage = Storage.getInstance();
        String dir = adSource.getDirectory();
        // get() may return null when decoding fails or when the soft reference has been cleared.
        return decodeSoftReference(storage.openInputStream(adSource.getFileName(), dir,  Application.getAppResources().getBoolean(R.bool.debug))).get();
    }

}
