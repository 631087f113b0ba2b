package com.atlassian.confluence.security;

/**
 * Stand-in for Confluence's PermissionManager, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class PermissionManager {
}
