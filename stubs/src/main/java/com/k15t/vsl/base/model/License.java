package com.k15t.vsl.base.model;

import com.k15t.vsl.base.exception.LicensePolicyException;

/**
 * Stand-in for K15t's licence library: an installed licence. The stand-in service never has one.
 */
public interface License {

    void validatePolicies() throws LicensePolicyException;

    <T> T getPolicy(Class<T> policyType);
}
