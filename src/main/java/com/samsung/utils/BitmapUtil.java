package com.samsung.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Scaling, sampled decoding and corner rounding of bitmaps.
 */
public class BitmapUtil {

    /**
     * Scales src to width by height; a height of 0 keeps the aspect ratio.
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (height <= 0) {
            height = src.getHeight() * width / src.getWidth();
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Decodes the file at path, halving its size as long as it stays at least width wide.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a copy of src with its corners rounded by radius pixels, or null for null.
     */
    public static Bitmap adjustBitmap(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }
}
