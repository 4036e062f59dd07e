/*
 * Runnable that asks the store to switch accounts when it is executed.
 */
package app.bridge;

class SwitchAccountRunnable implements Runnable {
    final StoreBase store;

    SwitchAccountRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.switchAccount();
    }
}
