package com.atlassian.sal.api.auth;

/**
 * Stand-in for Confluence's LoginUriProvider, which the host hands to the plugin: ComponentImporter only imports it.
 */
public class LoginUriProvider {
}
