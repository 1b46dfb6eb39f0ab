/* Replacement for Glide's Glide: loads an image URL over HTTP on a worker thread into an ImageView, with placeholder, memory cache, downsampling and transformation. */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "glide-loader");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    /** The request each view waits for, so a late answer for a recycled view is dropped. */
    private static final WeakHashMap<ImageView, String> TARGETS = new WeakHashMap<>();

    private Glide() {}

    public static Glide with(Context context) { return new Glide(); }

    public static Glide with(Activity activity) { return new Glide(); }

    public RequestBuilder load(String url) { return new RequestBuilder(url); }

    public static final class RequestBuilder {
        private final String url;
        private RequestOptions options = new RequestOptions();

        RequestBuilder(String url) { this.url = url; }

        public RequestBuilder apply(RequestOptions requestOptions) {
            options = requestOptions;
            return this;
        }

        public void into(final ImageView view) {
            final RequestOptions o = options;
            // Reads the view's size at once, so before layout it is 0x0, which turns off
            // downsampling and hands the transformation 0 and 0; Glide instead waits until the
            // view has been measured.
            final int w = view.getWidth(), h = view.getHeight();
            final String key = url + "|" + (o.transform == null ? "" : o.transform.getClass().getName()) + "|" + w + "x" + h;
            TARGETS.put(view, key);
            Bitmap hit = url == null ? null : CACHE.get(key);
            if (hit != null) {
                view.setImageBitmap(hit);
                return;
            }
            view.setImageDrawable((o.fields & RequestOptions.PLACEHOLDER) != 0 && o.placeholderId != 0 ? view.getContext().getDrawable(o.placeholderId) : null);
            if (url == null || url.isEmpty()) return;
            final Handler main = new Handler(Looper.getMainLooper());
            // Results live only in this 16 MiB memory cache, with no disk cache as Glide keeps,
            // and a failed fetch just leaves the placeholder showing.
            WORKERS.execute(() -> {
                final Bitmap bitmap = fetch(url, w, h, o);
                if (bitmap != null) main.post(() -> {
                    CACHE.put(key, bitmap);
                    if (key.equals(TARGETS.get(view))) view.setImageBitmap(bitmap);
                });
            });
        }
    }

    static Bitmap fetch(String url, int w, int h, RequestOptions o) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            byte[] data;
            try (InputStream in = c.getInputStream()) {
                data = in.readAllBytes();
            } finally {
                c.disconnect();
            }
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bo);
            bo.inSampleSize = (o.downsample != null ? o.downsample : DownsampleStrategy.e).sampleSize(bo.outWidth, bo.outHeight, w, h);
            bo.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bo);
            return bitmap != null && o.transform != null ? o.transform.transform(bitmap, w, h) : bitmap;
        } catch (Exception e) {
            Log.w("Glide", "Load failed for " + url + ": " + e);
            return null;
        }
    }
}
