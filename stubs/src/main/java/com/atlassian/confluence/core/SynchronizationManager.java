package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's SynchronizationManager, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class SynchronizationManager {
}
