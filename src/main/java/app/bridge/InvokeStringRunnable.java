/*
 * Keeps a message string and passes it to the store's handleMessage when run.
 */
package app.bridge;

class InvokeStringRunnable implements Runnable {
    final StoreBase store;
    final String text;

    InvokeStringRunnable(StoreBase storeBase, String text) {
        store = storeBase;
        this.text = text;
    }

    @Override
    public void run() {
        store.handleMessage(text);
    }
}
