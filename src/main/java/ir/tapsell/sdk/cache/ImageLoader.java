/*
 * Loads a bitmap into an ImageView from a memory cache, a disk file cache or the network, reshapes
 * it according to AdData options, and shows it on the UI thread with optional animation,
 * placeholder and error handling. display() records the view's current key in viewKeys and serves
 * a memory-cache hit at once. On a miss it shows the placeholder and submits a LoadTask to one of
 * two thread pools. LoadTask calls loadBitmap, which downloads and runs decodeAndTransform, then
 * stores the result in memoryCache and posts a DisplayTask to mainHandler. Both tasks recheck
 * viewKeys so that a view since given another key does not get the older bitmap.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.utils.BlurUtils;

/**
 * Load and display image from server into relevant Imageview
 * Queries cache first
 */
public final class ImageLoader {
    //Executor for requests whose file is not cached on disk yet
    private ExecutorService downloadExecutor;
    //Executor for requests whose file is already cached on disk
    private ExecutorService diskExecutor;
    //Handler on UI thread
    Handler mainHandler = new Handler(Looper.getMainLooper());
    //In memory cache for bitmaps
    BitmapCache memoryCache;
    //Config for this image loader
    private DiskCache.CacheConfig config;
    //Context for this image loader
    private Context context;
    //Map containing relative imageviews and keys
    //If the imageview is destroyed, this values will be removed automatically
    private Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Basic imageloader with default settings
     * @param context a valid context
     */
    public ImageLoader(Context context) {
        // Delegates to the private constructor with the cache-directory config built by
        // createDefaultConfig, so callers only need a Context.
        this(context, createDefaultConfig(context));
    }

    /**
     * Construct image loader and initialize needed parameters
     *
     * @param context context to load cache from appropriate directory
     * @param config  config is used to set max size of disk cache and cache directory
     */
    private ImageLoader(Context context, DiskCache.CacheConfig config) {
        // Each instance creates its own pools and memory cache, so two ImageLoader instances share
        // neither memory-cached bitmaps nor threads.
        this.context = context;
        this.config = config;
        // Separate pools mean a request whose file is already on disk waits only behind other disk
        // reads, not behind up to six slow downloads.
        downloadExecutor = Executors.newFixedThreadPool(6);
        diskExecutor = Executors.newFixedThreadPool(3);
        memoryCache = new BitmapCache();
    }

    // Default config: the app's cache directory with at most 10 files
    private static DiskCache.CacheConfig createDefaultConfig(Context context) {
        // The cacheDir and maxFileCount set here are passed to FileDownloader.download on every
        // load and to FileDownloader.isCached in display.
        DiskCache.CacheConfig config = new DiskCache.CacheConfig();
        config.cacheDir = context.getCacheDir();
        config.maxFileCount = 10;
        return config;
    }

    /**
     * Pairs the raw key given to display, without any options suffix, with the view holder. That
     * raw form is what viewKeys stores, so staleness checks compare like with like.
     */
    private final class LoadRequest {
        public ViewHolder target;
        public String key;

        public LoadRequest(String key, ViewHolder target) {
            this.key = key;
            this.target = target;
        }
    }

    /**
     * Thrown by display when it is given a null ImageView, before any state is touched.
     */
    private final class InvalidImageViewException extends RuntimeException {
        public InvalidImageViewException() {
            super("ImageLoader Must Be Called With a Valid ImageView.");
        }
    }

    /**
     * Thrown by display when options is null, because every later step reads fields of AdData.
     */
    private final class InvalidOptionsException extends RuntimeException {
		public InvalidOptionsException() {
			super("ImageLoader Must Be Called With a not-null Options item.");
		}
	}

    /**
     * Posted to the UI thread by LoadTask; applies a loaded bitmap, or the error behaviour chosen
     * by errorType when the bitmap is null.
     */
    final class DisplayTask implements Runnable {
        Bitmap bitmap;
        LoadRequest request;
        /**
         * True only when the file was already on disk at display time; it limits animation to the
         * case where ad.animate is set.
         */
        boolean fromDisk = false;

        public DisplayTask(Bitmap bitmap, LoadRequest request, boolean fromDisk) {
            this.bitmap = bitmap;
            this.request = request;
            this.fromDisk = fromDisk;
        }

