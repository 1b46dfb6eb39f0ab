/*
 * Holds string key/value extras for a LogEntry in an Android Bundle that is created only on first
 * use.
 */
package co.ronash.pushe.internal.log;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LogExtras implements Iterable<String> {
    private Bundle bundle;

    public LogExtras() {
    }

    public LogExtras(String... keys) {
        this();
        // Reads the arguments as key, value pairs and drops an unpaired last one. With five
        // arguments the limit is 4, so pairs (0,1) and (2,3) are stored and the fifth is ignored.
        for (int i = 0; i < (keys.length / 2 * 2); i += 2) {
            put(keys[i], keys[i + 1]);
        }
    }

    private Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public final Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        for (String key : getBundle().keySet()) {
            // bundle is non-null here because getBundle in the loop header created it.
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    public final void put(String key, String value) {
        getBundle().putString(key, value);
    }

    @Override
    final public Iterator<String> iterator() {
        // Iteration yields keys only; use toMap to get the values.
        return getBundle().keySet().iterator();
    }
}
