/*
 * Wraps an LruCache of Bitmaps keyed by URL, which evicts the least recently used entries once
 * their total pixel bytes exceed an eighth of the heap limit.
 */
package com.samsung.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {

    /** 按占用字节数限制大小的内存缓存 */
    private LruCache<String, Bitmap> cache;

    /**
     * 内存缓存构造方法
     */
    public MemoryCache() {
        // 使用运行时最大内存的八分之一作为缓存上限
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is counted in bytes to match the byte limit; for example, a bitmap of 100
                // rows at 400 bytes per row counts as 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
