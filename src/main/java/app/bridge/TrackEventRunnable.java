package app.bridge;

import java.util.HashMap;

/**
 * Holds the event name and its data map, then passes both to store.trackEvent() when run.
 */
class TrackEventRunnable implements Runnable {
    final StoreBase store;
    final String eventName;
    final HashMap data;

    TrackEventRunnable(StoreBase storeBase, String s, HashMap hashMap) {
        store = storeBase;
        eventName = s;
        data = hashMap;
    }

    @Override
    public void run() {
        store.trackEvent(eventName, data);
    }
}
