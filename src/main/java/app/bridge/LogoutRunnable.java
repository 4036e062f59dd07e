/*
 * Runnable that starts the store's logout when it is executed.
 */
package app.bridge;

class LogoutRunnable implements Runnable {
    final StoreBase store;

    LogoutRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.logout();
    }
}
