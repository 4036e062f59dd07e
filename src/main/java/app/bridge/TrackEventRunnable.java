/*
 * Captures an event name and its data map, then passes both to the store's trackEvent when run;
 * the map is held by reference, so changes made to it before the run are seen.
 */
package app.bridge;

import java.util.HashMap;

class TrackEventRunnable implements Runnable {
    final StoreBase store;
    final String eventName;
    final HashMap<String, Object> data;

    TrackEventRunnable(StoreBase storeBase, String eventName, HashMap<String, Object> data) {
        store = storeBase;
        this.eventName = eventName;
        this.data = data;
    }

    @Override
    public void run() {
        store.trackEvent(eventName, data);
    }
}
