/*
 * Binds a drawer icon layout: a FrameLayout root that contains an ImageView icon and a badge made
 * of a FrameLayout and a TextView. inflate builds the view tree and passes its root to bind. bind
 * looks up each required child by ID in turn and builds the binding only when every lookup
 * succeeds. The container field is not a lookup result but the root itself, so it and getRoot()
 * always return the same instance.
 */
package com.ixlato.lib.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.homescreen.R;

public final class HomescreenDrawerCustomIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This view is found by ID under the root, and it is a different view from
   * homescreenDrawerCustomIconFrameLayoutContainer, which is the root.
   */
  @NonNull
  public final FrameLayout homescreenDrawerCustomIconFrameLayoutBadgeContainer;

  @NonNull
  public final FrameLayout homescreenDrawerCustomIconFrameLayoutContainer;

  @NonNull
  public final ImageView homescreenDrawerCustomIconIv;

  /**
   * bind only checks that this view exists somewhere under the root. It does not check that it
   * sits inside the badge container.
   */
  @NonNull
  public final TextView homescreenDrawerCustomIconTvBadgeText;

  private HomescreenDrawerCustomIconBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout homescreenDrawerCustomIconFrameLayoutBadgeContainer,
      @NonNull FrameLayout homescreenDrawerCustomIconFrameLayoutContainer,
      @NonNull ImageView homescreenDrawerCustomIconIv,
      @NonNull TextView homescreenDrawerCustomIconTvBadgeText) {
    this.rootView = rootView;
    this.homescreenDrawerCustomIconFrameLayoutBadgeContainer = homescreenDrawerCustomIconFrameLayoutBadgeContainer;
    this.homescreenDrawerCustomIconFrameLayoutContainer = homescreenDrawerCustomIconFrameLayoutContainer;
    this.homescreenDrawerCustomIconIv = homescreenDrawerCustomIconIv;
    this.homescreenDrawerCustomIconTvBadgeText = homescreenDrawerCustomIconTvBadgeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenDrawerCustomIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenDrawerCustomIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. If attachToParent is true, the root is added to
    // the parent below, which then must not be null.
    View root = inflater.inflate(R.layout.homescreen_drawer_custom_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenDrawerCustomIconBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in this order: badge container, icon, then badge text. The first missing view
    // breaks out with id still holding its ID, so later views go unchecked.
    missingId: {
      id = R.id.homescreenDrawerCustomIconFrameLayoutBadgeContainer;
      FrameLayout homescreenDrawerCustomIconFrameLayoutBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (homescreenDrawerCustomIconFrameLayoutBadgeContainer == null) {
        break missingId;
      }

      // The root is cast between two lookups, so a root that is not a FrameLayout throws
      // ClassCastException only after the badge container has been found.
      FrameLayout homescreenDrawerCustomIconFrameLayoutContainer = (FrameLayout) rootView;

      id = R.id.homescreenDrawerCustomIconIv;
      ImageView homescreenDrawerCustomIconIv = ViewBindings.findChildViewById(rootView, id);
      if (homescreenDrawerCustomIconIv == null) {
        break missingId;
      }

      id = R.id.homescreenDrawerCustomIconTvBadgeText;
      TextView homescreenDrawerCustomIconTvBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (homescreenDrawerCustomIconTvBadgeText == null) {
        break missingId;
      }

      // The root is cast again here, and the result is the same object passed as
      // homescreenDrawerCustomIconFrameLayoutContainer.
      return new HomescreenDrawerCustomIconBinding((FrameLayout) rootView,
          homescreenDrawerCustomIconFrameLayoutBadgeContainer,
          homescreenDrawerCustomIconFrameLayoutContainer, homescreenDrawerCustomIconIv,
          homescreenDrawerCustomIconTvBadgeText);
    }
    // id names the first view that failed. For example, if the icon is missing, the message ends
    // with homescreenDrawerCustomIconIv's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
