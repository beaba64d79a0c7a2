package co.in.telvotia.app.olx.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import co.in.telvotia.app.olx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list images off the UI thread. Downloads are kept as files in the app's cache folder and
 * the latest bitmaps in memory. Everything is static, so the adapters can create a new instance
 * on every bind and still share the cache and the threads.
 */
public class ImageLoaders {

    private static final int STUB_ID = R.drawable.vehicle_image;
    private static final int MEMORY_CACHE_SIZE = 30;

    // Least recently used first, so the oldest bitmap is dropped once the cache is full.
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > MEMORY_CACHE_SIZE;
                }
            });

    // The URL each view was last asked to show. A recycled row gets a new URL, so a late download
    // for its old URL is not shown.
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    protected File cacheDir;

    public ImageLoaders(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * Shows url in imageView: at once from memory, otherwise the placeholder until the download
     * ends. Anything that is not an http(s) link, such as "NA", keeps the placeholder.
     */
    public void DisplayImage(String url, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = url != null ? memoryCache.get(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(STUB_ID);
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        executorService.submit(new PhotoLoader(url, imageView));
    }

    private static boolean isWanted(String url, ImageView imageView) {
        return url.equals(imageViews.get(imageView));
    }

    /**
     * The bitmap for url from the cache file, downloading it first when there is none. Null when
     * the download or the decoding fails.
     */
    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            // Written under a temporary name and renamed when complete, so another thread loading
            // the same url never decodes a half-written file.
            File temp = null;
            try {
                temp = File.createTempFile("img", null, cacheDir);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                InputStream is = connection.getInputStream();
                OutputStream os = new FileOutputStream(temp);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                connection.disconnect();
                temp.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
                if (temp != null) {
                    temp.delete();
                }
                return null;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // Not an image, so the next bind tries the download again.
            file.delete();
        }
        return bitmap;
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // The row may have been rebound while this waited for a thread.
            if (!isWanted(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isWanted(url, imageView)) {
                        return;
                    }
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(STUB_ID);
                    }
                }
            });
        }
    }
}
