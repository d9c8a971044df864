/*
 * Registry of GTheme objects by name, with one theme picked as the default.
 */
package com.tordetix.core.gui.Theme;

import java.util.Enumeration;
import java.util.Hashtable;

public class GThemeManager {
	Hashtable registeredThemes = new Hashtable();

	GTheme defaultTheme;

	/**
	 * Looks the name up by equals first, then scans the keys for that exact String instance, and
	 * returns null if neither finds it.
	 */
	GTheme getTheme(String themeName) {
		GTheme tempTheme = (GTheme) registeredThemes.get(themeName);
		if (tempTheme != null) {
			return tempTheme;
		} else {
			Enumeration enumTheme = registeredThemes.keys();
			while (enumTheme.hasMoreElements()) {
				String tempStr = (String) enumTheme.nextElement();
				if (tempStr == themeName) {
					return (GTheme) registeredThemes.get(tempStr);
				}
			}
			return null;
		}
	}

	public void registerTheme(String themeName, GTheme registeredTheme) {
		// A null name or theme is ignored, and a repeated name replaces the earlier theme.
		if ((themeName != null) && (registeredTheme != null)) {
			registeredThemes.put(themeName, registeredTheme);
		}
	}

	/**
	 * Resolves the name now, so a later removeTheme or clearTheme leaves the default in place. An
	 * unknown name sets the default to null.
	 */
	public void setDefaultTheme(String themeName) {
		defaultTheme = getTheme(themeName);
	}

	public GTheme getDefaultTheme() {
		return defaultTheme;
	}

	public void removeTheme(String themeName) {
		registeredThemes.remove(themeName);
	}

	public void clearTheme() {
		registeredThemes.clear();
	}
}
