/*
 * KeyValueStore that stores nothing: every put is discarded and every get returns the default the
 * caller passes, so callers run with persistence switched off.
 */
package com.cmcm.cmgame.helper;

public class NoOpKeyValueStore implements KeyValueStore {

    @Override
    public void putString(String key, String value) {

    }

    @Override
    public void putInt(String key, int value) {

    }

    @Override
    public void putLong(String key, long value) {

    }

    @Override
    public void putBoolean(String key, boolean value) {

    }

    /**
     * For example, getString("k", "x") returns "x" even right after putString("k", "y").
     */
    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

}
