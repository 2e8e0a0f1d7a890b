/*
 * Binds the health_library_coffey_cards_items layout, a LinearLayout root holding a RecyclerView
 * and a header TextView. inflate either returns the view detached or adds it to the given parent,
 * then always calls bind, which finds both children by id and throws a NullPointerException naming
 * the first one absent.
 */
package com.ixlato.lib.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.library.R;

public final class HealthLibraryCoffeyCardsItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView healthLibraryCoffeyCardsItemsRecycler;

  @NonNull
  public final TextView healthLibraryCoffeyCardsItemsTvHeader;

  private HealthLibraryCoffeyCardsItemsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView healthLibraryCoffeyCardsItemsRecycler,
      @NonNull TextView healthLibraryCoffeyCardsItemsTvHeader) {
    this.rootView = rootView;
    this.healthLibraryCoffeyCardsItemsRecycler = healthLibraryCoffeyCardsItemsRecycler;
    this.healthLibraryCoffeyCardsItemsTvHeader = healthLibraryCoffeyCardsItemsTvHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthLibraryCoffeyCardsItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthLibraryCoffeyCardsItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added by hand afterward so the returned root is
    // this layout and not the parent; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.health_library_coffey_cards_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthLibraryCoffeyCardsItemsBinding bind(@NonNull View rootView) {
    int id;
    // The recycler is looked up before the header, so when both are missing the error names the
    // recycler id.
    missingId: {
      id = R.id.healthLibraryCoffeyCardsItemsRecycler;
      RecyclerView healthLibraryCoffeyCardsItemsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCardsItemsRecycler == null) {
        break missingId;
      }

      id = R.id.healthLibraryCoffeyCardsItemsTvHeader;
      TextView healthLibraryCoffeyCardsItemsTvHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthLibraryCoffeyCardsItemsTvHeader == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups succeed; a different root type fails here
      // with ClassCastException, not with the missing-view message.
      return new HealthLibraryCoffeyCardsItemsBinding((LinearLayout) rootView,
          healthLibraryCoffeyCardsItemsRecycler, healthLibraryCoffeyCardsItemsTvHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
