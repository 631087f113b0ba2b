package com.atlassian.sal.api.transaction;

/**
 * Stand-in for Confluence's TransactionTemplate, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class TransactionTemplate {
}
