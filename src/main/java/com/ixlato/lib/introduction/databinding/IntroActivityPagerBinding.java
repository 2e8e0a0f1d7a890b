/*
 * Inflates or wraps the intro_activity_pager layout and hands out typed references to its app bar,
 * tab strip, view pager and Compose indicator view. Both inflate overloads end in bind, which
 * looks up each required child by id and throws a NullPointerException naming the first id it
 * cannot find. The root FrameLayout is exposed twice, through getRoot and as dhActivityRoot, and
 * both refer to the same view object.
 */
package com.ixlato.lib.introduction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ixlato.lib.introduction.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class IntroActivityPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TabLayout dhActivityPagerTabLayout;

  @NonNull
  public final ViewPager dhActivityPagerViewPager;

  @NonNull
  public final FrameLayout dhActivityRoot;

  @NonNull
  public final ComposeView introIndicatorView;

  private IntroActivityPagerBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TabLayout dhActivityPagerTabLayout,
      @NonNull ViewPager dhActivityPagerViewPager, @NonNull FrameLayout dhActivityRoot,
      @NonNull ComposeView introIndicatorView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.dhActivityPagerTabLayout = dhActivityPagerTabLayout;
    this.dhActivityPagerViewPager = dhActivityPagerViewPager;
    this.dhActivityRoot = dhActivityRoot;
    this.introIndicatorView = introIndicatorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroActivityPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroActivityPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attachToParent is true, so the result is the layout's own root
    // and not the parent; parent only supplies layout params. If attachToParent is true while
    // parent is null, the addView call below throws a NullPointerException.
    View root = inflater.inflate(R.layout.intro_activity_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroActivityPagerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed, so the code after the block can report it. For example, if the tab layout is absent,
    // id equals R.id.dh_activity_pager_tab_layout at the break.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.dh_activity_pager_tab_layout;
      TabLayout dhActivityPagerTabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (dhActivityPagerTabLayout == null) {
        break missingId;
      }

      id = R.id.dh_activity_pager_view_pager;
      ViewPager dhActivityPagerViewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (dhActivityPagerViewPager == null) {
        break missingId;
      }

      // The root is cast directly instead of being looked up, so a layout whose root is not a
      // FrameLayout fails with ClassCastException rather than the missing-view error.
      FrameLayout dhActivityRoot = (FrameLayout) rootView;

      id = R.id.introIndicatorView;
      ComposeView introIndicatorView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (introIndicatorView == null) {
        break missingId;
      }

      return new IntroActivityPagerBinding((FrameLayout) rootView, appBarLayout,
          dhActivityPagerTabLayout, dhActivityPagerViewPager, dhActivityRoot, introIndicatorView);
    }
    // Turns the int id into its full resource name so the exception message names the view that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
