/*
 * Keeps named integer counters in Preferences: increment reads the stored value, which defaults to
 * 0, and writes it back plus one. The first increment of a new key therefore stores 1.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;

import co.ronash.pushe.internal.prefs.Preferences;

public class CounterStore {
    

    private static volatile CounterStore instance;

    public CounterStore() {

    }

    private static CounterStore getInstance() {
        if (instance == null) {
            synchronized (CounterStore.class) {
                if (instance == null) {
                    instance = new CounterStore();
                }
            }
        }
        return instance;
    }

    public static void increment(Context context, String key) {
        // getInstance only makes sure the singleton exists. The counts live in Preferences, not in
        // the instance.
        getInstance();
        int count = readCount(context, key);
        Preferences.getInstance(context).putInt(key, ++count);
    }

    public static int getCount(Context context, String key) {
        getInstance();
        return readCount(context, key);
    }

    private static int readCount(Context context, String key) {
        return Preferences.getInstance(context).getInt(key, 0);
    }
}
