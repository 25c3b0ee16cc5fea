/*
 * Holds one replaceable KeyValueStore; until setStore is called, the no-op store answers each read
 * with its default.
 */
package com.cmcm.cmgame.helper;

public class KeyValueStoreHolder {

    private static KeyValueStore store = new NoOpKeyValueStore();

    public static void setStore(KeyValueStore store) {

        KeyValueStoreHolder.store = store;
    }

    public static KeyValueStore getStore() {

        return store;
    }
}
