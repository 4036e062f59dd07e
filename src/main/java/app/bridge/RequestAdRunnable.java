/*
 * Keeps the ad request string and passes it to the store's requestAd when run.
 */
package app.bridge;

class RequestAdRunnable implements Runnable {
    final StoreBase store;
    final String text;

    RequestAdRunnable(StoreBase storeBase, String s) {
        store = storeBase;
        text = s;
    }

    @Override
    public void run() {
        store.requestAd(text);
    }
}
