/*
 * Reads, replaces and validates the stored integration settings; tests supply them through
 * updateConfig.
 */
package com.k15t.confluence.congree.services.config;

public interface ConfigurationManager {

    IntegrationConfig getConfig();

    IntegrationConfig updateConfig(IntegrationConfig configuration);

    String validate(IntegrationConfig configuration);
}
