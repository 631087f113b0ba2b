package com.atlassian.sal.api.user;

/**
 * Stand-in for Confluence's UserManager, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class UserManager {
}
