package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Confluence's Bandana store, kept in memory. With lookup, a space that holds no value answers with the
 * global one.
 */
public class BandanaManager {

    /**
     * Values live only in this map and are lost with the instance, unlike Confluence, which stores
     * Bandana values persistently.
     */
    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public Object getValue(BandanaContext context, String key) {
        return getValue(context, key, true);
    }

    public Object getValue(BandanaContext context, String key, boolean lookUp) {
        Object value = values.getOrDefault(context, Map.of()).get(key);
        if (value == null && lookUp && !ConfluenceBandanaContext.GLOBAL_CONTEXT.equals(context)) {
            return getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, key, false);
        }
        return value;
    }

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void removeValue(BandanaContext context, String key) {
        values.getOrDefault(context, new ConcurrentHashMap<>()).remove(key);
    }
}
