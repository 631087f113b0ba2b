package com.atlassian.cache;

/**
 * Stand-in for Atlassian Cache's settings: how long an entry lives after its last access, and after it was loaded.
 */
public record CacheSettings(long expireAfterAccessMillis, long expireAfterWriteMillis) {
}
