package com.atlassian.spring.container;

import org.springframework.context.ApplicationContext;

/**
 * Stand-in for Confluence's static access to the host's container, answering from the context the host sets.
 */
public class ContainerManager {

    private static ApplicationContext context;

    public static Object getComponent(String key) {
        return context.getBean(key);
    }

    public static void setContext(ApplicationContext context) {
        ContainerManager.context = context;
    }
}
