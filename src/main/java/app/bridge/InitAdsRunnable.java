/*
 * Runnable that starts ad initialization on the store when it is executed.
 */
package app.bridge;

class InitAdsRunnable implements Runnable {
    final StoreBase store;

    InitAdsRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.initAds();
    }
}
