/*
 * A named theme that holds one GThemeImpl per widget type in a Hashtable keyed by the type boxed
 * as an Integer. Registering a type again replaces its earlier implementation, and looking up an
 * unregistered type returns null.
 */
package com.tordetix.core.gui.Theme;

import java.util.Hashtable;

public class GTheme {
	protected String themeName = null;

	Hashtable registeredThemeImpl = new Hashtable();

	public GTheme() {
		super();
	}

	public GTheme(String themeName) {
		super();
		this.themeName = themeName;
	}

	
	public void setThemeName(String themeName)
	{
		this.themeName = themeName;
	}
	public String getThemeName() {
		return this.themeName;
	}

	public void registerThemeImpl(int widgetType, GThemeImpl themeImpl) {
		registeredThemeImpl.put(new Integer(widgetType), themeImpl);
	}

	public GThemeImpl getThemeImpl(int widgetType) {
		return (GThemeImpl) registeredThemeImpl.get(new Integer(widgetType));
	}

	public void removeThemeImpl(int widgetType) {
		registeredThemeImpl.remove(new Integer(widgetType));
	}

	public void clearAllThemeImpl() {
		registeredThemeImpl.clear();
	}
}
