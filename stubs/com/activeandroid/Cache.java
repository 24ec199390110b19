package com.activeandroid;

/** Stand-in for ActiveAndroid's Cache (not served): whether a database is open. */
public final class Cache {
    private Cache() {
    }

    public static synchronized boolean isInitialized() {
        return ActiveAndroid.database != null && ActiveAndroid.database.isOpen();
    }
}
