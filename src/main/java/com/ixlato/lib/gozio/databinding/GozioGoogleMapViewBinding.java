/*
 * Wraps an inflated map layout whose root is itself a FragmentContainerView, and exposes that root
 * both through getRoot() and as a named public field. Callers either use an inflate overload,
 * which inflates and then hands off to bind, or pass an already inflated root straight to bind.
 */
package com.ixlato.lib.gozio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.ixlato.lib.gozio.R;

public final class GozioGoogleMapViewBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView gozioGoogleMapViewFragmentContainerView;

  private GozioGoogleMapViewBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView gozioGoogleMapViewFragmentContainerView) {
    this.rootView = rootView;
    this.gozioGoogleMapViewFragmentContainerView = gozioGoogleMapViewFragmentContainerView;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GozioGoogleMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GozioGoogleMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here with attachToParent false so it can supply layout params, while
    // attaching is left to the branch below so the same root still goes to bind.
    View root = inflater.inflate(R.layout.gozio_google_map_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GozioGoogleMapViewBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a message naming rootView, because the cast below would
    // otherwise let null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the only view in this binding, so both fields refer to the same object, and a
    // root of any other type throws ClassCastException.
    FragmentContainerView gozioGoogleMapViewFragmentContainerView = (FragmentContainerView) rootView;

    return new GozioGoogleMapViewBinding((FragmentContainerView) rootView,
        gozioGoogleMapViewFragmentContainerView);
  }
}
