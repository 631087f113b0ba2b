package com.atlassian.confluence.pages;

/**
 * Stand-in for Confluence's DraftsTransitionHelper, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class DraftsTransitionHelper {
}
