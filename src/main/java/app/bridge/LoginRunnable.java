/*
 * Runnable that starts the store's login flow when it is executed.
 */
package app.bridge;

class LoginRunnable implements Runnable {
    final StoreBase store;

    LoginRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.login();
    }
}
