package com.atlassian.confluence.xhtml.api;

/**
 * Stand-in for Confluence's EditorFormatService, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class EditorFormatService {
}
