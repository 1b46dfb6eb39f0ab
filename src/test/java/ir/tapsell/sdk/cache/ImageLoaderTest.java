/*
 * Checks that ImageLoader.display shows an image straight from the disk cache. The test writes a
 * PNG into the cache directory under the decimal hashCode of a URL that nothing serves, then
 * displays that URL. Native graphics mode keeps real pixels, so the circle clip can be checked
 * pixel by pixel.
 */
package ir.tapsell.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Test
    public void fileOnDiskIsShownWithoutDownloading() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing serves this URL: only the file already in the disk cache can show.
        String url = "https://api.adnetwork.example/not-served/red.png";
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The file name is String.valueOf(url.hashCode()), which may be negative. It must match
        // the name the loader looks up.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), String.valueOf(url.hashCode())))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        AdData options = new AdData();
        options.transformType = AdData.TransformType.CIRCLE_CLIP;

        new ImageLoader(context).display(url, view, null, null, options);
        // Loading completes asynchronously, so the loop sleeps and idles the main looper up to 100
        // times, about five seconds, until a bitmap is set.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 40x20 source comes back 20 wide, so the circle clip crops to a square on the shorter
        // side. Its centre (10,10) stays red, and the corner (0,0) lies outside the circle and is
        // fully transparent.
        assertEquals(20, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}
