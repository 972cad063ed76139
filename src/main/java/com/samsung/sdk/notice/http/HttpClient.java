/*
 * Sends a JSON body by POST over HttpURLConnection and reads the whole reply into a byte array.
 * post opens the connection, writes the body and then checks the status. A 200 reply is read in
 * full, while any other status becomes an HttpStatusException carrying the code and message. The
 * class keeps no state between calls, so each call opens its own connection.
 */
package com.samsung.sdk.notice.http;

import com.samsung.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * http客户端，用于请求后台数据
 */

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Posts datas as a JSON body and returns the whole response body. The body is gunzipped when
     * the server marks it gzip. Throws {@link HttpStatusException} for any status other than 200. Exceptions from
     * connecting, writing or reading propagate to the caller.
     */
    public static byte[] post(String url, byte[] datas, boolean isHttps) throws Exception {
        HttpURLConnection httpURLConnection = null;
        byte[] result = null;
        if (Logger.isDebug()) {
            // When the logger is in debug mode, a _debug query marker is appended before the URL
            // is parsed.
            url += "?_debug";
        }
        Logger.debug(TAG, " 聚合请求链接: " + url);
        URL realUrl = new URL(url);
        httpURLConnection = (HttpURLConnection) realUrl.openConnection();

        httpURLConnection.setRequestMethod("POST");
        // 禁用缓存
        httpURLConnection.setUseCaches(false);
        // Connecting may take up to 15 000 ms and each read up to 30 000 ms; a timeout exception
        // reaches the caller.
        httpURLConnection.setConnectTimeout(15 * 1000);
        httpURLConnection.setReadTimeout(30 * 1000);
        httpURLConnection.setDoInput(true);
        // Output must be enabled before getOutputStream is called, or the body cannot be written.
        httpURLConnection.setDoOutput(true);

        httpURLConnection.addRequestProperty("Content-type", "application/json");
        httpURLConnection.addRequestProperty("charset", "UTF-8");
        httpURLConnection.addRequestProperty("Accept-Encoding", "gzip, deflate");

        if (isHttps) {
            // This header is added only when isHttps is true; the URL's own scheme is not changed.
            httpURLConnection.addRequestProperty("X-IAPPPAY-Shttp", "Y");
        }
        // 写入数据
        OutputStream out = httpURLConnection.getOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(out);
        // A null datas throws here, after the connection has been opened.
        bos.write(datas);
        bos.flush();
        bos.close();
        out.close();
        // The first getResponseCode sends the request and waits for the status line; the later
        // calls here reuse that cached status.
        Logger.debug(TAG, "httpURLConnection.getResponseCode():" + httpURLConnection.getResponseCode());
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = httpURLConnection.getInputStream();

            // Decompression happens only for an exact gzip value; any other encoding is returned
            // as received.
            if ("gzip".equals(httpURLConnection
                    .getHeaderField("Content-Encoding"))) {
                in = new GZIPInputStream(new BufferedInputStream(in));
            }
            // 解析返回数据
            ByteArrayOutputStream outByte = new ByteArrayOutputStream();
            int len = -1;
            byte[] data = new byte[1024];
            // Copies in 1024-byte chunks until the end of the stream; for example, a 2500-byte
            // body arrives in reads of at most 1024, 1024 and 452 bytes.
            while ((len = in.read(data)) != -1) {
                outByte.write(data, 0, len);
            }
            result = outByte.toByteArray();
            outByte.close();
            in.close();
        } else {
            throw new HttpStatusException(httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
        }

        // Reached only on the 200 path, since the other branch throws.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        return result;
    }

    /**
     * The server answered with a status other than 200; the message holds the status line.
     */
    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
