package com.atlassian.confluence.setup.settings;

/**
 * Stand-in for Confluence's SettingsManager, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class SettingsManager {
}
