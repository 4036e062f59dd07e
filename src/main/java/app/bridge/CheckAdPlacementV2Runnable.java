package app.bridge;

/**
 * Holds the placement and both callback ids, then passes them to checkAdPlacementV2 when run.
 */
class CheckAdPlacementV2Runnable implements Runnable {
    final StoreBase store;
    final int successCallbackId;
    final int failureCallbackId;
    final String placement;

    CheckAdPlacementV2Runnable(StoreBase storeBase, String placement, int successCallbackId, int failureCallbackId) {
        store = storeBase;
        this.placement = placement;
        this.successCallbackId = successCallbackId;
        this.failureCallbackId = failureCallbackId;
    }

    @Override
    public void run() {
        store.checkAdPlacementV2(placement, successCallbackId, failureCallbackId);
    }
}
