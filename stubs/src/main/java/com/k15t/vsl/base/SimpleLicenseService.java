package com.k15t.vsl.base;

import com.k15t.vsl.base.exception.LicenseException;
import com.k15t.vsl.base.model.License;

import java.util.Optional;

/**
 * Stand-in for K15t's licence service. It always refuses: no licence is ever installed, none validates and none is
 * stored.
 */
public class SimpleLicenseService {

    public Optional<License> getLicense() {
        return Optional.empty();
    }

    public void validateLicense(String licenseData) throws LicenseException {
        throw new LicenseException("The licence stand-in accepts no licence.");
    }

    public void storeLicense(String licenseData) {
        throw new UnsupportedOperationException("The licence stand-in stores no licence.");
    }
}
