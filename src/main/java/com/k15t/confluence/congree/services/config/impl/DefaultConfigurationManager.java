/*
 * Persists the integration config as one JSON string in the global Bandana context under a fixed
 * key. getConfig first runs the license check but only logs a failure. It then returns the stored
 * config, or a fresh empty one when nothing usable is stored. updateConfig marks the config valid,
 * serializes it through validate, stores the JSON and returns it re-read through getConfig.
 */
package com.k15t.confluence.congree.services.config.impl;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class DefaultConfigurationManager implements ConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultConfigurationManager.class);

    private static final String BANDANA_KEY_CONFIG = "com.k15t.confluence.congree.config";

    @Inject
    BandanaManager bandanaManager;

    @Inject
    LicenseManager licenseManager;

    @Override
    public IntegrationConfig getConfig() {
        try {
            // A license failure does not block reading the config.
            licenseManager.validateLicense();
        } catch (LicenseException e) {
            logger.error(e.getMessage());
        }

        Object object = bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_CONFIG);

        // Bandana returns an Object, and any value that is not a String falls through to the empty
        // default.
        if (object instanceof String) {
            String jsonString = (String) object;

            if (StringUtils.isNotBlank(jsonString)) {
                try {
                    return CongreeMappingUtils.deserialize(jsonString, IntegrationConfig.class);
                } catch (IOException e) {
                    // the stored JSON contains the secret, so it is not logged
                    logger.error("Unable to deserialize JSON from Bandana: " + e.getMessage(), e);
                }
            }
        }

        // The fallback has valid false and null settings, which callers can use to tell that no
        // usable config is stored.
        return new IntegrationConfig();
    }

    @Override
    public IntegrationConfig updateConfig(IntegrationConfig configuration) {
        // Set before serialization, so the flag is already true when the object is turned into
        // JSON.
        configuration.setValid();
        // Despite the name, this holds the JSON of the config that was just passed in.
        String oldConfig = validate(configuration);
        if (StringUtils.isNotBlank(oldConfig)) {
            bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, BANDANA_KEY_CONFIG, oldConfig);
            // Reading back returns what was actually persisted, and it repeats the license check.
            return getConfig();
        } else {
            throw new IllegalArgumentException("provided config is empty or has only whitespaces");
        }
    }

    @Override
    public String validate(IntegrationConfig configuration) {
        // Null is rejected here, before serialization is attempted.
        if (configuration == null) {
            throw new IllegalArgumentException("config MUST be specified!");
        }

        try {
            return CongreeMappingUtils.serialize(configuration);
        } catch (IOException e) {
            logger.error("Unable to serialize config: " + e.getMessage(), e);
            // The serialization error is logged and then replaced by a generic argument error.
            throw new IllegalArgumentException("provided config is not valid");
        }
    }

}
