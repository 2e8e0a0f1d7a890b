/*
 * Binds the health_library_coffey_story layout, a FrameLayout root holding a single WebView.
 * inflate either returns the view detached or adds it to the given parent, then always calls bind.
 * bind finds the WebView by id and throws a NullPointerException naming that id if it is absent.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyStoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView healthLibraryCoffeyStoryWebView;

  private HealthLibraryCoffeyStoryBinding(@NonNull FrameLayout rootView,
      @NonNull WebView healthLibraryCoffeyStoryWebView) {
    this.rootView = rootView;
    this.healthLibraryCoffeyStoryWebView = healthLibraryCoffeyStoryWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyStoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthLibraryCoffeyStoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is this FrameLayout, then added by hand if requested;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.health_library_coffey_story, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthLibraryCoffeyStoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child, so the missing-view message can only ever name the
      // WebView id.
      id = R.id.healthLibraryCoffeyStoryWebView;
      WebView healthLibraryCoffeyStoryWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyStoryWebView == null) {
        break missingId;
      }

      // The FrameLayout cast runs after the lookup, so a root of another type surfaces here as
      // ClassCastException.
      return new HealthLibraryCoffeyStoryBinding((FrameLayout) rootView,
          healthLibraryCoffeyStoryWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
