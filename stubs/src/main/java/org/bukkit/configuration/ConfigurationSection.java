// Stand-in for the Paper API (see README.md): a section of nested maps, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        ConfigurationSection sub = getConfigurationSection(path.substring(0, dot));
        return sub == null ? null : sub.get(path.substring(dot + 1));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        Object sub = map.computeIfAbsent(path.substring(0, dot), k -> new LinkedHashMap<>());
        new ConfigurationSection((Map<String, Object>) sub).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public ConfigurationSection getConfigurationSection(String path) {
        Object sub = get(path);
        return sub instanceof Map ? new ConfigurationSection((Map<String, Object>) sub) : null;
    }

    /**
     * Ignores deep and gives this level's keys only; in Bukkit, true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) for (Object v : values) list.add(String.valueOf(v));
        return list;
    }
}
