package com.samsung.image.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of {@link com.samsung.image.ImageLoader#loadImage}; called on a download thread.
 */
public interface ImageLoadListener {

    void onLoadComplete(Bitmap bitmap, ImageView imageView, String url);

    void onLoadFailed(ImageView imageView, String url, ImageLoadError error);
}
