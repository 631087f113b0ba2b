package com.atlassian.confluence.search;

/**
 * Stand-in for Confluence's ConfluenceIndexer, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class ConfluenceIndexer {
}
