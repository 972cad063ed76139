/*
 * Prefetches images to disk and later shows them sized to a given width, using its own
 * MemoryCache, DiskCache and ImageDownloader built once in the singleton. download stores the raw
 * response bytes only when neither cache holds the URL, and isCached checks the same two places.
 * show reads only from those caches and never from the network. The disk directory is the one
 * ImageLoader's DiskCache uses too, so files stored by either class are found by the other.
 */
package com.samsung.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.utils.BitmapUtil;
import com.samsung.utils.Logger;

import java.io.InputStream;

/**
 * 图片的缓存加载入口类
 *
 * 对外提供下载接口 {@link #download(String)}
 * 判断文件是否已缓存接口 {@link #isCached(String)}
 * 显示图片接口 {@link #show(ImageView, String, int)}
 *
 */
public class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();

    private static ImageManager instance;

    private MemoryCache memoryCache;

    private DiskCache diskCache;

    private ImageDownloader downloader;

    /**
     * 单例模式，获取实例
     */
    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * 私有化构造方法
     */
    private ImageManager() {
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(memoryCache);
        downloader = new ImageDownloader();
    }

    /**
     * 联网下载指定链接的图片
     * @param url 图片下载链接
     */
    public void download(final String url) {
        // An empty or null URL is rejected before any cache key is computed.
        if (TextUtils.isEmpty(url)) {
            Logger.info(TAG, "下载图片出错，url = null");
            return;
        } else {
            Logger.info(TAG, "开始下载图片");
        }

        // 去内存中查找，若存在，直接返回
        Bitmap memoryBitmap = memoryCache.get(url);
        if (memoryBitmap != null) {
            Logger.info(TAG, "内存中已存在要下载的图片");
            return;
        }

        // 去disk中获取，如果存在，直接返回，不下载
        String filePath = diskCache.getFilePath(url);
        if (!TextUtils.isEmpty(filePath)) {
            Logger.info(TAG, "本地缓存中已存在要下载的图片");
            return;
        }

        // 联网下载
        downloader.download(url, new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(InputStream is) {
                // The stream is copied to disk inside onSuccess because the downloader closes the
                // connection once this method returns.
                diskCache.saveStream(url, is);
                Logger.debug(TAG, "-- NetWorkSuccess--");
            }

            @Override
            public void onFailure() {
                Logger.info(TAG, "图片下载失败，url = " + url);
            }
        });
    }

    /**
     * 判断指定url的图片是否已缓存
     */
    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.info(TAG, "判断是否存在图片时出错，url = null");
            return false;
        }
        // 判断内存缓存中是否存在
        Bitmap memoryBitmap = memoryCache.get(url);
        if (memoryBitmap != null) {
            return true;
        }
        // 判断本地缓存是否存在
        String filePath = diskCache.getFilePath(url);
        if (!TextUtils.isEmpty(filePath)) {
            return true;
        }
        return false;
    }

    /**
     * 显示指定链接的图片
     * @param imageView imageView
     * @param url 图片链接
     * @param width 图片的显示宽度
     */
    public void show(final ImageView imageView, final String url, final int width) {
        if (TextUtils.isEmpty(url)) {
            Logger.info(TAG, "显示图片时出错，url = null");
            return;
        } else if (imageView == null) {
            Logger.info(TAG, "显示图片时出错，imageView = null");
            return;
        }

        Logger.info(TAG, "开始展示图片,width = " + width);
        // The view gets a LinearLayout width of the requested value, and its height follows the
        // image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);

        // 去内存中获取bitmap
        Bitmap memoryBitmap = memoryCache.get(url);
        if (memoryBitmap != null) {
            // A memory hit is shown as stored, without the sampling and adjustment that a disk hit
            // gets.
            imageView.setImageBitmap(memoryBitmap);
        } else {
            // 去disk中获取bitmap
            String filePath = diskCache.getFilePath(url);
            if (!TextUtils.isEmpty(filePath)) {
                // The file is decoded for the requested width and then passed through adjustBitmap
                // with 6. Neither result is put in the memory cache, so each show of a disk image
                // decodes the file again.
                Bitmap rebuildBitmap = BitmapUtil.decodeSampledBitmap(filePath, width);
                rebuildBitmap = BitmapUtil.adjustBitmap(rebuildBitmap, 6);
                // If decoding gives null, the view keeps its current image, just as it does when
                // neither cache holds the URL.
                if (rebuildBitmap != null) {
                    imageView.setImageBitmap(rebuildBitmap);
                }
            }
        }

    }

    /**
     * 清除磁盘中的缓存图片
     */
    public void clearDiskCache() {
        if (diskCache != null) {
            // Deletes the files in the shared directory, which also empties ImageLoader's disk
            // cache.
            diskCache.clear();
        }
    }

    public static void reset () {
        instance = null;
    }
}
