/*
 * Binds the health_library_coffey_header_item layout, whose only view is a TextView that is also
 * the root. No id lookup takes place, and getRoot and healthLibraryCoffeyHeaderItemTv return the
 * same object.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyHeaderItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView healthLibraryCoffeyHeaderItemTv;

  private HealthLibraryCoffeyHeaderItemBinding(@NonNull TextView rootView,
      @NonNull TextView healthLibraryCoffeyHeaderItemTv) {
    this.rootView = rootView;
    this.healthLibraryCoffeyHeaderItemTv = healthLibraryCoffeyHeaderItemTv;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and attaches nothing, so the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthLibraryCoffeyHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached, then added by hand when attachToParent is true; a null
    // parent in that case throws at addView.
    View root = inflater.inflate(R.layout.health_library_coffey_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthLibraryCoffeyHeaderItemBinding bind(@NonNull View rootView) {
    // Needed because no lookup runs that would fail; casting null succeeds in Java, so without
    // this check a null root would yield a binding holding nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    TextView healthLibraryCoffeyHeaderItemTv = (TextView) rootView;

    return new HealthLibraryCoffeyHeaderItemBinding((TextView) rootView,
        healthLibraryCoffeyHeaderItemTv);
  }
}