        /**
         * Runs on the main looper, so all view changes here happen on the UI thread; the staleness
         * check is repeated because the view may have been rebound after the post.
         */
        @Override
        public final void run() {
            //Check again if the target still waits for this request
            if (isRequestStale(request))
                return;
            if (bitmap != null) {
                // A freshly downloaded bitmap always goes through the animation path, whose NONE
                // style still just sets it. A bitmap read from an already cached file animates
                // only when ad.animate is true.
                if (!fromDisk || request.target.ad.animate) {
                    animateBitmapDisplayIntoImageView(bitmap, request.target.image, request.key, request.target.ad);
                }
                else {//Cached on disk, and no animation
                    request.target.image.clearAnimation();
                    request.target.image.setVisibility(View.VISIBLE);
                    request.target.image.setImageBitmap(bitmap);
                    request.target.image.setBackgroundColor(Color.TRANSPARENT);
                }
                // The scale type is applied after either branch, so the animated and the plain
                // path end with the same scaling.
                request.target.image.setScaleType(request.target.ad.resolveScaleType());
                if (request.target.clickListener != null)
                    request.target.image.setOnClickListener(request.target.clickListener);
                else
                    request.target.image.setClickable(false);
                // On success the secondary view that display made visible during loading is hidden
                // again.
                if (request.target.view != null)
                    request.target.view.setVisibility(View.GONE);
                // display left a HIDDEN view INVISIBLE while loading; it becomes visible only now
                // that a bitmap is in place.
                switch (request.target.ad.placeholderType) {
                    case HIDDEN:
                        request.target.image.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // The secondary view is hidden on failure too, so the image view alone shows the
                // error state chosen below.
                if (request.target.view != null)
                    request.target.view.setVisibility(View.GONE);
                // Both placeholder styles turn the view visible again here, so the error state
                // below is seen.
                switch (request.target.ad.placeholderType) {
                    case HIDDEN:
                    case PLACEHOLDER:
                        request.target.image.setVisibility(View.VISIBLE);
                        break;
                }
                // errorType selects what a failed load leaves on screen; any value without a case
                // changes nothing further.
                switch (request.target.ad.errorType) {
                    case ERROR_NONE:
                        try {
                            request.target.image.clearAnimation();
                        } catch (Throwable e) {
                            getClass().getName();
                            ErrorLogger.log(e);
                        }
                        if (request.target.clickListener != null)
                            request.target.image.setOnClickListener(request.target.clickListener);
                        else
                            request.target.image.setClickable(false);
                        break;
                    // The fallback resource is applied only when set; otherwise the view keeps
                    // whatever display put there.
                    case ERROR_FALLBACK_RESOURCE:
                        if (request.target != null && request.target.ad != null && request.target.ad.fallbackResource != null) {
                            try {
                                request.target.image.setImageResource(request.target.ad.fallbackResource);
                                request.target.image.clearAnimation();
                                request.target.image.setBackgroundColor(Color.TRANSPARENT);
                            } catch (Throwable e) {
                                getClass().getName();
                                ErrorLogger.log(e);
                            }
                            // A null scaleType is written back as CENTER_INSIDE into the shared
                            // AdData, so later displays with the same options object also use it.
                            if (request.target.ad.scaleType == null)
                                request.target.ad.scaleType = ImageView.ScaleType.CENTER_INSIDE;
                            request.target.image.setScaleType(request.target.ad.scaleType);
                        }
                        if (request.target.clickListener != null)
                            request.target.image.setOnClickListener(request.target.clickListener);
                        else
                            request.target.image.setClickable(false);
                        break;
                    // With no errorResource the view shows a light grey background of rgb(235,
                    // 235, 235); with one, the resource is shown on a transparent background.
                    case ERROR_RESOURCE_OR_GRAY:
                        try {
                            if (request.target.ad.errorResource != null)
                                request.target.image.setImageResource(request.target.ad.errorResource);
                            request.target.image.clearAnimation();
                            request.target.image.setBackgroundColor(request.target.ad.errorResource == null ? Color.rgb(235, 235, 235) : Color.TRANSPARENT);
                        } catch (Throwable e) {
                            getClass().getName();
                            ErrorLogger.log(e);
                        }
                        request.target.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Replaces the click listener with a retry that runs display again with
                        // the same key, view, secondary view and listener.
                        request.target.image.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                // Sets animationStyle to NONE on the shared AdData itself, so the
                                // retry and any later display with this options object appear
                                // without animation.
                                request.target.ad.animationStyle = AdData.AnimationStyle.NONE;
                                display(request.key, request.target.image, request.target.view, request.target.clickListener, request.target.ad);
                            }

                        });
                        break;
                }
            }
        }
    }

    /**
     * Runs on downloadExecutor or diskExecutor; it does the slow load off the UI thread and hands
     * the result back through mainHandler.
     */
    final class LoadTask implements Runnable {
        LoadRequest request;
        boolean fromDisk = false;

        LoadTask(LoadRequest req, boolean fromDisk) {
            request = req;
            this.fromDisk = fromDisk;
        }

        /**
         * Every Throwable is caught so a failing load cannot kill a pool thread; in that case no
         * DisplayTask is posted and the view keeps its placeholder.
         */
        @Override
        public final void run() {
            try {
                // Checking before the load skips the delay, download and decode when the view has
                // already been given another key.
                if (isRequestStale(request))
                    return;
                // loadBitmap returns null on failure; the null is still posted below so
                // DisplayTask can show the error state.
                Bitmap image = loadBitmap(request.key, request.target.ad);
                if (image != null) {
                    BitmapCache cache = memoryCache;
                    // The same key plus suffix that display looks up, so the next display of this
                    // key with equal options is a memory hit.
                    String cacheKey = request.key + request.target.ad.cacheKeySuffix();
                    try {
                        // The old entry's bytes are subtracted before it is replaced, so that size
                        // stays the sum of the cached bitmaps. Without this, re-adding the same
                        // key would count it twice. The cache's lock keeps map and size in step
                        // across the pool threads and the UI thread.
                        synchronized (cache) {
                            if (cache.bitmaps.containsKey(cacheKey))
                                cache.size -= BitmapCache.sizeOf(cache.bitmaps.get(cacheKey));
                            cache.bitmaps.put(cacheKey, image);
                            cache.size += BitmapCache.sizeOf(image);
                            cache.trimToSize();
                        }
                    } catch (Throwable e) {
                        // A failure while caching is only reported; the bitmap is still posted
                        // below for display.
                        Log.getStackTraceString(e);
                        ErrorReporter.report();
                    }
                }
                // Rechecked after the slow load; a stale result has still been put in the memory
                // cache above, so a later display of that key can use it.
                if (isRequestStale(request))
                    return;
                // fromDisk is passed on to DisplayTask. It is true only when the
                // file was already cached on disk when display() ran.
                mainHandler.post(new DisplayTask(image, request, fromDisk));
            } catch (Throwable e) {

                // Errors are reported without detail; ErrorReporter.report takes no argument here.
                Log.getStackTraceString(e);
                ErrorReporter.report();
            }
        }
    }

    /**
     * Decodes the file scaled down toward the target size, retrying with a larger sample on
     * OutOfMemoryError. A bounds-only pass reads the raw size, and inSampleSize becomes the
     * smaller of the rounded height and width ratios. Example: a 3000x2000 file with targets 0,0
     * uses 800x800, giving heightRatio round(2.5)=3 and widthRatio round(3.75)=4, so inSampleSize
     * is 3 times sampleBase.
     */
    private Bitmap decodeSampled(String path, BitmapFactory.Options o, int targetWidth, int targetHeight, int sampleBase) {
        int inSampleSize = 1;
        while (true) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            // A target of 0, for example from an unmeasured view, falls back to 800 pixels on that
            // side.
            int reqWidth = targetWidth != 0 ? targetWidth : 800;
            int reqHeight = targetHeight != 0 ? targetHeight : 800;
            // Calculate inSampleSize
            // Raw height and width of image
            final int height = o.outHeight;
            final int width = o.outWidth;
            // An image no larger than the request on both sides keeps inSampleSize at 1, so it is
            // never upscaled here.
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            // sampleBase multiplies the computed sample, so each retry after an out-of-memory
            // error decodes at a coarser step.
            o.inSampleSize = inSampleSize * sampleBase;
            // Decode bitmap with inSampleSize set
            o.inScaled = false;
            o.inJustDecodeBounds = false;
            try {
                return BitmapFactory.decodeFile(path, o);
            } catch (Throwable t) {
                this.getClass().getName();
                ErrorLogger.log(t);
                // On out of memory, free the memory cache and retry with a doubled sample size
                if (t instanceof OutOfMemoryError) {
                    this.memoryCache.clear();
                    // sampleBase goes 1, 2, 4, 8, so at most four decode attempts run; a failure
                    // at 8 is rethrown to loadBitmap.
                    if (sampleBase > 4) {
                        throw t;
                    }
                    sampleBase *= 2;
                } else
                    throw t;
            }
        }

    }
    
	/**
	 * Enters from one parent width to the left over 500 ms; used for SLIDE_RIGHT, so the image
	 * moves rightwards into place.
	 */
	static Animation slideInFromLeft() {
		Animation animationSlideInLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animationSlideInLeft.setDuration(500);
		animationSlideInLeft.setInterpolator(new AccelerateInterpolator());
		return animationSlideInLeft;
	}
	
	/**
	 * Enters from one parent width to the right over 500 ms; used for SLIDE_LEFT.
	 */
	static Animation slideInFromRight() {
		Animation animationSlideInRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animationSlideInRight.setDuration(500);
		animationSlideInRight.setInterpolator(new AccelerateInterpolator());
		return animationSlideInRight;
	}
	
	/**
	 * Fades in over 400 ms while shrinking from 108 percent to full size around the centre over
	 * 450 ms. shareInterpolator is false, so each child keeps its own interpolator.
	 */
	static AnimationSet createFadeZoomAnimation() {
        AnimationSet theAnimation = new AnimationSet(false);
        // Fade in
        AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(400);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        theAnimation.addAnimation(fadeAnimation);
        // Shrink slightly down to normal size
        ScaleAnimation theScaleAnimation = new ScaleAnimation(1.08f, 1f, 1.08f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        theScaleAnimation.setInterpolator(new LinearInterpolator());
        theScaleAnimation.setDuration(450);
        theAnimation.addAnimation(theScaleAnimation);
        return theAnimation;
    }

    /**
     * Moves the old image one parent width to the right over 500 ms; fillAfter keeps it off-screen
     * when the animation ends until the next animation on the view replaces it.
     */
    private static Animation slideOutRight() {
        Animation animationSlideOutRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animationSlideOutRight.setDuration(500);
        animationSlideOutRight.setInterpolator(new AccelerateInterpolator());
        animationSlideOutRight.setFillAfter(true);
        return animationSlideOutRight;
    }

    /**
     * Same as slideOutRight but to the left and over 200 ms, so with a cached image the SLIDE_LEFT
     * swap starts sooner.
     */
    private static Animation slideOutLeft() {
        Animation animationSlideOutLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animationSlideOutLeft.setDuration(200);
        animationSlideOutLeft.setInterpolator(new AccelerateInterpolator());
        animationSlideOutLeft.setFillAfter(true);
        return animationSlideOutLeft;
    }

    /**
     * Runs on a pool thread. It waits delayMillis, downloads or reuses the file, then decodes it.
     * A non-memory failure deletes the file and tries once more with download's fifth argument set
     * to true. An OutOfMemoryError in either attempt clears the memory cache and returns null.
     */
    final Bitmap loadBitmap(final String url,
                            AdData opts) {
        // Thread.sleep blocks the pool thread itself, so long delays reduce how many other loads
        // can run at once.
        if(opts.delayMillis>0){
        	try {
				Thread.sleep(opts.delayMillis);
			} catch (Throwable e) {
				Log.getStackTraceString(e);
				ErrorReporter.report();
			}
        }
        // The file key comes from makeCacheKey, not from the memory-cache key, so it ignores every
        // option except signature.
        String cacheKey = makeCacheKey(url, opts);
        File f = null;
        try {
            f = FileDownloader.getInstance().download(context, url, cacheKey, config.cacheDir, false, config.maxFileCount, null);
            return decodeAndTransform(f.getAbsolutePath(), opts);
        } catch (Throwable e) {
            Log.getStackTraceString(e);
            ErrorReporter.report();
            // Only non-memory errors get the second attempt; an out-of-memory error goes straight
            // to clearing the memory cache.
            if (!(e instanceof OutOfMemoryError)) {
                try {
                    if (f != null)
                        f.delete();
                    f = FileDownloader.getInstance().download(context, url, cacheKey, config.cacheDir, true, config.maxFileCount, null);
                    return decodeAndTransform(f.getAbsolutePath(), opts);
                } catch (Throwable t) {
                    Log.getStackTraceString(t);
                    ErrorReporter.report();
                    // A second ordinary failure returns null without touching the memory cache;
                    // only an out-of-memory error falls through to the clear below.
                    if (!(t instanceof OutOfMemoryError))
                        return null;
                }
            }
            // Frees the memory-cached bitmaps, letting later decodes use that memory.
            this.memoryCache.clear();
            return null;
        }
    }

    /**
     * Builds the disk file key as the decimal hashCode of the url, with signature appended when
     * set. Example: a hash of -42 and signature "a" give "-42a". display uses the same key with
     * FileDownloader.isCached, so it matches the file loadBitmap reads.
     */
    private static String makeCacheKey(final String url,
                                       final AdData opts) {
        String key = String.valueOf(url.hashCode());
        if (opts.signature != null)
            key = String.valueOf(url.hashCode()) + opts.signature;
        return key;
    }

    /**
     * Decodes according to decodeConfig, then applies in order: the shape transform, the fallback
     * background, the colour mode, and the blur filter. Each step may replace result with a new
     * bitmap.
     */
    private Bitmap decodeAndTransform(String path,
                                      AdData opts) {
        // A null path gives null, which the caller treats as a failed load.
        if (path == null)
            return null;
        Bitmap result = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With no options the file is decoded at full size in RGB_565 and returned without any
        // transform.
        if (opts == null) {
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = true;
            return BitmapFactory.decodeFile(path, o);
        }
        // HIGHEST_CONFIG decodes full size at 4 bytes per pixel; the low-memory variant decodes
        // full size in RGB_565 at 2 bytes per pixel. Neither uses requestWidth or requestHeight.
        if (opts.decodeConfig == AdData.DecodeConfig.HIGHEST_CONFIG) {
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inScaled = false;
            result = BitmapFactory.decodeFile(path, o);
        } else if (opts.decodeConfig == AdData.DecodeConfig.HIGHEST_CONFIG_LOW_MEMORY) {
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = true;
            result = BitmapFactory.decodeFile(path, o);
        } else {
            // The USE_NEEDED_SIZE variants keep ARGB_8888 but are sampled; any other config
            // samples in RGB_565. Both use the request size that display stored in opts.
            if (opts.decodeConfig == AdData.DecodeConfig.USE_NEEDED_SIZE ||
                    opts.decodeConfig == AdData.DecodeConfig.USE_NEEDED_SIZE_UNLIMITED)
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            else {
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                o.inDither = true;
            }
            result = decodeSampled(path, o, opts.requestWidth, opts.requestHeight, 1);
        }
        // A file that cannot be decoded is deleted from the cache directory, so the next load does
        // not reuse it, and null is returned.
        if (result == null) {
            new File(path).delete();
            return null;
        }
        switch (opts.transformType) {
            case SQUARE_CROP:
                result = BitmapUtils.cropToSquare(result);
                break;
            case CENTER_CROP: {
                // Keeps the middle three fifths on each axis. Example: 1000x500 gives a 600x300
                // region starting at (200, 100).
                int marginWidth = result.getWidth() / 5;
                int marginHeight = result.getHeight() / 5;
                int resizedWidth = result.getWidth() * 3 / 5;
                int resizedHeight = result.getHeight() * 3 / 5;
                result = Bitmap.createBitmap(result, marginWidth, marginHeight, resizedWidth, resizedHeight);
                break;
            }
            case CENTER_LARGE_CROP: {
                // Keeps the middle four fifths on each axis. Example: 1000x500 gives an 800x400
                // region starting at (100, 50).
                int marginWidth = result.getWidth() / 10;
                int marginHeight = result.getHeight() / 10;
                int resizedWidth = result.getWidth() * 4 / 5;
                int resizedHeight = result.getHeight() * 4 / 5;
                result = Bitmap.createBitmap(result, marginWidth, marginHeight, resizedWidth, resizedHeight);
                break;
            }
            case CIRCLE_CLIP:
            	// With no border the square crop is masked to a circle whose radius is half the
            	// shorter side, leaving the corners transparent.
            	if (opts.borderRatio == 0) {
            		Bitmap sq = BitmapUtils.cropToSquare(result);
            		Bitmap output = Bitmap.createBitmap(sq.getWidth(),
                            sq.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, sq.getWidth(), sq.getHeight());

                    paint.setAntiAlias(true);
                    // Clears the canvas to fully transparent, so pixels outside the circle stay
                    // empty after the masked draw.
                    canvas.drawARGB(0, 0, 0, 0);
                    if (sq.getWidth() < sq.getHeight()) {
                        canvas.drawCircle(sq.getWidth() / 2,
                                sq.getHeight() / 2, sq.getWidth() / 2, paint);
                    } else {
                        canvas.drawCircle(sq.getWidth() / 2,
                                sq.getHeight() / 2, sq.getHeight() / 2, paint);
                    }
                    // SRC_IN keeps bitmap pixels only where the opaque circle was drawn, which
                    // cuts the image to a disc.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(sq, rect, rect, paint);
                    result = output;
            	} else {
            		Bitmap squaredBitmap = BitmapUtils.cropToSquare(result);
        			// The border width is taken from the uncropped bitmap's width. Example: a
        			// 400-pixel-wide image with borderRatio 0.05 gives 20 pixels.
        			int borderPixels = (int) (result.getWidth()
        					* opts.borderRatio);
            		
            		Bitmap output = Bitmap.createBitmap(squaredBitmap.getWidth(),
                            squaredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, squaredBitmap.getWidth(), squaredBitmap.getHeight());

                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    if (squaredBitmap.getWidth() < squaredBitmap.getHeight()) {
                        canvas.drawCircle(squaredBitmap.getWidth() / 2,
                                squaredBitmap.getHeight() / 2, squaredBitmap.getWidth() / 2, paint);
                    } else {
                        canvas.drawCircle(squaredBitmap.getWidth() / 2,
                                squaredBitmap.getHeight() / 2, squaredBitmap.getHeight() / 2, paint);
                    }
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(squaredBitmap, rect, rect, paint);
        		    // Using COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so border
        		    // equals borderPixels.
        		    final int border = (int) TypedValue.applyDimension(
        		    	    TypedValue.COMPLEX_UNIT_PX, borderPixels, context.getResources().getDisplayMetrics());
        		    // Reuses the same paint, still carrying its SRC_IN transfer mode, to stroke a
        		    // white ring of width border over the same circle.
        		    paint.setColor(Color.WHITE);
        		    paint.setStyle(Paint.Style.STROKE);
        		    paint.setStrokeWidth(border);
        		    if (squaredBitmap.getWidth() < squaredBitmap.getHeight()) {
                        canvas.drawCircle(squaredBitmap.getWidth() / 2,
                                squaredBitmap.getHeight() / 2, squaredBitmap.getWidth() / 2, paint);
                    } else {
                        canvas.drawCircle(squaredBitmap.getWidth() / 2,
                                squaredBitmap.getHeight() / 2, squaredBitmap.getHeight() / 2, paint);
                    }
        	        result = output;
            	}
            	
                break;
            case ROUND_CORNERS:
            	// Without a border the image is clipped to a rounded rectangle whose corner radius
            	// is cornerRatio times the width. Example: width 200 and cornerRatio 0.1 give 20
            	// pixels.
            	if (opts.borderRatio == 0.0f) {
                    Bitmap output = Bitmap.createBitmap(result.getWidth(),
                            result.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
                    final RectF rectF = new RectF(rect);
                    final float roundPx = opts.cornerRatio*result.getWidth();

                    Path clipPath = new Path();
                    clipPath.addRoundRect(rectF,roundPx,roundPx, Path.Direction.CW);
                    canvas.clipPath(clipPath);
                    canvas.drawBitmap(result, 0, 0, null);
                    result = output;
            	} else {
            		// Both radii are truncated to whole pixels. Example: width 300 with
            		// cornerRatio 0.05 and borderRatio 0.02 gives a radius of 15 and a border of
            		// 6.
            		int cornerRadius = (int) (result.getWidth()*opts.cornerRatio);
        			int borderPixels = (int) (result.getWidth()
        					* opts.borderRatio);
        			
            		
            		Bitmap output = Bitmap.createBitmap(result.getWidth(), result.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final int color = Color.WHITE;
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
                    final RectF rectF = new RectF(rect);

                    paint.setAntiAlias(true);
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawARGB(0, 0, 0, 0);
                    // The white filled rounded rectangle is the mask that the SRC_IN draw of the
                    // image below is clipped to; the same shape is then stroked in white as the
                    // border.
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(result, rect, rect, paint);
        		    final int border = (int) TypedValue.applyDimension(
        		    	    TypedValue.COMPLEX_UNIT_PX, borderPixels, context.getResources().getDisplayMetrics());
        		    paint.setColor(color);
        		    paint.setStyle(Paint.Style.STROKE);
        		    paint.setStrokeWidth(border);
        		    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        		    result = output;
            	}
                break;
        }
        // REPLACE_WITH_COLOR hands result and fallbackColor to BitmapUtils.withBackgroundColor;
        // other values leave result unchanged.
        switch (opts.fallbackAction) {
            case REPLACE_WITH_COLOR:
                result = BitmapUtils.withBackgroundColor(result, opts.fallbackColor);
                break;
        }
        // Each colour mode draws into a new ARGB_8888 bitmap of the same size. GREYSCALE sets
        // saturation to 0. CUSTOM_COLOR applies colorValue with SRC_ATOP, which paints the colour
        // over each pixel while keeping that pixel's alpha.
        switch (opts.colorMode) {
            case GREYSCALE: {
                Bitmap bmpGrayscale = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmpGrayscale);
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);
                c.drawBitmap(result, 0, 0, paint);
                result = bmpGrayscale;
                break;
            }
            case CUSTOM_COLOR:
                Bitmap tinted = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(tinted);
                Paint paint = new Paint();
                PorterDuffColorFilter f = new PorterDuffColorFilter(opts.colorValue, PorterDuff.Mode.SRC_ATOP);
                paint.setColorFilter(f);
                c.drawBitmap(result, 0, 0, paint);
                result = tinted;
                break;
        }
        // Images narrower or shorter than 3 pixels are returned unblurred. Others get a black
        // background, then are scaled so the longer side is at most 200 pixels. Example: 1000x500
        // becomes 200x100 with radius int(0.03*200)=6. The blurred output keeps this reduced size.
        switch (opts.filterType) {
            case BLUR:
                if (result.getWidth() < 3)
                    return result;
                if (result.getHeight() < 3)
                    return result;
                Bitmap sample = result;
                sample = BitmapUtils.withBackgroundColor(sample, Color.BLACK);
                if (sample.getWidth() > 200 && sample.getWidth() > sample.getHeight())
                    sample = Bitmap.createScaledBitmap(sample, 200, (int) ((double) sample.getHeight() / sample.getWidth() * 200), true);
                else if (sample.getHeight() > 200)
                    sample = Bitmap.createScaledBitmap(sample, (int) ((double) sample.getWidth() / sample.getHeight() * 200), 200, true);
                // Widths under 34 give 0 from the 3 percent rule, so half the width is used
                // instead. Example: width 20 gives radius 10.
                int radius = (int) (0.03 * sample.getWidth());
                if (radius == 0)
                    radius = sample.getWidth() / 2;
                if (radius >= 25)
                    radius = 20;
                result = BlurUtils.blur(sample, radius);
                break;
        }
        return result;

    }

    /**
     * Returns false only when viewKeys maps this view to exactly this raw key. A different key, or
     * no entry at all, counts as stale.
     */
    final boolean isViewStale(ImageView imageView, String key) {
        //Check in viewKeys whether the view has been assigned another key
        String val = viewKeys.get(imageView);
        if (val != null) {
            if (val.equals(key))
                return false;
            return true;
        }
        //View is destroyed and removed from list
        return true;
    }

    /**
     * Same test as isViewStale, taking the view and key from a request. LoadTask runs it on a
     * worker thread and DisplayTask runs it on the UI thread, which is why viewKeys is a
     * synchronized map.
     */
    final boolean isRequestStale(final LoadRequest request) {
        // A missing entry also counts as stale, so a request for a view that was never registered
        // is dropped.
        String val = viewKeys.get(request.target.image);
        if (val != null) {
            if (val.equals(request.key))
                return false;
            return true;
        }
        //View is destroyed and removed from list
        return true;
    }

    /**
     * Called from DisplayTask on the UI thread; shows the bitmap with the entry animation chosen
     * by animationStyle.
     */
    private void animateBitmapDisplayIntoImageView(final Bitmap bitmap, final ImageView view, final String key, AdData opts) {
        if (isViewStale(view, key))
            return;
        //Set bitmap according to animation type
        switch (opts.animationStyle) {
            case NONE:
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                view.setImageBitmap(bitmap);
                break;
            case SLIDE_RIGHT:
            case SLIDE_LEFT: {
                //Cancel Old Animation
                try {
                    view.clearAnimation();
                } catch (Throwable e) {
                    this.getClass().getName();
                    ErrorLogger.log(e);
                }
                Animation enterAnimation;
                try {
                	// SLIDE_RIGHT uses the enter-from-left animation, so the image travels
                	// rightwards; SLIDE_LEFT mirrors it.
                	if (opts.animationStyle == AdData.AnimationStyle.SLIDE_RIGHT) {
						enterAnimation = slideInFromLeft();
					} else {
						enterAnimation = slideInFromRight();
					}
                } catch (Throwable e) {
                    this.getClass().getName();
                    ErrorLogger.log(e);
                    view.setImageBitmap(bitmap);
                    break;
                }
                try {
                    // Rechecked just before the bitmap is set, so a view rebound during the steps
                    // above is left untouched.
                    if (!isViewStale(view, key)) {
                        view.setImageBitmap(bitmap);
                        view.startAnimation(enterAnimation);
                    }
                } catch (Throwable e) {
                    this.getClass().getName();
                    ErrorLogger.log(e);
                    view.setImageBitmap(bitmap);
                }
                break;
            }
            // The bitmap is set in onAnimationStart rather than at once, so it appears together
            // with the first frame of the fade. The staleness check is repeated there because the
            // start can come after a rebind.
            case FADE_ZOOM: {
                Animation fadeZoom = null;
                try {
                    fadeZoom = createFadeZoomAnimation();
                } catch (Throwable e) {
                    this.getClass().getName();
                    ErrorLogger.log(e);
                    if (!isViewStale(view, key))
                        view.setImageBitmap(bitmap);
                    break;
                }
                final Animation enterAnimation = fadeZoom;
                try {
                    enterAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (!isViewStale(view, key))
                                view.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                    view.startAnimation(enterAnimation);
                } catch (Throwable e) {
                    this.getClass().getName();
                    ErrorLogger.log(e);
                    view.setImageBitmap(bitmap);
                }
                break;
            }
       	    default:
            	return;
        }
        // Reached by the three handled styles, including when an animation fails and the bitmap is
        // set directly.
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Synchronously loads a bitmap from cache and displays it on specified view
     * If synchronous loading fails
     * Then request will be delegated to executor
     *
     * @param key       key of bitmap file, or url
     * @param view      view that bitmap will be shown
     * @param errorView view that replaced with this view if fetching image fails
     * @param options   parameters for display
     */
    public final void display(String key, final ImageView view, View errorView, View.OnClickListener listener, AdData options) {
        // Runs on the UI thread. It validates the arguments, updates the view tag and the request
        // size in options, and registers the key in viewKeys. A memory-cache hit is shown at once;
        // otherwise the placeholder is shown and a LoadTask is queued.
        if (view == null)
            throw new InvalidImageViewException();
        if (options == null)
            throw new InvalidOptionsException();
        ViewHolder target = new ViewHolder(view, errorView, listener, options);
        //Try to load key as tag...
        if (options.includeOptionsInKey) {
            Object tag = view.getTag();
            if (tag != null) {
                //Drop the bitmap of the previous tag from memory cache
                BitmapCache cache = this.memoryCache;
                String tagKey = String.valueOf(tag);
                if (tagKey != null) {
                    try {
                        synchronized (cache) {
                            if (cache.bitmaps.containsKey(tagKey)) {
                                cache.size -= BitmapCache.sizeOf(cache.bitmaps.get(tagKey));
                                cache.bitmaps.remove(tagKey);
                            }
                        }
                    } catch (Throwable e) {
                        Log.getStackTraceString(e);
                        ErrorReporter.report();
                    }
                }
            }
            view.setTag(key + options.cacheKeySuffix());
        } else
            view.setTag(key);
        //Request width and height
        int requestWidth = 0, requestHeight = 0;
        // The chosen size is written into options, where decodeSampled reads it through
        // decodeAndTransform.
        switch (options.decodeConfig) {
            // When both measured sides are positive they are used as is. Otherwise each unmeasured
            // side becomes 800, and a measured side keeps whatever value options already held.
            case USE_NEEDED_SIZE_UNLIMITED:
                int currentW = view.getMeasuredWidth();
                int currentH = view.getMeasuredHeight();
                if (currentW > 0 && currentH > 0) {
                    requestWidth = currentW;
                    requestHeight = currentH;
                    options.requestHeight = requestHeight;
                    options.requestWidth = requestWidth;
                    break;
                }
                if (currentW <= 0)
                    options.requestWidth = 800;
                if (currentH <= 0)
                    options.requestHeight = 800;
                break;
            // Full-size configs need no request size, because decodeAndTransform decodes them
            // without sampling.
            case HIGHEST_CONFIG:
            case HIGHEST_CONFIG_LOW_MEMORY:
                break;
            // Caps the longer measured side at 800 and keeps the aspect ratio. Example: 1600x900
            // gives 800x450, and 600x1200 gives 400x800. An unmeasured 0x0 view stays 0x0, which
            // decodeSampled treats as 800x800.
            default:
                currentW = view.getMeasuredWidth();
                currentH = view.getMeasuredHeight();
                if (currentW > 800 && currentW >= currentH) {
                    requestWidth = 800;
                    requestHeight = currentH * 800 / currentW;
                } else if (currentH > 800 && currentH > currentW) {
                    requestWidth = currentW * 800 / currentH;
                    requestHeight = 800;
                } else {
                    requestWidth = currentW;
                    requestHeight = currentH;
                }
                options.requestHeight = requestHeight;
                options.requestWidth = requestWidth;
                break;
        }
        // From this point any earlier request for this view is stale, because viewKeys now maps it
        // to the new key.
        viewKeys.put(view, key);
        // Uses the same key plus options suffix that LoadTask stores under.
        final Bitmap bitmap = this.memoryCache.getBitmap(key + options.cacheKeySuffix());
        if (bitmap != null) {
            if (!isViewStale(view, key)) {
                view.clearAnimation();
                // A memory hit animates only when options.animate is set, unlike a fresh download,
                // which DisplayTask always sends through the animation path.
                if (options.animate) {
                    switch (options.animationStyle) {
                        case NONE:
                            view.setImageBitmap(bitmap);
                            break;
                        // The old image slides out first, and the new bitmap is set and slid in
                        // only when the out animation ends. Example for SLIDE_RIGHT: 500 ms out to
                        // the right, then 500 ms in from the left.
                        case SLIDE_RIGHT:
                        case SLIDE_LEFT:
                            try {
                                Animation out;
                                if (options.animationStyle == AdData.AnimationStyle.SLIDE_RIGHT) {
                                    out = slideOutRight();
                                } else {
                                    out = slideOutLeft();
                                }
                                final Animation enterAnimation = options.animationStyle == AdData.AnimationStyle.SLIDE_RIGHT ? slideInFromLeft() : slideInFromRight();
                                //Show the bitmap with the enter animation once the old image has slid out
                                out.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            view.setImageBitmap(bitmap);
                                            view.startAnimation(enterAnimation);
                                        } catch (Throwable e) {
                                            this.getClass().getName();
                                            ErrorLogger.log(e);
                                            view.setImageBitmap(bitmap);
                                        }
                                    }

                                });
                                view.startAnimation(out);
                            } catch (Throwable e) {
                                this.getClass().getName();
                                ErrorLogger.log(e);
                                view.setImageBitmap(bitmap);
                            }
                            break;
                        case FADE_ZOOM:
                            // The bitmap is set in onAnimationStart, so the old image stays until
                            // the fade begins.
                            AnimationSet enterAnimation = createFadeZoomAnimation();
                            enterAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    view.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });
                            view.startAnimation(enterAnimation);
                            break;
                    }
                } else
                    view.setImageBitmap(bitmap);
            }
            // These view settings are applied on every memory hit, animated or not.
            view.setScaleType(options.resolveScaleType());
            view.setBackgroundColor(Color.TRANSPARENT);
            if (listener != null)
                view.setOnClickListener(listener);
            else
                view.setClickable(false);
            // Restores visibility for both placeholder styles, since an earlier miss may have left
            // a HIDDEN view INVISIBLE.
            switch (options.placeholderType) {
                case HIDDEN:
                case PLACEHOLDER:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
            // A memory hit needs no background task, so the method ends here without touching the
            // executors.
            if (errorView != null)
                errorView.setVisibility(View.GONE);
            return;
        }
        //Not in memory cache: start the out animation and show the placeholder
        else {
            // On a miss the old image is slid out while loading. FADE_ZOOM only stops any running
            // animation; the fade happens when DisplayTask shows the result.
            Animation out = null;
            try {
                switch (options.animationStyle) {
                    case FADE_ZOOM:
                        view.clearAnimation();
                        break;
                    case SLIDE_LEFT:
                        out = slideOutLeft();
                        view.clearAnimation();
                        view.startAnimation(out);
                        break;
                    case SLIDE_RIGHT:
                        out = slideOutRight();
                        view.clearAnimation();
                        view.startAnimation(out);
                        break;
                }
            } catch (Throwable e) {
                this.getClass().getName();
                ErrorLogger.log(e);
            }
            // The cases fall through. HIDDEN also applies the placeholder steps and the secondary
            // view, PLACEHOLDER also shows the secondary view, and SECONDARY only shows the
            // secondary view. DisplayTask hides that view again when the load ends.
            switch (options.placeholderType) {
                case HIDDEN:
                    view.setVisibility(View.INVISIBLE);
                case PLACEHOLDER:
                    try {
                        if (options.placeholderResource != null)
                            view.setImageResource(options.placeholderResource);
                    } catch (Throwable e) {
                        this.getClass().getName();
                        ErrorLogger.log(e);
                    }
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setScaleType(options.resolveScaleType());
                case SECONDARY:
                    if (errorView != null)
                        errorView.setVisibility(View.VISIBLE);
                    break;
            }
            // The request carries the raw key, which is what viewKeys stores. The disk key checked
            // here is the same one loadBitmap downloads under, so the cached test matches the file
            // the task will read.
            LoadRequest request = new LoadRequest(key, target);
            //Check in disk cache
            String cacheKey = makeCacheKey(key, target.ad);
            // Files already on disk go to diskExecutor, which has 3 threads. Others go to
            // downloadExecutor, which has 6 threads. The cached flag also controls whether
            // DisplayTask animates.
            if (FileDownloader.isCached(context, config, cacheKey)) {
                diskExecutor.submit(new LoadTask(request, true));
            } else {
                downloadExecutor.submit(new LoadTask(request, false));
            }
        }
    }
}
