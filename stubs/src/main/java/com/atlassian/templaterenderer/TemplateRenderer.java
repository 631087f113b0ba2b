package com.atlassian.templaterenderer;

/**
 * Stand-in for Confluence's TemplateRenderer, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class TemplateRenderer {
}
