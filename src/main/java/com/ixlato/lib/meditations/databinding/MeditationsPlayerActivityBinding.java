/*
 * Wraps the meditations player layout, whose root view is itself the FrameLayout used as the
 * fragment container, so both fields refer to one object. inflate turns the layout resource into a
 * view tree and passes its root to bind. bind casts that root and builds the binding, so getRoot()
 * and the container field can be used interchangeably.
 */
package com.ixlato.lib.meditations.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlato.lib.meditations.R;

public final class MeditationsPlayerActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout meditationsPlayerActivityFrameLayoutFragmentContainer;

  private MeditationsPlayerActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout meditationsPlayerActivityFrameLayoutFragmentContainer) {
    this.rootView = rootView;
    this.meditationsPlayerActivityFrameLayoutFragmentContainer = meditationsPlayerActivityFrameLayoutFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeditationsPlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeditationsPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only borrows parent's layout params.
    // Adding to parent happens just below and only on request, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.meditations_player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeditationsPlayerActivityBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView", before the cast can be reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made because the container is the root itself; a root of any other class
    // fails this cast with ClassCastException.
    FrameLayout meditationsPlayerActivityFrameLayoutFragmentContainer = (FrameLayout) rootView;

    return new MeditationsPlayerActivityBinding((FrameLayout) rootView, meditationsPlayerActivityFrameLayoutFragmentContainer);
  }
}
