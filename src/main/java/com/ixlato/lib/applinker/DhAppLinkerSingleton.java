/*
 * Holds the app's link handler for the link entry activities (DhAppLinkerShadowActivity and the
 * dynamic-link one). The app sets it once at start through init with a Builder.
 */
package com.ixlato.lib.applinker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Single;

public class DhAppLinkerSingleton
{
	private static DhAppLinkerSingleton instance;

	private final LinkHandler linkHandler;

	private DhAppLinkerSingleton(Builder builder)
	{
		this.linkHandler = builder.linkHandler;
	}

	public static synchronized void init(Context context, Builder builder)
	{
		if (builder.linkHandler == null)
		{
			throw new IllegalArgumentException("Error a link handler is needed");
		}
		instance = new DhAppLinkerSingleton(builder);
	}

	public static synchronized DhAppLinkerSingleton getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException("Error DhAppLinkerSingleton.init was not called");
		}
		return instance;
	}

	public LinkHandler getLinkHandler()
	{
		return linkHandler;
	}

	public static class Builder
	{
		private LinkHandler linkHandler;

		public Builder linkHandler(LinkHandler linkHandler)
		{
			this.linkHandler = linkHandler;
			return this;
		}
	}

	/**
	 * Turns a link into the intent to start and the back stack to put under it.
	 */
	public interface LinkHandler
	{
		/**
		 * Returned by getIntentForUri when no screen answers the link.
		 */
		Intent NONE = new Intent();

		Single<Intent> getIntentForUri(Uri uri);

		Intent[] getBackStackForUri(Uri uri, Intent intentForBackStack);

		Single<AppLinkerItem> getAppLinkerItem(Uri uri);
	}
}
