package com.k15t.vsl.base.model.policies;

import org.joda.time.DateTime;

/**
 * Stand-in for K15t's licence library: when a licence expires.
 */
public interface ExpirationPolicy {

    DateTime getExpiryDate();
}
