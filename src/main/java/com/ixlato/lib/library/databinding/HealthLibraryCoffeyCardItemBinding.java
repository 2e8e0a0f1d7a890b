/*
 * Binds the health_library_coffey_card_item layout, whose root is a CardView, to typed references
 * for its image view and its date and title text views. Both inflate overloads pass the new view
 * to bind, which resolves the three children in a fixed order and throws a NullPointerException
 * naming the first missing id. The root is cast only after every child has been found.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyCardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView healthLibraryCoffeyCardItemIv;

  @NonNull
  public final TextView healthLibraryCoffeyCardItemTvDate;

  @NonNull
  public final TextView healthLibraryCoffeyCardItemTvTitle;

  private HealthLibraryCoffeyCardItemBinding(@NonNull CardView rootView,
      @NonNull ImageView healthLibraryCoffeyCardItemIv,
      @NonNull TextView healthLibraryCoffeyCardItemTvDate,
      @NonNull TextView healthLibraryCoffeyCardItemTvTitle) {
    this.rootView = rootView;
    this.healthLibraryCoffeyCardItemIv = healthLibraryCoffeyCardItemIv;
    this.healthLibraryCoffeyCardItemTvDate = healthLibraryCoffeyCardItemTvDate;
    this.healthLibraryCoffeyCardItemTvTitle = healthLibraryCoffeyCardItemTvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing; the caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthLibraryCoffeyCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root pick up the parent's layout params
    // while keeping the returned view the card itself. A true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.health_library_coffey_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthLibraryCoffeyCardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, then date, then title, and only the first failure is reported. If both
    // text views are absent, the message names only the date id.
    missingId: {
      id = R.id.healthLibraryCoffeyCardItemIv;
      ImageView healthLibraryCoffeyCardItemIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCardItemIv == null) {
        break missingId;
      }

      id = R.id.healthLibraryCoffeyCardItemTvDate;
      TextView healthLibraryCoffeyCardItemTvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCardItemTvDate == null) {
        break missingId;
      }

      id = R.id.healthLibraryCoffeyCardItemTvTitle;
      TextView healthLibraryCoffeyCardItemTvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCardItemTvTitle == null) {
        break missingId;
      }

      // The CardView cast runs only after all three lookups succeed, so a root of another type
      // surfaces here as ClassCastException.
      return new HealthLibraryCoffeyCardItemBinding((CardView) rootView, healthLibraryCoffeyCardItemIv,
          healthLibraryCoffeyCardItemTvDate, healthLibraryCoffeyCardItemTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
