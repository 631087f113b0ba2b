/*
 * remote() and replicateViaInvalidation() change nothing here; Atlassian Cache's builder records
 * both in its settings.
 */
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Atlassian Cache's settings builder. Remote and replication settings mean nothing on one node.
 */
public class CacheSettingsBuilder {

    private long expireAfterAccessMillis = Long.MAX_VALUE;
    private long expireAfterWriteMillis = Long.MAX_VALUE;

    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder replicateViaInvalidation() {
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
        expireAfterAccessMillis = unit.toMillis(duration);
        return this;
    }

    public CacheSettingsBuilder expireAfterWrite(long duration, TimeUnit unit) {
        expireAfterWriteMillis = unit.toMillis(duration);
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(expireAfterAccessMillis, expireAfterWriteMillis);
    }
}
