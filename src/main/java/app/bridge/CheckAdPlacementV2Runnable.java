package app.bridge;

/**
 * Holds the key and both ints, then passes them in the same order to checkAdPlacementV2 when run.
 */
class CheckAdPlacementV2Runnable implements Runnable {
    final StoreBase store;
    final int v1;
    final int v2;
    final String key;

    CheckAdPlacementV2Runnable(StoreBase storeBase, String s, int i, int i2) {
        store = storeBase;
        key = s;
        v1 = i;
        v2 = i2;
    }

    @Override
    public void run() {
        store.checkAdPlacementV2(key, v1, v2);
    }
}
