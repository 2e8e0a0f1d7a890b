/*
 * Binds to the toolbar views that an included layout places in an activity and offers chained
 * setters for the title, logo, navigation icon, progress bar, divider and colors. The constructor
 * looks up every view and fails fast if any is missing. It then applies the logo listener and
 * style callback from the provider returned by DhToolbarProvider.getInstance(). Colors passed to
 * setToolbarColors are stored so the hierarchy listener can reapply them whenever the toolbar
 * gains a child. Activities must forward onOptionsItemSelected so home presses reach the drawer
 * helper first and then the up-navigation listener.
 */
package com.ixlato.lib.component.toolbar;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.ixlato.lib.component.R;
import com.ixlato.lib.component.drawer.DhDrawerHelper;
import com.ixlato.lib.component.utils.DhUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class DhToolbarHelper
{


	private View divider;
	private Toolbar toolbar;
	private TextView tvTitle;
	private SmoothProgressBar progress;
	private FrameLayout view;
	private DhDrawerHelper drawerHelper;
	private AppCompatActivity activity;
	/**
	 * Defaults to true; when false, onOptionsItemSelected skips the stored up listener even if one
	 * is set.
	 */
	private boolean isNavigationSetAsUp = true;
	private NavigationListener upNavigationListener;
	/**
	 * Background color from setToolbarColors; null until that call.
	 */
	private Integer toolbarNonDefaultColor = null;
	/**
	 * Auto-size bounds and step, read from the title view at the end of init in pixels, and reused
	 * every time the title text changes.
	 */
	private Integer maxTextSize;
	private Integer minTextSize;
	private Integer granularity;
	/**
	 * Text and image colors from setToolbarColors; the hierarchy listener recolors only when both
	 * are non-null.
	 */
	private Integer toolbarNonDefaultTextColor;
	private Integer toolbarNonDefaultImageColor;
	private Integer toolbarNonDefaultDividerColor;
	private ImageView ivLogo;


	public DhToolbarHelper(AppCompatActivity activity)
	{
		this.init(activity);
	}


	/**
	 * Looks up all six views on the activity, so the content view must already be set and must
	 * contain the toolbar layout; otherwise it throws IllegalStateException.
	 */
	private void init(AppCompatActivity activity)
	{
		this.activity = activity;

		this.toolbar = activity.findViewById(R.id.dh_toolbar);
		this.divider = activity.findViewById(R.id.dh_toolbar_view_divider);
		this.tvTitle = activity.findViewById(R.id.dh_toolbar_tv_title);
		this.ivLogo = activity.findViewById(R.id.dh_toolbar_iv_logo);
		this.progress = activity.findViewById(R.id.dh_toolbar_progress);
		this.view = activity.findViewById(R.id.dh_include_toolbar_view);

		if (this.toolbar == null || divider == null || this.tvTitle == null
				|| this.ivLogo == null || this.progress == null || this.view == null)
		{
			throw new IllegalStateException("Error you need to use the dh_include_toolbar when using this class");
		}
		else
		{
			// The theme attribute replaces the layout's logo image only when it resolves to a
			// drawable.
			Drawable d = DhUtils.getDrawableFromAttrs(activity, R.attr.dh_toolbar_logo);
			if (d != null) this.ivLogo.setImageDrawable(d);

			DhToolbarProvider tp = DhToolbarProvider.getInstance();

			{
				// A logo listener registered on the provider makes both the logo and the title
				// clickable for every helper created.
				final NavigationListener listener = tp.getLogoNavigationListener();
				if (listener != null)
				{
					this.setLogoNavigationListener(listener);
				}
			}


			{
				final DhToolbarProvider.StyleListener listener = tp.getStyleListener();
				if (listener != null)
				{
					// Runs before the hierarchy listener is attached and before the auto-size
					// bounds are read, so title auto-size changes made here become the bounds used
					// later.
					listener.updateToolbarStyle(activity, this);
				}
			}

			this.toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				@Override
				public void onChildViewAdded(View parent, View child)
				{
					// Apply the registered colors when a child view such as a menu is added
					if (toolbarNonDefaultTextColor != null && toolbarNonDefaultImageColor != null)
					{
						// Recolors the whole toolbar container, not just the new child, each time
						// any child is added.
						applyViewColors(view, toolbarNonDefaultTextColor, toolbarNonDefaultImageColor);
					}
				}


				@Override
				public void onChildViewRemoved(View parent, View child)
				{

				}
			});

			minTextSize = TextViewCompat.getAutoSizeMinTextSize(tvTitle);
			maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(tvTitle);
			// Clamped to at least 1 because uniform auto-size configuration rejects a step
			// granularity of zero or less.
			granularity = Math.max(1, TextViewCompat.getAutoSizeStepGranularity(tvTitle));
		}


	}


	public DhToolbarHelper setDrawerHelper(DhDrawerHelper drawerHelper)
	{
		this.drawerHelper = drawerHelper;
		return this;
	}


	public DhDrawerHelper getDrawerHelper()
	{
		return this.drawerHelper;
	}


	public Toolbar getToolbar()
	{
		return this.toolbar;
	}


	public View getDivider()
	{
		return this.divider;
	}


	public TextView getTvTitle()
	{
		return this.tvTitle;
	}


	public ImageView getIvLogo()
	{
		return this.ivLogo;
	}


	public SmoothProgressBar getProgressView()
	{
		return this.progress;
	}


	public View getView()
	{
		return this.view;
	}


	public DhToolbarHelper setToolbarAsSupportActionBar()
	{
		// Must run before setNavigationSetAsUp for the home-as-up flag to reach an action bar.
		this.activity.setSupportActionBar(this.toolbar);

		// just prevent the app frame work from using its own title formatting
		ActionBar ab = this.activity.getSupportActionBar();
		if (ab != null) ab.setDisplayShowTitleEnabled(false);

		return this;
	}


	public DhToolbarHelper setNavigationIconAttrId(int iconAttrId)
	{
		Drawable d = DhUtils.getDrawableFromAttrs(this.activity, iconAttrId);
		this.toolbar.setNavigationIcon(d);

		return this;
	}


	public DhToolbarHelper setNavigationIcon(int iconResId)
	{
		this.toolbar.setNavigationIcon(iconResId);

		return this;
	}


	public DhToolbarHelper setNavigationSetAsUp(boolean state,
			NavigationListener l)
	{
		this.isNavigationSetAsUp = state;
		this.upNavigationListener = l;

		// With no support action bar set yet, only the stored flag and listener change.
		ActionBar ab = this.activity.getSupportActionBar();

		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(state);
		}

		return this;
	}


	/**
	 * Shows or hides the toolbar progress view
	 *
	 * @param state if true will begin progressively spinning of the progress bar
	 */
	public DhToolbarHelper showProgress(boolean state)
	{
		// Avoids restarting the progressive animation when the bar is already visible; a hide
		// request always runs, even if already hidden.
		if (state && this.progress.getVisibility() == View.VISIBLE)
			return this;

		// INVISIBLE keeps the bar's layout space, so hiding it does not shift other views.
		this.progress.setVisibility(state ? View.VISIBLE : View.INVISIBLE);

		if (state)
		{
			this.progress.progressiveStart();
		}
		else
		{
			this.progress.progressiveStop();
		}
		return this;
	}


	public DhToolbarHelper stopAllLoading()
	{
		return this.showProgress(false);
	}


	public DhToolbarHelper showToolbar(boolean state)
	{
		DhUtils.setViewVisibility(this.view, state);
		return this;
	}


	public DhToolbarHelper showDivider(boolean state)
	{
		DhUtils.setViewVisibility(this.divider, state);
		return this;
	}


	/**
	 * Used to set the logo image by attr id
	 */
	public DhToolbarHelper setLogoImageAttrId(int iconAttrId)
	{
		this.ivLogo.setImageDrawable(DhUtils.getDrawableFromAttrs(this.activity, iconAttrId));
		return this;
	}


	/**
	 * Used to set the logo image by drawable res id
	 */
	public DhToolbarHelper setLogoImage(int iconResId)
	{
		this.ivLogo.setImageResource(iconResId);
		return this;
	}


	public DhToolbarHelper setTitle(CharSequence title)
	{
		// A null or empty title shows the logo instead; for example, setTitle("") hides tvTitle
		// and shows ivLogo.
		final boolean isTitle = !TextUtils.isEmpty(title);
		this.setTitleWithSafeAutoSizing(title);
		// handle logo visibility
		DhUtils.setViewVisibility(this.ivLogo, !isTitle);
		// handle title visibility
		DhUtils.setViewVisibility(this.tvTitle, isTitle);

		return this;
	}


	/**
	 * Sets the text at the captured maximum size, then restores uniform auto sizing from a
	 * runnable posted to the title view, using the min, max and granularity captured in init.
	 */
	private void setTitleWithSafeAutoSizing(CharSequence text)
	{
		this.disableAutoTextSizing();
		this.tvTitle.setText(text);
		this.tvTitle.post(new Runnable() {
			@Override
			public void run()
			{
				enableAutoTextSizing();
			}
		});
	}


	private void disableAutoTextSizing()
	{
		// Auto sizing is turned off while the text changes and turned back on after the next layout pass
		TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tvTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
		// Pixel units match the captured bounds, which TextViewCompat reports in pixels.
		this.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
	}


	private void enableAutoTextSizing()
	{
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.tvTitle, this.minTextSize, this.maxTextSize, this.granularity, TypedValue.COMPLEX_UNIT_PX);
	}


	/**
	 * Used to set certain colors on the toolbar to manually theme or style the view instead of using the Android
	 * themes.
	 */
	public DhToolbarHelper setToolbarColors(int colorBackground,
			int colorImage,
			int colorText)
	{
		// Stored so views added later, such as menu items, get the same colors through the
		// hierarchy listener.
		this.toolbarNonDefaultColor = colorBackground;
		this.toolbarNonDefaultImageColor = colorImage;
		this.toolbarNonDefaultTextColor = colorText;

		this.toolbar.setBackgroundColor(colorBackground);
		// color all text and images except the logo
		this.applyViewColors(this.view, colorText, colorImage);

		return this;
	}


	public DhToolbarHelper setToolbarDividerColor(int colorDivider)
	{
		this.toolbarNonDefaultDividerColor = colorDivider;
		this.divider.setBackgroundColor(colorDivider);
		return this;
	}


	/**
	 * Text views get the text color plus a tint on their compound drawables. Image views other
	 * than the logo get a color filter. Any other view type is left alone. Nested groups are not
	 * walked in this call: each is recolored from a zero-delay runnable posted to it, so deeper
	 * levels are colored on later turns of the message queue.
	 */
	private void applyViewColors(ViewGroup group,
			final int colorText,
			final int colorImage)
	{
		int childCount = group.getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			final View childView = group.getChildAt(i);

			if (childView instanceof ViewGroup)
			{
				childView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						applyViewColors((ViewGroup) childView, colorText, colorImage);
					}
				}, 0);
			}
			else if (childView instanceof TextView)
			{
				final TextView textView = (TextView) childView;
				textView.setTextColor(colorText);
				this.applyTextViewDrawableColors(textView, colorImage);
			}
			else if (childView instanceof ImageView)
			{
				// don't modify the logo it should always be a actual image not a flat colored image
				if (childView != this.ivLogo)
				{
					((ImageView) childView).setColorFilter(colorImage);
				}
			}
		}
	}


	private void applyTextViewDrawableColors(TextView tv,
			int color)
	{
		// From Marshmallow on, the compound drawables get a tint list. Earlier versions get a
		// SRC_IN filter on each non-null drawable of the four, which keeps each drawable's alpha
		// shape and replaces its colors.
		if (DhUtils.isMarshmallowOrGreater())
		{
			TextViewCompat.setCompoundDrawableTintList(tv, ColorStateList.valueOf(color));
		}
		else
		{
			Drawable[] ds = tv.getCompoundDrawables();

			for (Drawable d : ds)
			{
				if (d != null)
				{
					d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
				}
			}
		}

	}


	public DhToolbarHelper showToolbarDivider(boolean visible)
	{
		DhUtils.setViewVisibility(this.divider, visible);
		return this;
	}


	public DhToolbarHelper setLogoNavigationListener(final NavigationListener listener)
	{
		// A null listener clears clicks on both the logo and the title. A non-null one closes the
		// keyboard first, and its boolean result is ignored here.
		if (listener != null)
		{
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					DhUtils.closeKeyboard(activity.getWindow().getDecorView().getApplicationWindowToken(), activity);
					listener.onPerformNavigation();
				}
			};

			this.ivLogo.setOnClickListener(clickListener);
			this.tvTitle.setOnClickListener(clickListener);
		}
		else
		{
			this.ivLogo.setOnClickListener(null);
			this.tvTitle.setOnClickListener(null);
		}

		return this;
	}


	public ActionMode startActionMode(ActionMode.Callback callback)
	{
		return this.toolbar.startActionMode(callback);
	}


	/**
	 * Provide this method call in order to let the toolbar functionality work properly for navigation button events
	 * handling.
	 *
	 * @param item the item selected from the menu
	 * @return true if the drawer or navigation listener handled the event
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home item is handled. The drawer gets the first chance; the up listener is
		// asked only while up navigation is enabled. A false result from both lets the activity
		// handle the press.
		if (item.getItemId() == android.R.id.home)
		{
			// handle the navigation button selections
			// allow drawer to override event if has a drawer
			if (this.drawerHelper != null && this.drawerHelper.onOptionsItemSelected(item))
			{
				return true;
			}

			if (this.upNavigationListener != null && this.isNavigationSetAsUp)
			{
				if (this.upNavigationListener.onPerformNavigation())
				{
					return true;
				}
			}
		}

		return false;
	}


	public interface NavigationListener
	{


		/**
		 * <p>true if handled the navigation up request<br> false if did not handle the navigation up request so it is
		 * handled by the activity</p>
		 */
		boolean onPerformNavigation();


	}


	/**
	 * This class is designed to be used for the navigation listener and works best for activities that solely use
	 * support fragments
	 * <p/>
	 * If the back stack count is > 0 then will pop the back stack else if back stack count is 0 then will call {@link
	 * android.app.Activity#finish()}
	 */
	public static class DefaultUpNavigationListenerFragments implements NavigationListener
	{


		private final AppCompatActivity activity;


		public DefaultUpNavigationListenerFragments(AppCompatActivity activity)
		{
			this.activity = activity;
		}


		@Override
		public boolean onPerformNavigation()
		{
			DhUtils.closeKeyboard(this.activity.getWindow().getDecorView().getApplicationWindowToken(), activity);

			// With zero back-stack entries the activity finishes; otherwise exactly one entry is
			// popped at once rather than scheduled. Returns true in both cases, so the activity
			// never applies its own up handling.
			if (this.activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
			{
				this.activity.finish();
			}
			else
			{
				this.activity.getSupportFragmentManager().popBackStackImmediate();
			}
			return true;
		}


	}
}
