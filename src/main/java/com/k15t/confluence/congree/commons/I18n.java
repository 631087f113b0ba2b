/*
 * Supplies the current user's locale and message texts, with a test mode held in static fields.
 * Once enableTestMode is called, test mode applies to the whole process, and nothing shown here
 * turns it off.
 */
package com.k15t.confluence.congree.commons;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

import jakarta.annotation.Nullable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18n {

    private static Logger logger = LoggerFactory.getLogger( I18n.class );

	private static boolean isTest = false;

	private static String baseName = null;

	private static ResourceBundle testModeBundle;

	public static void enableTestMode() {
		enableTestMode(null);

	}

	/**
	 * A null base name enables test mode without a bundle. A non-null name is loaded at once, so a
	 * missing bundle throws MissingResourceException here.
	 */
	public static void enableTestMode(@Nullable String baseName) {
		isTest = true;
		I18n.baseName = baseName;
		I18n.testModeBundle = baseName != null ? ResourceBundle.getBundle(baseName) : null;

	}

	public static Locale getRemoteUserLocale() {
		if (isTest) {
			return Locale.ENGLISH;
		}
		// Looked up by bean name on every call instead of being injected, so that it works from
		// static code.
		LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
		return localeManager.getLocale(AuthenticatedUserThreadLocal.get());
	}

	private static String getTextInTestMode(String key, Object... arguments) {
		if (baseName != null) {
			String formatString = null;
			try {
				formatString = testModeBundle.getString(key);
			} catch (MissingResourceException e) {
			}
			// A missing key and an empty text both fall back to the key itself. Otherwise a text
			// such as "Hello {0}" with the argument "world" gives "Hello world".
			if (StringUtils.isEmpty(formatString)) {
				return key;
			}
			return MessageFormat.format(formatString, arguments);
		} else {
			logger.warn("The baseName for the I18n class in test mode is not set, can only return the key " + key);
			return key;
		}
	}

}
