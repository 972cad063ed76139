/*
 * Gets a Bitmap for a URL and hands it to a DisplayCallback. It tries its MemoryCache first, then
 * a DiskCache that refills that same memory cache, and last the network through ImageDownloader.
 * The three parts are built together once in the singleton. loadFromNetwork and loadImage skip
 * both caches and store nothing. Network results arrive on a download thread, so those callbacks
 * run off the caller's thread.
 */
package com.samsung.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.samsung.image.listener.ImageLoadError;
import com.samsung.image.listener.ImageLoadListener;
import com.samsung.utils.Logger;

import java.io.InputStream;

/**
 * 图片的缓存加载入口类
 *
 * 核心功能就是根据url去获取bitmap
 * 并将bitmap交给回调显示到对应的imageView
 *
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static ImageLoader instance;

    private MemoryCache memoryCache;

    private DiskCache diskCache;

    private ImageDownloader downloader;

    /**
     * 单例模式，获取实例
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 私有化构造方法
     */
    private ImageLoader() {
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(memoryCache);
        downloader = new ImageDownloader();
    }

    /**
     * 显示图片的核心方法
     */
    public void display(final ImageView imageView, final String url, final ImageDownloader.DisplayCallback callback) {
        // 1.去内存中获取
        // 2.去disk中获取
        // 3.联网获取图片

        // 去内存中拿bitmap
        Bitmap memoryBitmap = memoryCache.get(url);
        // 拿到了缓存图片
        if (memoryBitmap != null) {
            // Memory and disk hits call the callback synchronously on the caller's thread.
            callback .showBitmap(memoryBitmap, imageView, url);
            return;
        }

        // 去disk中获取
        Bitmap diskBitmap = diskCache.loadBitmap(url);
        if (diskBitmap != null) {
            callback.showBitmap(diskBitmap, imageView, url);
            return;
        }

        // 联网获取
        downloader.download(url, new LoadCallback() {
            @Override
            public void onSuccess(InputStream is) {
                // The stream must be decoded here, before onSuccess returns, because the
                // downloader closes the connection afterwards.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // The bitmap is shown before caching, so the image appears without waiting for the
                // PNG write to disk.
                callback.showBitmap(bitmap, imageView, url);
                memoryCache.put(url, bitmap);
                diskCache.saveBitmap(url, bitmap);
                Logger.debug(TAG, "--icon NetWorkSuccess--");
            }

            @Override
            public void onFailure() {
                Logger.debug(TAG, "--icon NetWorkFail--");
                // Failure covers both a non-200 response and any exception during the download.
                callback.showPlaceholder(imageView, url, new ImageDownloader.Placeholder() { });
            }
        });

    }

    public interface LoadCallback {
        void onSuccess(InputStream is);
        void onFailure();
    }

    /**
     * 仅从网络下载图片
     */
    public void loadFromNetwork(final ImageView imageView, final String url, final ImageDownloader.DisplayCallback callback) {
        downloader.download(url, new LoadCallback() {
            @Override
            public void onSuccess(InputStream is) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                callback .showBitmap(bitmap, imageView, url);
                Logger.debug(TAG, "--icon NetWorkSuccess--");
            }

            @Override
            public void onFailure() {
                Logger.debug(TAG, "--icon NetWorkFail--");
                callback .showPlaceholder(imageView, url, new ImageDownloader.Placeholder() { });
            }
        });
    }

    /**
     * Downloads the image every time, skipping both caches, and hands the result to listener.
     */
    public void loadImage(final ImageView imageView, final String url, final ImageLoadListener listener) {
        downloader.download(url, new LoadCallback() {
            @Override
            public void onSuccess(InputStream is) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // Unlike display and loadFromNetwork, this method reports a response that does not
                // decode to a bitmap as a failure, with the same DOWNLOAD_FAILED code as a network
                // error.
                if (bitmap != null) {
                    listener.onLoadComplete(bitmap, imageView, url);
                } else {
                    listener.onLoadFailed(imageView, url, ImageLoadError.DOWNLOAD_FAILED);
                }
            }

            @Override
            public void onFailure() {
                listener.onLoadFailed(imageView, url, ImageLoadError.DOWNLOAD_FAILED);
            }
        });
    }

    public static void reset () {
        // The next getInstance builds a fresh loader with its own empty memory cache and a new
        // download pool; files already on disk remain.
        instance = null;
    }

}
