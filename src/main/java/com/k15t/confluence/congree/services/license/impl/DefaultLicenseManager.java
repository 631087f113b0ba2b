/*
 * Implements the license checks on top of SimpleLicenseService. validateLicense fails with a
 * localized message when no license is installed or a policy check fails. The REST variant logs
 * that failure and rethrows it as a 500 JSON response. The expiry queries read the license's
 * ExpirationPolicy.
 */
package com.k15t.confluence.congree.services.license.impl;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;
import com.google.common.collect.ImmutableMap;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.base.exception.LicensePolicyException;
import com.k15t.vsl.base.model.License;
import com.k15t.vsl.base.model.policies.ExpirationPolicy;

import java.net.URI;
import java.util.Optional;

import javax.inject.Named;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Named
public class DefaultLicenseManager implements LicenseManager {

  private static final Logger logger = LoggerFactory.getLogger(DefaultLicenseManager.class);

  @Autowired
  private SimpleLicenseService licenseService;
  @Autowired
  private ApplicationProperties applicationProperties;
  @Autowired
  private I18nResolver i18nResolver;


  @Override
  public void validateLicense() throws LicenseException {
    // A missing license fails with its own message key, separate from the invalid-license one.
    License license = licenseService.getLicense().orElseThrow(() -> new LicenseException(i18nResolver.getText("scroll.acrolinx.ui.warning.license.none")));
    try {
      license.validatePolicies();
    } catch (LicensePolicyException e) {
      // The policy exception's detail is dropped, and only the localized message is passed on.
      throw new LicenseException(i18nResolver.getText("scroll.acrolinx.ui.warning.license.notvalid"));
    }
  }

  /**
   * Overload for raw license data that throws the license library's own exception type, not this
   * package's LicenseException.
   */
  public void validateLicense(String licenseData) throws com.k15t.vsl.base.exception.LicenseException {
    licenseService.validateLicense(licenseData);
  }

  public void storeLicense(String licenseData) {
    licenseService.storeLicense(licenseData);
  }

  @Override
  public boolean isNearExpirationDate() {
    // True when the expiry falls before one month from now. An expiry 20 days away therefore gives
    // true, as does one already past. Having no license or no expiry date gives false.
    return getExpirationDate()
        .map(expirationDate -> new DateTime()
            .plusMonths(1).isAfter(expirationDate))
        .orElse(false);
  }

  @Override
  public Optional<DateTime> getExpirationDate() {
    // Optional.map turns a null policy or a null expiry date into an empty result.
    return licenseService.getLicense()
        .map(license -> license.getPolicy(ExpirationPolicy.class))
        .map(ExpirationPolicy::getExpiryDate);
  }

  @Override
  public boolean isLicenseInstalled() {
    return licenseService.getLicense().isPresent();
  }

  @Override
  public URI getLicenseManagementUrl() {
    return URI.create(applicationProperties.getBaseUrl(UrlMode.ABSOLUTE)
      + "/admin/plugins/acrolinx-connector/license.action");
  }

  @Override
  public void validateLicenseForRestScope() throws WebApplicationException {
    try {
      validateLicense();
    } catch (LicenseException e) {
      logger.error("License error.", e);
      // The localized message becomes the JSON body of the error response.
      throw new WebApplicationException(licenseError(e.getMessage()));
    }
  }

  /**
   * Builds a 500 response with a marker header and a JSON body {message, severity:"Error"}.
   * ImmutableMap.of rejects null values, so reason must not be null.
   */
  static public Response licenseError(String reason) {
    Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
    return Response
      .status(status)
      .header("X-Exception-Type", "acrolinx-connector-license-problem")
      .type(MediaType.APPLICATION_JSON_TYPE)
      .entity(ImmutableMap.of("message", reason,
        "severity", "Error"))
      .build();
  }
}
