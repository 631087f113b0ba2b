/*
 * Contract for license checks. validateLicense reports problems as a checked LicenseException,
 * while validateLicenseForRestScope reports them as a WebApplicationException for REST callers.
 */
package com.k15t.confluence.congree.services.license;

import java.net.URI;
import java.util.Optional;

import javax.ws.rs.WebApplicationException;

import org.joda.time.DateTime;

public interface LicenseManager {


    public void validateLicense() throws LicenseException;

    public boolean isNearExpirationDate();

    public Optional<DateTime> getExpirationDate();

    public boolean isLicenseInstalled();

    public URI getLicenseManagementUrl();

    public void validateLicenseForRestScope() throws WebApplicationException;

}
