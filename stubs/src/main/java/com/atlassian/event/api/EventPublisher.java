package com.atlassian.event.api;

/**
 * Stand-in for Confluence's EventPublisher, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class EventPublisher {
}
