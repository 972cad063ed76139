/*
 * Runs each image download as a task on a pool of five threads, and further requests wait in the
 * pool's queue. A task opens a GET connection and reports through ImageLoader.LoadCallback. On
 * HTTP 200 it hands the response stream to onSuccess; on any other code or any exception it calls
 * onFailure. The connection is closed once the callback returns, so the callback must read the
 * stream before returning.
 */
package com.samsung.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {

    /** 图片下载线程池 */
    private ExecutorService executor;

    /**
     * 构造方法，初始化线程池
     */
    public ImageDownloader() {
        // 固定5个下载线程
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * 联网获取图片
     */
    public void download(String url, ImageLoader.LoadCallback callback) {
        // 依赖线程池的排队机制来做
        executor.execute(new DownloadTask(url, callback));
    }

    class DownloadTask implements Runnable {

        private String url;
        private ImageLoader.LoadCallback callback;

        public DownloadTask(String url, ImageLoader.LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                // 使用HttpURLConnection下载图片
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 下载成功，将输入流交给回调
                    InputStream is = conn.getInputStream();
                    // onSuccess runs on the pool thread; an exception it throws also reaches the
                    // catch below, so onFailure can follow it.
                    callback.onSuccess(is);
                } else {
                    // 下载失败，执行一个回调
                    callback.onFailure();
                }
            } catch (Exception e) {
                callback.onFailure();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Empty marker type; callers pass anonymous instances to showPlaceholder.
     */
    public interface Placeholder {

    }

    public interface DisplayCallback {
        void showBitmap(Bitmap bitmap, ImageView imageView, String url);
        void showPlaceholder(ImageView imageView, String url, Placeholder placeholder);
    }

}
