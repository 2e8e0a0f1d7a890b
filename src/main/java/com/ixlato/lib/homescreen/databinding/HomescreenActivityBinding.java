/*
 * Binds the home screen activity layout: a DrawerLayout root that holds a fragment container
 * FrameLayout, a ComposeView for the bottom tabs and a FrameLayout drawer container. inflate
 * builds the tree from resources and passes its root to bind. bind finds each child by ID in a
 * fixed order and builds the binding only when all of them are found. getRoot() and
 * homescreenActivityDrawerLayout return the same DrawerLayout instance.
 */
package com.ixlato.lib.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.homescreen.R;

public final class HomescreenActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ComposeView homescreenActivityComposeViewBottomTabRoot;

  /**
   * This is the root itself, not a lookup result, so it is identical to getRoot().
   */
  @NonNull
  public final DrawerLayout homescreenActivityDrawerLayout;

  @NonNull
  public final FrameLayout homescreenActivityFrameLayoutDrawerContainer;

  private HomescreenActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull ComposeView homescreenActivityComposeViewBottomTabRoot,
      @NonNull DrawerLayout homescreenActivityDrawerLayout,
      @NonNull FrameLayout homescreenActivityFrameLayoutDrawerContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.homescreenActivityComposeViewBottomTabRoot = homescreenActivityComposeViewBottomTabRoot;
    this.homescreenActivityDrawerLayout = homescreenActivityDrawerLayout;
    this.homescreenActivityFrameLayoutDrawerContainer = homescreenActivityFrameLayoutDrawerContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params only. Attaching happens below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.homescreen_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: fragment_container, the bottom tab ComposeView, then the drawer
    // container. The first one that is missing breaks out with id still set to it, so only that
    // first absence is reported, even when several views are missing.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.homescreenActivityComposeViewBottomTabRoot;
      ComposeView homescreenActivityComposeViewBottomTabRoot = ViewBindings.findChildViewById(rootView, id);
      if (homescreenActivityComposeViewBottomTabRoot == null) {
        break missingId;
      }

      // No lookup happens here. The root is cast between two lookups, so a root that is not a
      // DrawerLayout throws ClassCastException after the first two children are found but before
      // the drawer container is checked.
      DrawerLayout homescreenActivityDrawerLayout = (DrawerLayout) rootView;

      id = R.id.homescreenActivityFrameLayoutDrawerContainer;
      FrameLayout homescreenActivityFrameLayoutDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (homescreenActivityFrameLayoutDrawerContainer == null) {
        break missingId;
      }

      // The root is cast again here, and the result is the same object already held in
      // homescreenActivityDrawerLayout.
      return new HomescreenActivityBinding((DrawerLayout) rootView, fragmentContainer,
          homescreenActivityComposeViewBottomTabRoot, homescreenActivityDrawerLayout,
          homescreenActivityFrameLayoutDrawerContainer);
    }
    // id holds whichever lookup failed last. For example, if only the drawer container is missing,
    // the message names homescreenActivityFrameLayoutDrawerContainer's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
