// Stand-in for the Paper API (see README.md): values by key, each read back only as the type it was set as.
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer extends HashMap<NamespacedKey, Object> {

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { put(key, value); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.type.isInstance(get(key)); }

    /**
     * A wrong type gives null; Paper throws.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) { return has(key, type) ? type.type.cast(get(key)) : null; }
}
