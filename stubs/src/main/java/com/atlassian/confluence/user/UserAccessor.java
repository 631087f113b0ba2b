package com.atlassian.confluence.user;

/**
 * Stand-in for Confluence's UserAccessor, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class UserAccessor {
}
