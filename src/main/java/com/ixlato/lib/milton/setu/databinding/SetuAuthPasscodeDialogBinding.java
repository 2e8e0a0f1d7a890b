/*
 * Binds a passcode dialog layout under a LinearLayout root: an entry field, ten digit buttons, and
 * backspace and submit image buttons. inflate builds the view tree from the layout resource,
 * attaches it to a parent only on request, and passes the root to bind. bind fetches all thirteen
 * views by id in a fixed order and constructs the binding only if each one is found. The first
 * absent id ends the search and is reported by resource name in a NullPointerException. The
 * binding only holds references and sets no listeners, so reacting to key presses and submit is up
 * to whoever uses these fields.
 */
package com.ixlato.lib.milton.setu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.milton.setu.R;
import com.google.android.material.textfield.TextInputLayout;

public final class SetuAuthPasscodeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * No separate field exists for any text field inside this layout; such a child has to be reached
   * through the TextInputLayout.
   */
  @NonNull
  public final TextInputLayout passcodeEntryTil;

  /**
   * Each digit key is its own field, passcodeKeypad0 through passcodeKeypad9, matched to its digit
   * only through the id name; bind never checks a button's label.
   */
  @NonNull
  public final Button passcodeKeypad0;

  @NonNull
  public final Button passcodeKeypad1;

  @NonNull
  public final Button passcodeKeypad2;

  @NonNull
  public final Button passcodeKeypad3;

  @NonNull
  public final Button passcodeKeypad4;

  @NonNull
  public final Button passcodeKeypad5;

  @NonNull
  public final Button passcodeKeypad6;

  @NonNull
  public final Button passcodeKeypad7;

  @NonNull
  public final Button passcodeKeypad8;

  @NonNull
  public final Button passcodeKeypad9;

  /**
   * Declared as ImageButton. A view with this id of another class is still found by the lookup,
   * but assigning it in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageButton passcodeKeypadBackspace;

  @NonNull
  public final ImageButton passcodeKeypadSubmit;

  private SetuAuthPasscodeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout passcodeEntryTil, @NonNull Button passcodeKeypad0,
      @NonNull Button passcodeKeypad1, @NonNull Button passcodeKeypad2,
      @NonNull Button passcodeKeypad3, @NonNull Button passcodeKeypad4,
      @NonNull Button passcodeKeypad5, @NonNull Button passcodeKeypad6,
      @NonNull Button passcodeKeypad7, @NonNull Button passcodeKeypad8,
      @NonNull Button passcodeKeypad9, @NonNull ImageButton passcodeKeypadBackspace,
      @NonNull ImageButton passcodeKeypadSubmit) {
    this.rootView = rootView;
    this.passcodeEntryTil = passcodeEntryTil;
    this.passcodeKeypad0 = passcodeKeypad0;
    this.passcodeKeypad1 = passcodeKeypad1;
    this.passcodeKeypad2 = passcodeKeypad2;
    this.passcodeKeypad3 = passcodeKeypad3;
    this.passcodeKeypad4 = passcodeKeypad4;
    this.passcodeKeypad5 = passcodeKeypad5;
    this.passcodeKeypad6 = passcodeKeypad6;
    this.passcodeKeypad7 = passcodeKeypad7;
    this.passcodeKeypad8 = passcodeKeypad8;
    this.passcodeKeypad9 = passcodeKeypad9;
    this.passcodeKeypadBackspace = passcodeKeypadBackspace;
    this.passcodeKeypadSubmit = passcodeKeypadSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetuAuthPasscodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is returned detached and without layout
    // params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetuAuthPasscodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true, parent must be non-null, or
    // the addView call below throws.
    View root = inflater.inflate(R.layout.setu_auth_passcode_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetuAuthPasscodeDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the first missing view.
    int id;
    // The lookups run in the same order as the fields, so the reported id always belongs to the
    // earliest missing view in that order.
    missingId: {
      id = R.id.passcodeEntryTil;
      TextInputLayout passcodeEntryTil = ViewBindings.findChildViewById(rootView, id);
      if (passcodeEntryTil == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad0;
      Button passcodeKeypad0 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad0 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad1;
      Button passcodeKeypad1 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad1 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad2;
      Button passcodeKeypad2 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad2 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad3;
      Button passcodeKeypad3 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad3 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad4;
      Button passcodeKeypad4 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad4 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad5;
      Button passcodeKeypad5 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad5 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad6;
      Button passcodeKeypad6 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad6 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad7;
      Button passcodeKeypad7 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad7 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad8;
      Button passcodeKeypad8 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad8 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypad9;
      Button passcodeKeypad9 = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypad9 == null) {
        break missingId;
      }

      id = R.id.passcodeKeypadBackspace;
      ImageButton passcodeKeypadBackspace = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypadBackspace == null) {
        break missingId;
      }

      id = R.id.passcodeKeypadSubmit;
      ImageButton passcodeKeypadSubmit = ViewBindings.findChildViewById(rootView, id);
      if (passcodeKeypadSubmit == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new SetuAuthPasscodeDialogBinding((LinearLayout) rootView, passcodeEntryTil,
          passcodeKeypad0, passcodeKeypad1, passcodeKeypad2, passcodeKeypad3, passcodeKeypad4,
          passcodeKeypad5, passcodeKeypad6, passcodeKeypad7, passcodeKeypad8, passcodeKeypad9,
          passcodeKeypadBackspace, passcodeKeypadSubmit);
    }
    // For example, with every digit key and backspace present but no submit button, twelve lookups
    // pass and id is R.id.passcodeKeypadSubmit. getResourceName turns it into the full resource
    // name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
