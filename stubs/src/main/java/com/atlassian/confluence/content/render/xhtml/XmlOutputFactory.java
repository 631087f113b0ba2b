package com.atlassian.confluence.content.render.xhtml;

/**
 * Stand-in for Confluence's XmlOutputFactory, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class XmlOutputFactory {
}
