package com.atlassian.sal.api.message;

/**
 * Stand-in for Confluence's LocaleResolver, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class LocaleResolver {
}
