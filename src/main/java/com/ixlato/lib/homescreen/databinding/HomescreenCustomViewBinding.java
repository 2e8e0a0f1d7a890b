/*
 * Binds a layout whose FrameLayout root hosts a single ComposeView, so Compose content can sit
 * inside a view-based container. inflate creates the tree from resources and passes its root to
 * bind. bind needs the ComposeView child and throws NullPointerException with its resource name if
 * that child is not found.
 */
package com.ixlato.lib.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.homescreen.R;

public final class HomescreenCustomViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This child is required: bind never builds a binding without it.
   */
  @NonNull
  public final ComposeView homescreenCustomViewComposeView;

  private HomescreenCustomViewBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView homescreenCustomViewComposeView) {
    this.rootView = rootView;
    this.homescreenCustomViewComposeView = homescreenCustomViewComposeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets parent supply layout params, while attaching
    // is left to the branch below.
    View root = inflater.inflate(R.layout.homescreen_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenCustomViewBinding bind(@NonNull View rootView) {
    int id;
    // If the single lookup fails, control leaves the block and reaches the throw below, where id
    // names the ComposeView.
    missingId: {
      id = R.id.homescreenCustomViewComposeView;
      ComposeView homescreenCustomViewComposeView = ViewBindings.findChildViewById(rootView, id);
      if (homescreenCustomViewComposeView == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a missing child is reported before a
      // wrong root type would be noticed.
      return new HomescreenCustomViewBinding((FrameLayout) rootView,
          homescreenCustomViewComposeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
