package com.atlassian.confluence.search.v2;

/**
 * Stand-in for Confluence's SearchManager, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class SearchManager {
}
