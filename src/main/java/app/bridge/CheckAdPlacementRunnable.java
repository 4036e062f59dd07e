package app.bridge;

/**
 * Holds the key and both ints, then passes them in the same order to checkAdPlacement when run.
 */
class CheckAdPlacementRunnable implements Runnable {
    final StoreBase store;
    final int v1;
    final int v2;
    final String key;

    CheckAdPlacementRunnable(StoreBase storeBase, String s, int i, int i2) {
        store = storeBase;
        key = s;
        v1 = i;
        v2 = i2;
    }

    @Override
    public void run() {
        store.checkAdPlacement(key, v1, v2);
    }
}
