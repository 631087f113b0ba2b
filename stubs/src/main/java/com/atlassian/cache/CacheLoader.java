package com.atlassian.cache;

/**
 * Stand-in for Atlassian Cache's loader of a missing value.
 */
public interface CacheLoader<K, V> {

    V load(K key);
}
