/*
 * Stores image files in a fixed directory on external storage and names each file by the MD5 hex
 * of its URL, so one URL always maps to one file. saveBitmap writes bitmaps as PNG. saveStream
 * writes raw downloaded bytes to a .tmp file and renames it only after the whole stream is copied,
 * so getFilePath and loadBitmap find only finished files. loadBitmap also fills the MemoryCache
 * passed in by the owner. Each method catches its own exceptions, so callers see null, an empty
 * path or no effect.
 */
package com.samsung.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {

    /**
     * 日志TAG
     */
    private static final String TAG = DiskCache.class.getSimpleName();

    /** 内存缓存类 */
    private MemoryCache memoryCache;

    /** 磁盘缓存目录 */
    private String cacheDir;

    /**
     * 磁盘缓存构造方法
     */
    public DiskCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        // Every DiskCache points at this same directory, so separate owners see each other's
        // files.
        cacheDir = Environment.getExternalStorageDirectory() + "/.iapppay/iapppay_icon";
    }

    /**
     * 从磁盘加载bitmap
     * 并顺便将bitmap存入内存缓存
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // 通过md5将url映射成key
            String key = Md5Util.md5(url);

            // 从磁盘加载图片
            File file = new File(cacheDir, key);
            // Only an existing file is decoded; when the file is missing the method returns null
            // and the caller falls back to the network.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // 写入内存缓存
                memoryCache.put(url, bitmap);
            }
        } catch (Exception e){
            // 忽略异常，不输出日志
        }
        return bitmap;
    }

    /**
     * 将bitmap保存至磁盘
     */
    public void saveBitmap(String url, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            // 通过md5将url映射成key
            String key = Md5Util.md5(url);

            // 保存图片到disk
            File file = new File(cacheDir, key);
            // 确保文件对应的目录都存在
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            // The quality value is ignored for lossless PNG, so the full image is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // 关闭文件流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据url获取缓存文件路径，不存在时返回空串
     */
    public String getFilePath(String url) {
        String filePath = "";
        try {
            // 通过md5将url映射成key
            String key = Md5Util.md5(url);
            File file = new File(cacheDir, key);
            if (file.exists()) {
                filePath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.info(TAG, "获取图片路径时异常：" + e.getMessage());
        }
        return filePath;
    }

    /**
     * 将指定url的链接二进制数据保存至磁盘
     */
    public void saveStream(String url, InputStream is) {
        if (is == null) {
            return;
        }

        OutputStream os = null;
        try {
            // 通过md5将url映射成key
            String key = Md5Util.md5(url);

            // 下载图片
            File file = new File(cacheDir, key + ".tmp");
            File parentFile =  file.getParentFile();
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            os = new FileOutputStream(file);
            int len = -1;
            byte[] data = new byte[2048];
            // Copies in 2048-byte chunks until read returns -1 at end of stream; len tells how
            // much of the buffer is valid in the last, shorter chunk.
            while ((len = is.read(data)) != -1) {
                os.write(data,0, len);
            }

            // 下载完成之后再用md5后的key对文件进行重命名
            file.renameTo(new File(cacheDir, key));
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // 关闭文件流
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除所有缓存图片
     */
    public void clear() {
        if (!TextUtils.isEmpty(cacheDir)) {
            try {
                File file = new File(cacheDir);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // Deletes only the files directly inside the cache directory, including
                    // leftover .tmp files, and keeps the directory itself.
                    for (File eachFile : files) {
                        eachFile.delete();
                    }
                }
            } catch (Exception e) {
                Logger.info(TAG, "删除缓存图片出错，" + e.getMessage());
            }
        }
    }
}
