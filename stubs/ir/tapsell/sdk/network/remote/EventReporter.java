// Replacement for the Tapsell SDK's event store: events that could not be sent, kept in a JSON file until the next send.
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.cache.JsonFileStore;
import ir.tapsell.sdk.logging.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventReporter {
    static final class StoredEvent {
        String suggestionId;
        int type;
    }

    static File file(Context context) {
        return new File(context.getFilesDir(), "tapsell/events.json");
    }

    public static synchronized void storeEvent(Context context, String suggestionId, int type) {
        List<StoredEvent> events = read(context);
        StoredEvent event = new StoredEvent();
        event.suggestionId = suggestionId;
        event.type = type;
        events.add(event);
        write(context, events);
    }

    /** Takes the stored events out and sends them; one that fails again is stored again. */
    static void sendStored(final Context context) {
        List<StoredEvent> events;
        synchronized (EventReporter.class) {
            events = read(context);
            if (events.isEmpty())
                return;
            write(context, new ArrayList<StoredEvent>());
        }
        for (final StoredEvent event : events) {
            RemoteRequests.request(context, RemoteRequests.EVENTS_URL, null, RemoteRequests.event(event.suggestionId, event.type),
                    RemoteFunction.RequestMode.POST_JSON, String.class, new RemoteRequests.RequestListener() {
                        @Override
                        public void onSuccess(Object response) {
                        }

                        @Override
                        public void onFailure(int responseCode, Throwable error) {
                            storeEvent(context, event.suggestionId, event.type);
                        }

                        @Override
                        public void onNotSent() {
                            storeEvent(context, event.suggestionId, event.type);
                        }
                    }, false, true);
        }
    }

    private static List<StoredEvent> read(Context context) {
        try {
            StoredEvent[] stored = JsonFileStore.readArray(context, file(context), StoredEvent[].class);
            return stored == null ? new ArrayList<StoredEvent>() : new ArrayList<>(Arrays.asList(stored));
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return new ArrayList<>();
        }
    }

    private static void write(Context context, List<StoredEvent> events) {
        try {
            JsonFileStore.writeList(context, file(context), events);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }
}
