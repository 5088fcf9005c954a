package com.xsl.unqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.xsl.unqlite's UnqliteArray, outside code (a native UnQLite key-value store)
 * that can't be had: an array of objects under a name, kept in memory, safe to use from several
 * threads.
 */
public class UnqliteArray {

    private final List<Object> items = new ArrayList<>();

    /**
     * The native store keeps the array under this name; in memory it needs none.
     */
    public UnqliteArray(String name) {
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void add(Object item) {
        items.add(item);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int index) {
        return (T) items.get(index);
    }

    public synchronized void clear() {
        items.clear();
    }
}
