package com.k15t.vsl.base.exception;

/**
 * Stand-in for K15t's licence library: a licence that is refused.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
