package app.bridge;

/**
 * Holds the placement and both callback ids, then passes them to checkAdPlacement when run.
 */
class CheckAdPlacementRunnable implements Runnable {
    final StoreBase store;
    final int successCallbackId;
    final int failureCallbackId;
    final String placement;

    CheckAdPlacementRunnable(StoreBase storeBase, String placement, int successCallbackId, int failureCallbackId) {
        store = storeBase;
        this.placement = placement;
        this.successCallbackId = successCallbackId;
        this.failureCallbackId = failureCallbackId;
    }

    @Override
    public void run() {
        store.checkAdPlacement(placement, successCallbackId, failureCallbackId);
    }
}
