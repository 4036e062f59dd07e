/*
 * Runnable that asks the store to exit the game when it is executed.
 */
package app.bridge;

class ExitGameRunnable implements Runnable {
    final StoreBase store;

    ExitGameRunnable(StoreBase storeBase) {
        store = storeBase;
    }

    @Override
    public void run() {
        store.exitGame();
    }
}
