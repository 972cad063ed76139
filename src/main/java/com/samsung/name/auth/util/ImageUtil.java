package com.samsung.name.auth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Card photo helpers for NameAuthActivity and CameraActivity.
 */
public class ImageUtil {

    /**
     * A new file for one photo in the app's cache directory (the external one when there is one,
     * so the system camera can write it).
     */
    public static File getImagePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "name_auth_" + System.currentTimeMillis() + ".jpg");
    }

    public static Bitmap resizerBitmap(Context context, String path, int maxPixels) {
        return resizerBitmap(context, Uri.fromFile(new File(path)), maxPixels);
    }

    /**
     * Decodes the picture, halving its sides until it holds at most maxPixels pixels. Null when
     * it cannot be read.
     */
    public static Bitmap resizerBitmap(Context context, Uri uri, int maxPixels) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap as JPEG, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
