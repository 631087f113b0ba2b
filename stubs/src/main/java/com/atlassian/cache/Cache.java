package com.atlassian.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Atlassian Cache's cache, on Guava's: a missing key is loaded through the loader and kept; what the
 * loader throws reaches the caller.
 */
public class Cache<K, V> {

    private final LoadingCache<K, V> cache;

    Cache(CacheLoader<K, V> loader, CacheSettings settings) {
        cache = CacheBuilder.newBuilder()
                .expireAfterAccess(settings.expireAfterAccessMillis(), TimeUnit.MILLISECONDS)
                .expireAfterWrite(settings.expireAfterWriteMillis(), TimeUnit.MILLISECONDS)
                .build(com.google.common.cache.CacheLoader.from(loader::load));
    }

    public V get(K key) {
        try {
            return cache.getUnchecked(key);
        } catch (UncheckedExecutionException e) {
            throw (RuntimeException) e.getCause();
        }
    }
}
