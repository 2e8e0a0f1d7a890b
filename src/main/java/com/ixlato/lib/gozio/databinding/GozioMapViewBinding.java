/*
 * Binds the map layout, whose FrameLayout root holds a GZMMapViewNative child, and gives callers
 * typed references to both. inflate builds the view tree from resources and passes its root to
 * bind. bind looks up the native map view by ID and throws at once if that view is absent. Both
 * public fields are set once in the constructor, so each binding stays tied to a single view tree.
 */
package com.ixlato.lib.gozio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.gozio.R;
import com.goziohealth.map.GZMMapViewNative;

public final class GozioMapViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object that getRoot() returns, not a child found by ID.
   */
  @NonNull
  public final FrameLayout gozioMapViewFrameLayouter;

  @NonNull
  public final GZMMapViewNative gozioMapViewGZMMapViewNative;

  private GozioMapViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout gozioMapViewFrameLayouter,
      @NonNull GZMMapViewNative gozioMapViewGZMMapViewNative) {
    this.rootView = rootView;
    this.gozioMapViewFrameLayouter = gozioMapViewFrameLayouter;
    this.gozioMapViewGZMMapViewNative = gozioMapViewGZMMapViewNative;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GozioMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GozioMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gozio_map_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GozioMapViewBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException even when the child view exists.
    FrameLayout gozioMapViewFrameLayouter = (FrameLayout) rootView;
    int id;
    // The labeled block sends any failed lookup to one error path below, where id still holds the
    // ID that failed.
    missingId: {
      id = R.id.gozioMapViewGZMMapViewNative;
      GZMMapViewNative gozioMapViewGZMMapViewNative = ViewBindings.findChildViewById(rootView, id);
      if (gozioMapViewGZMMapViewNative == null) {
        break missingId;
      }

      return new GozioMapViewBinding((FrameLayout) rootView, gozioMapViewFrameLayouter,
          gozioMapViewGZMMapViewNative);
    }
    // The numeric id is turned into its resource name. For example, if the native map view is
    // missing, the message ends with that view's full ID name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
