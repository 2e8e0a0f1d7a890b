/*
 * App-wide holder of the toolbar callbacks that every DhToolbarHelper applies when it is built:
 * the style listener (set by the app at start) and an optional logo navigation listener.
 */
package com.ixlato.lib.component.toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class DhToolbarProvider
{
	private static DhToolbarProvider instance;

	private StyleListener styleListener;
	private DhToolbarHelper.NavigationListener logoNavigationListener;

	public static synchronized DhToolbarProvider getInstance()
	{
		if (instance == null) instance = new DhToolbarProvider();
		return instance;
	}

	public StyleListener getStyleListener()
	{
		return styleListener;
	}

	public void setStyleListener(StyleListener styleListener)
	{
		this.styleListener = styleListener;
	}

	public DhToolbarHelper.NavigationListener getLogoNavigationListener()
	{
		return logoNavigationListener;
	}

	public void setLogoNavigationListener(DhToolbarHelper.NavigationListener logoNavigationListener)
	{
		this.logoNavigationListener = logoNavigationListener;
	}

	/**
	 * Styles the toolbar of each screen as its helper is built.
	 */
	public interface StyleListener
	{
		void updateToolbarStyle(AppCompatActivity activity, DhToolbarHelper helper);
	}
}
