/*
 * Binds the video web activity layout, whose root must be a FrameLayout containing a WebView with
 * a fixed ID. inflate always inflates without attaching and adds the view to the parent afterwards
 * only when asked. bind looks the WebView up and throws a NullPointerException naming the missing
 * resource ID when it is absent.
 */
package com.ixlato.lib.common.action.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.common.action.R;

public final class CommonActionVideoWebActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView commonActionVideoWebActivityWebView;

  private CommonActionVideoWebActivityBinding(@NonNull FrameLayout rootView,
      @NonNull WebView commonActionVideoWebActivityWebView) {
    this.rootView = rootView;
    this.commonActionVideoWebActivityWebView = commonActionVideoWebActivityWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonActionVideoWebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonActionVideoWebActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here and the view is added by hand, so bind always
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.common_action_video_web_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActionVideoWebActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets the lookup exit early with id still set, so the exception below can
    // report which view was missing.
    missingId: {
      id = R.id.commonActionVideoWebActivityWebView;
      WebView commonActionVideoWebActivityWebView = ViewBindings.findChildViewById(rootView, id);
      if (commonActionVideoWebActivityWebView == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new CommonActionVideoWebActivityBinding((FrameLayout) rootView,
          commonActionVideoWebActivityWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
