package com.k15t.vsl.base.exception;

/**
 * Stand-in for K15t's licence library: a licence that breaks one of its policies.
 */
public class LicensePolicyException extends LicenseException {

    public LicensePolicyException(String message) {
        super(message);
    }
}
