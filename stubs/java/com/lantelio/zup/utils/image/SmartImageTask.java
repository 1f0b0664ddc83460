// Stand-in for the smart image view library: the background load of one image URL.
package com.lantelio.zup.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads one URL: from WebImageCache when present, else downloads it (plain HttpURLConnection on
 * a background thread), decodes it and caches it. The result (null when the URL is null, the
 * download fails or the data is no image) goes to OnCompleteListener.onComplete(Bitmap) on the
 * main thread, unless the task was cancelled.
 */
public class SmartImageTask implements Runnable {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SmartImageTask");
            // Threads here are daemons, while the library's four-thread pool in SmartImageView
            // uses the default factory's non-daemon threads.
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Told when a load ends. The task calls onComplete(Bitmap) only. */
    public interface OnCompleteListener {
        void onComplete();

        void onComplete(Bitmap bitmap);
    }

    private final Context context;
    private final String url;
    private final Handler handler;
    private OnCompleteListener onCompleteListener;
    private volatile boolean cancelled;

    public SmartImageTask(Context context, String url) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.url = url;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public void start() {
        threadPool.execute(this);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final Bitmap bitmap = load();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && onCompleteListener != null)
                    onCompleteListener.onComplete(bitmap);
            }
        });
    }

    private Bitmap load() {
        if (url == null || url.isEmpty())
            return null;

        WebImageCache cache = new WebImageCache(context);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null || cancelled)
            return bitmap;

        byte[] data = download(url);
        if (data == null)
            return null;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The disk cache keeps the bytes as downloaded, whereas the library's WebImageCache writes
        // the decoded bitmap re-encoded as PNG.
        if (bitmap != null)
            cache.put(url, data, bitmap);
        return bitmap;
    }

    private static byte[] download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                return null;

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
