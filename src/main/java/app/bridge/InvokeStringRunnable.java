package app.bridge;

/**
 * Delivers the stored text to store.handleMessage() when run.
 */
class InvokeStringRunnable implements Runnable {
    final StoreBase store;
    final String text;

    InvokeStringRunnable(StoreBase storeBase, String s) {
        store = storeBase;
        text = s;
    }

    @Override
    public void run() {
        store.handleMessage(text);
    }
}
