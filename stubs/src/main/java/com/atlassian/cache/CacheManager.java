package com.atlassian.cache;

/**
 * Stand-in for Atlassian Cache's manager, which the host hands to the plugin.
 */
public class CacheManager {

    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        return new Cache<>(loader, settings);
    }
}
