/*
 * Binds the health_library_coffey_common_search_view layout, which inflates straight into a
 * caller-supplied parent instead of producing its own root. inflate requires a non-null parent,
 * attaches the layout's children to it and then binds against the parent. bind finds the
 * DhSearchView and prompt TextView by id and throws a NullPointerException naming the first one
 * missing.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.component.widget.DhSearchView;
import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyCommonSearchViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final DhSearchView healthLibraryCoffeyCommonSearchViewDhSearchView;

  @NonNull
  public final TextView healthLibraryCoffeyCommonSearchViewTvPrompt;

  private HealthLibraryCoffeyCommonSearchViewBinding(@NonNull View rootView,
      @NonNull DhSearchView healthLibraryCoffeyCommonSearchViewDhSearchView,
      @NonNull TextView healthLibraryCoffeyCommonSearchViewTvPrompt) {
    this.rootView = rootView;
    this.healthLibraryCoffeyCommonSearchViewDhSearchView = healthLibraryCoffeyCommonSearchViewDhSearchView;
    this.healthLibraryCoffeyCommonSearchViewTvPrompt = healthLibraryCoffeyCommonSearchViewTvPrompt;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyCommonSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with a named NullPointerException before the inflater is called,
    // because this layout cannot be inflated without a container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so the children are looked
    // up in parent rather than in a separate root.
    inflater.inflate(R.layout.health_library_coffey_common_search_view, parent);
    return bind(parent);
  }

  @NonNull
  public static HealthLibraryCoffeyCommonSearchViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search view is looked up before the prompt, so when both are missing only the search
      // view id is named.
      id = R.id.healthLibraryCoffeyCommonSearchViewDhSearchView;
      DhSearchView healthLibraryCoffeyCommonSearchViewDhSearchView = (DhSearchView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCommonSearchViewDhSearchView == null) {
        break missingId;
      }

      id = R.id.healthLibraryCoffeyCommonSearchViewTvPrompt;
      TextView healthLibraryCoffeyCommonSearchViewTvPrompt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCommonSearchViewTvPrompt == null) {
        break missingId;
      }

      // Passes rootView through without a cast, since no particular container type is required.
      return new HealthLibraryCoffeyCommonSearchViewBinding(rootView,
          healthLibraryCoffeyCommonSearchViewDhSearchView, healthLibraryCoffeyCommonSearchViewTvPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
