/*
 * Binds the health_library_coffey_common_more_button layout, a RelativeLayout root with an icon
 * ImageView and a TextView. inflate always ends in bind, which finds the two children by id and
 * throws a NullPointerException naming the first one missing. The root is exposed both through
 * getRoot and as a public field, and both hold the same object.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyCommonMoreButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView healthLibraryCoffeyCommonMoreButtonImageViewIcon;

  /**
   * Holds the root view itself, not a separate child, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout healthLibraryCoffeyCommonMoreButtonRelativeLayout;

  @NonNull
  public final TextView healthLibraryCoffeyCommonMoreButtonTv;

  private HealthLibraryCoffeyCommonMoreButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView healthLibraryCoffeyCommonMoreButtonImageViewIcon,
      @NonNull RelativeLayout healthLibraryCoffeyCommonMoreButtonRelativeLayout,
      @NonNull TextView healthLibraryCoffeyCommonMoreButtonTv) {
    this.rootView = rootView;
    this.healthLibraryCoffeyCommonMoreButtonImageViewIcon = healthLibraryCoffeyCommonMoreButtonImageViewIcon;
    this.healthLibraryCoffeyCommonMoreButtonRelativeLayout = healthLibraryCoffeyCommonMoreButtonRelativeLayout;
    this.healthLibraryCoffeyCommonMoreButtonTv = healthLibraryCoffeyCommonMoreButtonTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyCommonMoreButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthLibraryCoffeyCommonMoreButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand afterward, so the returned root is the
    // RelativeLayout. Calling with attachToParent true and a null parent throws at addView.
    View root = inflater.inflate(R.layout.health_library_coffey_common_more_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthLibraryCoffeyCommonMoreButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run icon first, then text, so the icon id is reported whenever both are missing.
    missingId: {
      id = R.id.healthLibraryCoffeyCommonMoreButtonImageViewIcon;
      ImageView healthLibraryCoffeyCommonMoreButtonImageViewIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCommonMoreButtonImageViewIcon == null) {
        break missingId;
      }

      // Taken from the root by cast, not by id, so a root that is not a RelativeLayout throws
      // ClassCastException here, before the text lookup runs.
      RelativeLayout healthLibraryCoffeyCommonMoreButtonRelativeLayout = (RelativeLayout) rootView;

      id = R.id.healthLibraryCoffeyCommonMoreButtonTv;
      TextView healthLibraryCoffeyCommonMoreButtonTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCommonMoreButtonTv == null) {
        break missingId;
      }

      return new HealthLibraryCoffeyCommonMoreButtonBinding((RelativeLayout) rootView,
          healthLibraryCoffeyCommonMoreButtonImageViewIcon,
          healthLibraryCoffeyCommonMoreButtonRelativeLayout, healthLibraryCoffeyCommonMoreButtonTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
