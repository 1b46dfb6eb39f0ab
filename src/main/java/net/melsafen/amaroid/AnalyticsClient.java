/*
 * Reports push events and page views to a remote analytics service under a server-issued session
 * id. Each public send call returns at once and queues a task on one background thread, so tasks
 * run in submission order and share the sessionId field without overlap. A task uses the cached id
 * if there is one, otherwise the id stored in default shared preferences, otherwise it asks the
 * server for a new one by posting a device description built from build info, screen, system
 * features, native ABIs and identifiers. When an event post comes back with error code 100 or 101,
 * the stored id is cleared and one new session and one repeat post follow.
 */
package net.melsafen.amaroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melsafen.amaroid.api.ApiClient;
import net.melsafen.amaroid.dto.ReqSession;
import net.melsafen.amaroid.dto.SonSession;
import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.FeatureHasher;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.util.DeviceUtil;

/**
 * Sends analytics data to the analytics service. Send Push and
 * Page View events by calling sendPushEvent() and sendPageView() respectively.
 */
public final class AnalyticsClient {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static AnalyticsClient instance;
    /**
     * The three tags are copied into the session request only when a new session is created, so
     * changing them has no effect while a stored session id is still accepted.
     */
    public String tag1;
    public String tag2;
    public String tag3;
	/**
	 * Cached server session id, where null means not yet loaded or created; it is read and written
	 * only inside executor tasks.
	 */
	private Long sessionId;
    /**
     * A single worker thread, so queued events are sent one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Reads an Android system property through reflection on the hidden SystemProperties class;
	 * any failure in lookup or invocation, such as the class being absent, yields defaultValue.
	 */
	private static String getSystemProperty(String propName, String defaultValue) {
		try {
			Class spClass = Class.forName("android.os.SystemProperties");
			Method method = spClass.getMethod("get", String.class, String.class);
			return (String) method.invoke(spClass, propName, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
    public static AnalyticsClient getInstance() {
        if (instance == null) {
            instance = new AnalyticsClient();
        }
        return instance;
    }

    /**
     * The account-id literal is non-empty, so the result depends only on context being non-null; a
     * null context makes both send methods return without queuing anything.
     */
    private static boolean isAvailable(Context context) {
        return context != null && "YOUR_ACCOUNT_ID".length() > 0;
    }

    /**
     * Builds and posts a ReqSession describing this app and device, then returns the id from the
     * SonSession response. Any exception along the way, including a missing package entry or a
     * null response, is printed and turns into a null result, which callers treat as having no
     * session.
     */
    private Long createSession(Context context) {
        try {
            // The device id is looked up through the SDK's global context rather than the context
            // argument, and null or the all-zero value is replaced by the fingerprint id.
            String imei = DeviceUtil.getDeviceId(CharkhoneSdkApp.getContext());
            if (imei == null || "000000000000000".equals(imei)) {
                imei = DeviceUtil.getFingerprintId();
            }

            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ApiClient apiClient = ApiClient.getInstance();

            String hostPackageName = context.getPackageName();
            String hostVersionName = pi.versionName;
            long hostVersionCode = pi.versionCode;
            String hostTag1 = tag1;
            String hostTag2 = tag2;
            String hostTag3 = tag3;
            String hostBrand = Build.BRAND;
            String hostModel = Build.MODEL;
            Integer hostApiLevel = Build.VERSION.SDK_INT;

            // Masking keeps only the size bits of screenLayout, which the switch maps to a label.
            int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            String hostLayout;

            // A known size gives width x height in pixels plus the label, so a 1080 by 1920 normal
            // screen gives "1080x1920 normal"; any other size value, such as undefined 0, gives
            // "unknown 0".
            switch (layout) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    hostLayout = context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + " small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    hostLayout = context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + " normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    hostLayout = context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + " large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    hostLayout = context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + " x-large";
                    break;
                default:
                    hostLayout = "unknown " + layout;
            }

            Integer hostDensity = context.getResources().getDisplayMetrics().densityDpi;
            Long hostFeatureMask = getFeatureMask(context);
            // Collects every ABI name the device may report: the two legacy fields, two extra
            // properties that default to the empty string, and on Lollipop and later the full
            // SUPPORTED_ABIS list. Duplicates and empty strings are passed to the hasher as they
            // are.
            List<String> abis = new ArrayList<String>();
            abis.add(Build.CPU_ABI);
            abis.add(Build.CPU_ABI2);
            abis.add(getSystemProperty("ro.product.cpu.abi3", ""));
            abis.add(getSystemProperty("ro.product.cpu.abi4", ""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS != null) {
                abis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
            }
            Long hostNativeMask = FeatureHasher.hashNativeAbis(abis);

            // ANDROID_ID is used when present; otherwise a UUID is derived from build fields.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = generateDeviceId();
            }

            ReqSession req = new ReqSession();
            req.setPackageName(hostPackageName);
            req.setVersionName(hostVersionName);
            req.setVersionCode(hostVersionCode);
            req.setTag(hostTag1);
            req.setTag2(hostTag2);
            req.setTag3(hostTag3);
            req.setHostBrand(hostBrand);
            req.setHostModel(hostModel);
            req.setHostLayout(hostLayout);
            req.setHostApiLevel(hostApiLevel);
            req.setHostDensity(hostDensity);
            req.setHostFeatureMask(hostFeatureMask);
            req.setHostNativeMask(hostNativeMask);
            req.setDeviceIdent(androidId);
            req.setImei(imei);
            req.setImsi(null);

            SonSession sonSession = (SonSession) apiClient.sendRequest("https://ws.service.example/", "ws/analytics/session", req, SonSession.class, "YOUR_ACCOUNT_ID");
            return sonSession.getId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Derives a fallback id from build strings. shortId is "9" followed by the last digit of the
     * lengths of BOARD, BRAND, DEVICE, MANUFACTURER, MODEL and PRODUCT, so lengths 7, 5, 12, 6, 9
     * and 11 give "9752691". The UUID takes that string's hashCode as its high bits and the
     * serial's hashCode as its low bits, so unchanged build values and serial give the same id on
     * every call.
     */
    private static String generateDeviceId() {

        String shortId =
                "9" +
                        (Build.BOARD.length() % 10) + Build.BRAND.length() % 10 +
                        (Build.DEVICE.length() % 10) + Build.MANUFACTURER.length() % 10 +
                        (Build.MODEL.length() % 10) + Build.PRODUCT.length() % 10;

        String serial = null;
        try {
            // The serial comes from ro.serialno, falling back to ril.serialnumber and then to
            // "00000000" when neither can be read.
            serial = getSystemProperty("ro.serialno", getSystemProperty("ril.serialnumber", "00000000"));
        } catch (Exception e) {
            // ignored
        }
        if (serial == null) {
            serial = "00000000";
        }

        return new UUID(shortId.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Hashes the names of all system-available features into one Long via FeatureHasher; a null
     * feature array hashes an empty list.
     */
    private static Long getFeatureMask(Context context) {
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
        List<String> features = new ArrayList<String>();
        if (featureInfos != null) {
            for (FeatureInfo f : featureInfos) {
                features.add(f.name);
            }
        }
        return FeatureHasher.hashFeatures(features);
    }

    /**
     * Queues a push event for pushId and returns immediately; the caller gets no result.
     */
    public final void sendPushEvent(final Context context, final Long pushId, final String pushAction, final String pushTarget, final String userAction) {
        if (!isAvailable(context)) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Loads the session on first use, with -1 marking an absent value in preferences.
                // When nothing is stored, a new session is created and saved so that later tasks
                // and later app runs reuse it.
                if (sessionId == null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    sessionId = prefs.getLong("SDK_ANALYTICS_SESSION_ID", -1);
                    if (sessionId == -1) {
                        sessionId = null;
                    }
                    if (sessionId == null) {
                        sessionId = createSession(context);
                        // A failed createSession gives null, which is not stored.
                        if (sessionId != null)
                            prefs.edit().putLong("SDK_ANALYTICS_SESSION_ID", sessionId).apply();
                    }
                }

                ApiClient apiClient = ApiClient.getInstance();
                // If session creation failed, sessionId is still null here and is posted as it is.
                SonSuccess sonSuccess = apiClient.postPushEvent(sessionId, pushId, pushAction, pushTarget, userAction, "YOUR_ACCOUNT_ID");
                // the session was rejected: drop it and retry once with a new one
                if (sonSuccess.getErrorCode().intValue() == 101 || sonSuccess.getErrorCode().intValue() == 100) {
                    // Clearing both the field and the stored value makes the block below create a
                    // fresh session instead of reloading the rejected one.
                    sessionId = null;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().remove("SDK_ANALYTICS_SESSION_ID").apply();

                    if (sessionId == null) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        sessionId = prefs.getLong("SDK_ANALYTICS_SESSION_ID", -1);
                        if (sessionId == -1) {
                            sessionId = null;
                        }
                        if (sessionId == null) {
                            sessionId = createSession(context);
                            if (sessionId != null)
                                prefs.edit().putLong("SDK_ANALYTICS_SESSION_ID", sessionId).apply();
                        }
                    }

                    // Only one repeat post is made, and its result is not acted on.
                    sonSuccess = apiClient.postPushEvent(sessionId, pushId, pushAction, pushTarget, userAction, "YOUR_ACCOUNT_ID");
                }
            }
        });
    }

    /**
     * Follows the same flow as sendPushEvent but posts a PageView event carrying pageName.
     */
    public final void sendPageView(final Context context, final String pageName) {
        if (!isAvailable(context)) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Loads the session the same way as in sendPushEvent.
                if (sessionId == null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    sessionId = prefs.getLong("SDK_ANALYTICS_SESSION_ID", -1);
                    if (sessionId == -1) {
                        sessionId = null;
                    }
                    if (sessionId == null) {
                        sessionId = createSession(context);
                        if (sessionId != null)
                            prefs.edit().putLong("SDK_ANALYTICS_SESSION_ID", sessionId).apply();
                    }
                }

                ApiClient apiClient = ApiClient.getInstance();
                SonSuccess sonSuccess = apiClient.postPageView(sessionId, pageName, "YOUR_ACCOUNT_ID");
                // the session was rejected: drop it and retry once with a new one
                if (sonSuccess.getErrorCode().intValue() == 101 || sonSuccess.getErrorCode().intValue() == 100) {
                    // As in sendPushEvent, the rejected id is dropped from memory and preferences
                    // so that a new session is created for the repeat post.
                    sessionId = null;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().remove("SDK_ANALYTICS_SESSION_ID").apply();

                    if (sessionId == null) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        sessionId = prefs.getLong("SDK_ANALYTICS_SESSION_ID", -1);
                        if (sessionId == -1) {
                            sessionId = null;
                        }
                        if (sessionId == null) {
                            sessionId = createSession(context);
                            if (sessionId != null)
                                prefs.edit().putLong("SDK_ANALYTICS_SESSION_ID", sessionId).apply();
                        }
                    }

                    sonSuccess = apiClient.postPageView(sessionId, pageName, "YOUR_ACCOUNT_ID");
                }
            }
        });
    }
}
