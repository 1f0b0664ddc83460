// Stand-in for the smart image view library: the cache of downloaded images, in memory and on disk.
package com.lantelio.zup.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Images by URL. The memory part is shared by every instance (the app makes a new instance at
 * each lookup); the disk part is a folder in the app's cache dir holding each image's downloaded
 * bytes, so an image is found again after the memory part lost it.
 */
public class WebImageCache {
    private static final String DISK_CACHE_DIR = "web_image_cache";

    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount());
                }
            };

    private final File diskCacheDir;

    public WebImageCache(Context context) {
        diskCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
        diskCacheDir.mkdirs();
    }

    /** The cached image of the URL, or null when it was never downloaded (or the URL is null). */
    public Bitmap get(String url) {
        if (url == null || url.isEmpty())
            return null;

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            return bitmap;

        File file = fileFor(url);
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null)
                memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    /** Keeps a downloaded image: the decoded bitmap in memory, its bytes on disk. */
    void put(String url, byte[] data, Bitmap bitmap) {
        if (url == null || bitmap == null)
            return;
        memoryCache.put(url, bitmap);

        File file = fileFor(url);
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }
    }

    private File fileFor(String url) {
        return new File(diskCacheDir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
