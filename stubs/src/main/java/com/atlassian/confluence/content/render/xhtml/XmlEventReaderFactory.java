package com.atlassian.confluence.content.render.xhtml;

/**
 * Stand-in for Confluence's XmlEventReaderFactory, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class XmlEventReaderFactory {
}
