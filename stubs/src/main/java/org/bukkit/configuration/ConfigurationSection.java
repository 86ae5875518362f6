// Stand-in for Bukkit's ConfigurationSection: a YAML map whose nested maps are sections and whose keys are strings.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ConfigurationSection(Map<?, ?> map) {
        map.forEach((k, v) -> values.put(String.valueOf(k), v instanceof Map<?, ?> m ? new ConfigurationSection(m) : v));
    }

    /**
     * No dotted paths into nested sections, unlike Bukkit.
     */
    public Object get(String key) { return values.get(key); }
    /**
     * deep is ignored; nested keys never appear.
     */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }
    public String getString(String key) { return getString(key, null); }
    public String getString(String key, String def) { Object v = get(key); return v == null ? def : v.toString(); }
    public int getInt(String key, int def) { return get(key) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String key, boolean def) { return get(key) instanceof Boolean b ? b : def; }
    public ConfigurationSection getConfigurationSection(String key) { return get(key) instanceof ConfigurationSection s ? s : null; }
}
