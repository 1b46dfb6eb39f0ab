// Replacement for the Tapsell SDK's cache manager: suggestion records kept as JSON in shared preferences.
package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.models.SuggestionRecord;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    static final String RECORDS = "check-app-installation";

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public static void initialize() {
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("tapsell-cache", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static synchronized SuggestionRecord[] getSuggestionRecords(Context context) {
        String json = context.getSharedPreferences("tapsell-cache", Context.MODE_PRIVATE).getString(RECORDS, null);
        return json == null ? new SuggestionRecord[0] : GsonHelper.getCustomGson().fromJson(json, SuggestionRecord[].class);
    }

    /** Adds the record, replacing one kept for the same suggestion. */
    public static synchronized void save(Context context, SuggestionRecord record) {
        List<SuggestionRecord> records = new ArrayList<>(Arrays.asList(getSuggestionRecords(context)));
        records.removeIf(r -> r.suggestionId != null && r.suggestionId.equals(record.suggestionId));
        records.add(record);
        putString(context, RECORDS, GsonHelper.getCustomGson().toJson(records));
    }
}
