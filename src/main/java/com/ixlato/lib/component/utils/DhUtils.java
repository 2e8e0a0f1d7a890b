/*
 * Static helpers shared by the component library and its callers: view visibility, empty checks,
 * soft keyboard, theme attribute lookups, SDK checks, intent resolution, version name, HTML text,
 * asset reading, number ranges, dp conversion and the appbar scroll flags of a coordinator layout.
 */
package com.ixlato.lib.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.text.HtmlCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import timber.log.Timber;

public final class DhUtils
{
	private DhUtils()
	{
	}

	/**
	 * VISIBLE when visible, GONE otherwise; a null view is ignored.
	 */
	public static void setViewVisibility(View view, boolean visible)
	{
		if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static boolean isEmpty(CharSequence text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static void closeKeyboard(IBinder windowToken, Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void closeKeyboard(View view, Context context)
	{
		closeKeyboard(view.getWindowToken(), context);
	}

	/**
	 * Hides the keyboard of the focused view, or of the window when nothing has focus.
	 */
	public static void closeKeyboard(Activity activity)
	{
		View focus = activity.getCurrentFocus();
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		closeKeyboard(view.getWindowToken(), activity);
	}

	public static void openKeyboard(Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * The drawable the theme gives the attribute, or null when it gives none.
	 */
	public static Drawable getDrawableFromAttrs(Context context, int attrId)
	{
		TypedArray a = context.obtainStyledAttributes(new int[]{attrId});
		try
		{
			return a.getDrawable(0);
		}
		finally
		{
			a.recycle();
		}
	}

	public static int getColorFromAttrs(Context context, int attrId)
	{
		TypedArray a = context.obtainStyledAttributes(new int[]{attrId});
		try
		{
			return a.getColor(0, 0);
		}
		finally
		{
			a.recycle();
		}
	}

	public static boolean isOreoOrGreater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isMarshmallowOrGreater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Whether any activity on the device answers the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * The app's version name, or an empty string when the package can't be read.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Timber.e(e, "Error reading the version name");
			return "";
		}
	}

	public static Spanned fromHtml(String html)
	{
		return HtmlCompat.fromHtml(html != null ? html : "", HtmlCompat.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Reads a text file from the assets folder, or null when it can't be read.
	 */
	public static String loadJsonFromAsset(Context context, String fileName)
	{
		try (InputStream is = context.getAssets().open(fileName))
		{
			byte[] buffer = new byte[is.available()];
			int read = 0;
			while (read < buffer.length)
			{
				int n = is.read(buffer, read, buffer.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(buffer, 0, read, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			Timber.e(e, "Error loading the asset %s", fileName);
			return null;
		}
	}

	public static boolean isBetweenOrEquals(int min, int max, int value)
	{
		return value >= min && value <= max;
	}

	public static float dpToPx(float dp, Context context)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Lets the appbar view scroll away (and come back on a downward scroll) or pins it.
	 */
	public static void setCoordinatorScroll(View appbarScrollView, boolean scroll)
	{
		ViewGroup.LayoutParams lp = appbarScrollView.getLayoutParams();
		if (lp instanceof AppBarLayout.LayoutParams)
		{
			((AppBarLayout.LayoutParams) lp).setScrollFlags(scroll
					? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
					: 0);
			appbarScrollView.setLayoutParams(lp);
		}
	}

	/**
	 * Scrolling of the appbar is only on while the list has more content than it shows.
	 */
	public static void checkRecyclerScroll(View appbarScrollView, View view)
	{
		setCoordinatorScroll(appbarScrollView, view.canScrollVertically(1) || view.canScrollVertically(-1));
	}
}
