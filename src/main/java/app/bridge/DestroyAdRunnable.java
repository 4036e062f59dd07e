/*
 * Deferred task that tears down the current ad through the store's destroyAd when run.
 */
package app.bridge;

class DestroyAdRunnable implements Runnable {
    final StoreBase store;

    DestroyAdRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.destroyAd();
    }
}
