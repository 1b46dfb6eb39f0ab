/*
 * Gathers static helpers used across the app. These are Glide request options for placeholders and
 * round profile images, text helpers that set or hide TextViews or turn ASCII digits into Persian
 * or Arabic ones, and intent builders that open URLs, share text or the installed APK, and start
 * PlayerActivity. openUrl, openInBrowser and shareAppApk catch start failures and only print them,
 * while shareText and playStream let them propagate. Device and build details come from Build,
 * AppConfig flags and ProfileUtils.
 */
package com.welmenex.irib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.utils.InstallationId;

import ir.yrajabi.AppConfig;
import ir.yrajabi.BetterActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public final class AppUtils {
    public static final String[] pathPrefixes = new String[]{"tv/", "rd/", "web/", "provider/"};
    public static RequestOptions placeholderRequestOptions = (new RequestOptions()).placeholder(R.drawable.image_placeholder);
    public static RequestOptions imageRequestOptions;

    static {
        // Copies the options until isAutoCloneEnabled is cleared, then sets the placeholder drawable
        // through the fields.
        RequestOptions options;
        for (options = new RequestOptions(); options.isAutoCloneEnabled; options = options.clone()) {}
        options.placeholderId = R.drawable.image_placeholder;
        options.fields |= RequestOptions.PLACEHOLDER;
        // autoClone makes later changes to this shared instance return copies instead of altering
        // it.
        imageRequestOptions = options.autoClone();
    }

    /**
     * Like placeholderRequestOptions but with the profile drawable and an extra
     * DownsampleStrategy.e/CircleCrop setting.
     */
    public static RequestOptions profileRequestOptions = (new RequestOptions().placeholder(R.drawable.profile)).transform(DownsampleStrategy.e, new CircleCrop());
    /**
     * Index 0 selects the Persian digit table and index 1 the Arabic one in toLocalDigits.
     */
    private static final String[] rtlLanguages = new String[]{"fa", "ar"};
    private static final char[] persianDigits = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char[] arabicDigits = new char[]{'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

    public static int currentDayOfYear() {
        // The day is counted from 1 in the default time zone, so 1 February gives 32.
        return GregorianCalendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static TextView setTextOrHideById(View view, int viewId, CharSequence text) {
        return setTextOrHide((TextView) view.findViewById(viewId), text);
    }

    public static TextView setOldPriceText(View view, CharSequence text) {
        // Looks up the fixed product_price_old id inside view. Unlike setTextOrHide, it never
        // changes visibility and accepts null or empty text.
        TextView price = (TextView) view.findViewById(R.id.product_price_old);
        price.setText(text);
        return price;
    }

    public static TextView setTextOrHide(TextView v, CharSequence text) {
        int visibility;
        if (text != null && text.length() > 0) {
            v.setText(text);
            visibility = View.VISIBLE;
        } else {
            // Null or empty text hides the view with GONE and leaves its old text in place. A
            // later call with text makes it visible again through the VISIBLE branch.
            visibility = View.GONE;
        }
        v.setVisibility(visibility);
        return v;
    }

    public static String buildFaqUrl(Context context) {
        String appName = App.getAppLabel(context);
        // The app label fills the provider query value. %1s is a string with a minimum width of 1,
        // so a non-empty label goes in unchanged.
        return String.format("http://tvportal.example/faq.php?provider=%1s&lang=", appName);
    }

    /**
     * Replaces only ASCII digits 0 to 9; for example "2015" becomes "۲۰۱۵" with the Persian table.
     * Other characters are copied as they are. The table follows the device language, Persian or
     * Arabic; other languages keep the string as it is.
     */
    public static String toLocalDigits(String string) {
        char[] digitsMap;
        String language = Locale.getDefault().getLanguage();
        if (language.equals(rtlLanguages[0])) {
            digitsMap = persianDigits;
        } else {
            if (!language.equals(rtlLanguages[1])) {
                // Languages other than fa and ar get the input object back unchanged, even when it
                // is null.
                return string;
            }

            digitsMap = arabicDigits;
        }

        StringBuilder output = new StringBuilder();
        // A null string throws on length() here, but only for Persian or Arabic locales.
        for (int i = 0; i < string.length(); i++) {
            // Subtracting 48, the code of '0', turns '7' (55) into index 7 of the chosen table.
            output.append(string.charAt(i) >= '0' && string.charAt(i) <= '9' ? digitsMap[string.charAt(i) - 48] : string.charAt(i));
        }

        return output.toString();
    }

    public static void shareText(Activity activity, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled from intent_chooser_share, and an activity-not-found error is not
        // caught here.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.intent_chooser_share)));
    }

    public static void setYearRange(Context context, NumberPicker yearPicker) {
        int defaultYear;
        // Country IR gets the window 1294 to 1394 with 1374 as default; all others get 1915 to
        // 2015 with 1995. Each window spans 100 years, with the default 20 below the top.
        if (context.getResources().getConfiguration().locale.getCountry().equals("IR")) {
            yearPicker.setMinValue(1294);
            yearPicker.setMaxValue(1394);
            defaultYear = 1374;
        } else {
            yearPicker.setMinValue(1915);
            yearPicker.setMaxValue(2015);
            defaultYear = 1995;
        }

        // The value is set after the range, since NumberPicker keeps its value inside min and max.
        yearPicker.setValue(defaultYear);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        if (AppConstants.isWebUrl(url)) {
            intent.setClass(context, WebActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (AppConstants.isInternalUrl(url)) {
                // Setting the package keeps internal links from being handled by other apps.
                intent.setPackage(context.getPackageName());
            }
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity matches, the call does nothing beyond printing the trace.
            e.printStackTrace();
        }
    }

    public static void playStreamWithCaption(Context context, String caption, String link) {
        // Passes no product, image or subtitle, a start time of 0 and ads off.
        playStream(context, null, caption, link, null, 0, null, false);
    }

    public static void playStream(Context context, String productID, String caption, String link, String productImage, int startTime, String subtitle, boolean showAds) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        // When offline, an error toast is shown and nothing is started.
        if (!isConnected) {
            BetterActivity.showToast(context, R.string.toast_no_internet, Toast.LENGTH_SHORT, BetterActivity.ToastType.ERROR);
            return;
        }

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("caption", caption);
        intent.putExtra("streamLink", link);
        intent.putExtra("streamImage", productImage);
        intent.putExtra("streamSubtitle", subtitle);
        intent.putExtra("productID", productID);
        intent.putExtra("productStartTime", startTime);
        intent.putExtra("streamShowAds", showAds);
        context.startActivity(intent);
    }

    public static void forceLeftToRight(View view) {
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null gives false; any other text must match the whole Patterns.EMAIL_ADDRESS pattern.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    static String buildFeedbackInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneModel = Build.MODEL;
        String androidVersion = Integer.toString(Build.VERSION.SDK_INT);
        String manufacturer = Build.MANUFACTURER;
        String phoneBrand = Build.BRAND;
        // Produces the footer followed by lines "uid: <id>", "AppVer: 8.0.4", "OS: 28", "Brand:
        // <manufacturer>-<brand>" and "Model: <model>". OS is the SDK number, not the release
        // name.
        builder.append(context.getString(R.string.feedback_email_footer)).append("\nuid: ").append(ProfileUtils.getUserId(context)).append("\n").append("AppVer: ").append("8.0.4").append("\n").append("OS: ").append(androidVersion).append("\n").append("Brand: ").append(manufacturer).append("-").append(phoneBrand).append("\n").append("Model: ").append(phoneModel);

        return builder.toString();
    }

    public static void doNothing() {
    }

    public static void openInBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // No package is set, so any app that handles the URL may open it.
        browserIntent.setData(Uri.parse(url));
        try {
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildProviderApkUrl() {
        // whiteLabel true gives .../providers/SampleProvider.apk, while false appends _vendor and
        // gives SampleProvider_vendor.apk.
        return String.format("http://dl.tvportal.example/providers/%s.apk",  new StringBuilder("SampleProvider").append(AppConfig.whiteLabel ? "" : "_vendor").toString());
    }

    public static void shareAppApk(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // Any failure here, including a missing sharing target, is printed and ignored.
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/zip");
            // The APK is shared by its file path from publicSourceDir, with the type
            // application/zip.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + info.publicSourceDir));
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.intent_chooser_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is synchronized on the AppUtils class, so concurrent callers reach InstallationId
     * one at a time.
     */
    public static synchronized String getDeviceId(Context context) {
        return InstallationId.getInstallationId(context);
    }

    public static String getCurrencyName(Context context) {
        // When standardCurrency is false the currency is named coins; when true the standard
        // currency name is used.
        return context.getString(!AppConfig.standardCurrency ? R.string.currency_coins : R.string.currency_standard);
    }

    public static Typeface loadAppFont(Context context) {
        // Loads fonts/irsans.ttf from the app assets through the Calligraphy TypefaceUtils helper.
        return TypefaceUtils.load(context.getAssets(), "fonts/irsans.ttf");
    }
}
