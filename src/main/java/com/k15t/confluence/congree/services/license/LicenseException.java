package com.k15t.confluence.congree.services.license;

/**
 * Checked exception whose message is the reason text. DefaultLicenseManager fills it with
 * localized text.
 */
public class LicenseException extends Exception {

    /**
     * Creates a new exception without cause.
     *
     * @param message message of this exception
     */
    public LicenseException(String message) {
        super(message);
    }


}
