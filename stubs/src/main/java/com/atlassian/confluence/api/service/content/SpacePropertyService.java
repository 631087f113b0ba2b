package com.atlassian.confluence.api.service.content;

/**
 * Stand-in for Confluence's SpacePropertyService, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class SpacePropertyService {
}
