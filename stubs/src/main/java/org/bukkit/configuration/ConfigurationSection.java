/* Stand-in for the Bukkit API: configuration values read and written by dotted paths over nested maps. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {

    protected Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * Only this section's own keys: the stand-in does not list deep ones.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        for (Object key : map.keySet()) {
            keys.add(String.valueOf(key));
        }
        return keys;
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> value ? value : null;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<String>();
        if (get(path) instanceof List<?> value) {
            // Every item is turned into text here, maps and null included, unlike Bukkit, which
            // keeps only strings and primitive wrappers.
            for (Object item : value) {
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> value ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /**
     * A null value removes the path; missing sections on the way are created.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public ConfigurationSection createSection(String path) {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        set(path, section);
        return new ConfigurationSection(section);
    }
}
