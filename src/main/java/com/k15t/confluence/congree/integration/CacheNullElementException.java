package com.k15t.confluence.congree.integration;

/**
 * Thrown by a cache loader that has no value to keep for a key.
 */
public class CacheNullElementException extends RuntimeException {

    public CacheNullElementException() {
    }

    public CacheNullElementException(String message) {
        super(message);
    }
}
