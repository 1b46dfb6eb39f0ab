/*
 * Holds shared lookup tables and small helpers. These are arrays of string resource ids for each
 * screen's sections, a palette of 19 colour resources with a position-based picker and a random
 * picker, a Glide transformation that tints images, and URL tests that tell the app's own links
 * from outside ones.
 */
package com.welmenex.irib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Random;

public final class AppConstants {
    public static final String[] sectionKeys = new String[]{"tv", "radio", "webcam", "provider"};
    public static int[] marketSectionsBasic = new int[]{R.string.market_section_home, R.string.market_section_categories, R.string.market_section_genres};
    public static int[] marketSectionsFull = new int[]{R.string.market_section_home, R.string.market_section_categories, R.string.market_section_news, R.string.market_section_providers};
    public static int[] profileSections = new int[]{R.string.profile_section_info, R.string.profile_section_purchases, R.string.profile_section_subscriptions, R.string.profile_section_favorites};
    public static int[] providerSections = new int[]{R.string.provider_section_categories, R.string.provider_section_products};
    public static int[] productSectionsBasic = new int[]{R.string.product_section_desc, R.string.product_section_cast, R.string.product_section_related, R.string.product_section_review};
    public static int[] productSectionsWithPacks = new int[]{R.string.product_section_desc, R.string.product_section_cast, R.string.product_section_pack_products, R.string.product_section_review};
    public static int[] personSections = new int[]{R.string.person_section_bio, R.string.person_section_gallery, R.string.person_section_activities};
    public static int[] tvSections = new int[]{R.string.tv_section_sarasari, R.string.tv_section_international, R.string.tv_section_ostani};
    public static int[] radioSections = new int[]{R.string.radio_section_sarasari, R.string.radio_section_international, R.string.radio_section_ostani};
    public static int[] webcamSections = new int[]{R.string.webcam_section_relegious};
    /**
     * This array is filled at class load from the three arrays above, so it holds {3, 3, 1}. Those
     * arrays must stay declared before this line, because static fields initialise in textual
     * order, and later edits to them do not update these counts.
     */
    public static int[] sectionCounts = new int[]{tvSections.length, radioSections.length, webcamSections.length};
    public static int[] epgDayLabels = new int[]{R.string.channel_epg_yesterday, R.string.channel_epg_today, R.string.channel_epg_tomorrow};
    public static int[] materialColors800 =  new int[]{ R.color.md_red800, R.color.md_pink800, R.color.md_purple800
            , R.color.md_deeppurple800, R.color.md_indigo800, R.color.md_blue800, R.color.md_lightblue800
            , R.color.md_cyan800, R.color.md_teal800, R.color.md_green800, R.color.md_lightgreen800
            , R.color.md_lime800, R.color.md_yellow800, R.color.md_amber800, R.color.md_orange800
            ,R.color.md_deeporange800, R.color.md_brown800, R.color.md_grey800, R.color.md_bluegrey800};

    public static int getColorAt(int position) {
        // Positions past the end wrap around: with 19 colours, position 20 gives index 1 and
        // position 5 gives index 5. The position must not be negative.
        return AppConstants.materialColors800[position >= AppConstants.materialColors800.length ? position % AppConstants.materialColors800.length : position];
    }

    /**
     * Darkens a background image with a translucent tint whose hue follows the position.
     */
    public static BitmapTransformation getGlideTransform(final int position) {
        return new BitmapTransformation() {
            @Override
            public Bitmap transform(Bitmap source, int outWidth, int outHeight) {
                // The copy is mutable and ARGB_8888 so that a Canvas can draw on it; the source
                // bitmap itself is not changed.
                Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
                // Alpha 0xA0 is 160 of 255. The hue steps 47 degrees per position, so position 3
                // gives 141 and position 8 gives 16 (376 mod 360).
                new Canvas(out).drawColor(Color.HSVToColor(0xA0, new float[]{(position * 47) % 360, 0.6f, 0.35f}));
                return out;
            }
        };
    }

    public static int randomColor(Random random) {
        // nextInt(19) picks one index uniformly from 0 to 18.
        return AppConstants.materialColors800[random.nextInt(AppConstants.materialColors800.length)];
    }

    public static boolean isInternalUrl(String url) {
        // A URL counts as internal when it starts with the portal host or with the mobile-tv
        // prefix. A null URL throws a NullPointerException.
        return url.startsWith("http://tvportal.example") || url.startsWith("mobile-tv");
    }

    public static boolean isWebUrl(String url) {
        return isInternalUrl(url) & url.contains("/web");
    }
}
