/*
 * Binds the shared toolbar layout's seven views, including an AppCompat Toolbar, a Compose picker
 * view and a SmoothProgressBar. inflate does not return a fresh root: it adds the layout's
 * contents straight into a required parent and binds that parent, so getRoot() returns the
 * caller's ViewGroup. bind accepts any view whose subtree contains all seven ids and checks them
 * in declaration order. It throws on the first missing id with that id's resource name.
 */
package com.ixlato.lib.milton.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.milton.common.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public final class DhIncludeToolbarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout dhIncludeToolbarView;

  @NonNull
  public final Toolbar dhToolbar;

  @NonNull
  public final ComposeView dhToolbarComposeViewPicker;

  @NonNull
  public final ImageView dhToolbarIvLogo;

  @NonNull
  public final SmoothProgressBar dhToolbarProgress;

  @NonNull
  public final TextView dhToolbarTvTitle;

  @NonNull
  public final View dhToolbarViewDivider;

  private DhIncludeToolbarBinding(@NonNull View rootView,
      @NonNull FrameLayout dhIncludeToolbarView, @NonNull Toolbar dhToolbar,
      @NonNull ComposeView dhToolbarComposeViewPicker, @NonNull ImageView dhToolbarIvLogo,
      @NonNull SmoothProgressBar dhToolbarProgress, @NonNull TextView dhToolbarTvTitle,
      @NonNull View dhToolbarViewDivider) {
    this.rootView = rootView;
    this.dhIncludeToolbarView = dhIncludeToolbarView;
    this.dhToolbar = dhToolbar;
    this.dhToolbarComposeViewPicker = dhToolbarComposeViewPicker;
    this.dhToolbarIvLogo = dhToolbarIvLogo;
    this.dhToolbarProgress = dhToolbarProgress;
    this.dhToolbarTvTitle = dhToolbarTvTitle;
    this.dhToolbarViewDivider = dhToolbarViewDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DhIncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because this overload always attaches the inflated views to it; a null
    // parent fails here with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
    // parent. Its return value is unused because the binding is built on parent.
    inflater.inflate(R.layout.dh_include_toolbar, parent);
    // bind searches all of parent's subtree, so views that were already in parent before this call
    // are also visible to the lookups.
    return bind(parent);
  }

  @NonNull
  public static DhIncludeToolbarBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dh_include_toolbar_view;
      FrameLayout dhIncludeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (dhIncludeToolbarView == null) {
        break missingId;
      }

      id = R.id.dh_toolbar;
      Toolbar dhToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbar == null) {
        break missingId;
      }

      id = R.id.dh_toolbar_compose_view_picker;
      ComposeView dhToolbarComposeViewPicker = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbarComposeViewPicker == null) {
        break missingId;
      }

      id = R.id.dh_toolbar_iv_logo;
      ImageView dhToolbarIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbarIvLogo == null) {
        break missingId;
      }

      id = R.id.dh_toolbar_progress;
      SmoothProgressBar dhToolbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbarProgress == null) {
        break missingId;
      }

      id = R.id.dh_toolbar_tv_title;
      TextView dhToolbarTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbarTvTitle == null) {
        break missingId;
      }

      id = R.id.dh_toolbar_view_divider;
      View dhToolbarViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (dhToolbarViewDivider == null) {
        break missingId;
      }

      // rootView is stored without a cast, so unlike the other bindings any View type is accepted
      // as the root.
      return new DhIncludeToolbarBinding(rootView, dhIncludeToolbarView, dhToolbar,
          dhToolbarComposeViewPicker, dhToolbarIvLogo, dhToolbarProgress, dhToolbarTvTitle,
          dhToolbarViewDivider);
    }
    // id is the first of the seven ids, in the order above, whose lookup returned null. For
    // example, with the toolbar present but no logo, it is R.id.dh_toolbar_iv_logo, and
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
