/*
 * Holds typed references to the three text views and the web view of the message detail layout,
 * whose root is a LinearLayout. Both inflate overloads build the view tree from the layout
 * resource and hand it to bind. bind looks each view up by id beneath the root, in field order,
 * and constructs the binding only when all four are present. A missing view raises a
 * NullPointerException naming its resource, so a layout that drops or renames one of these ids
 * fails at bind time rather than on later use.
 */
package com.ixlato.lib.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlato.lib.message.R;

public final class MessageFragmentDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageFragmentDetailTvSender;

  @NonNull
  public final TextView messageFragmentDetailTvSentDate;

  @NonNull
  public final TextView messageFragmentDetailTvSubject;

  @NonNull
  public final WebView messageFragmentDetailWebView;

  private MessageFragmentDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageFragmentDetailTvSender,
      @NonNull TextView messageFragmentDetailTvSentDate,
      @NonNull TextView messageFragmentDetailTvSubject,
      @NonNull WebView messageFragmentDetailWebView) {
    this.rootView = rootView;
    this.messageFragmentDetailTvSender = messageFragmentDetailTvSender;
    this.messageFragmentDetailTvSentDate = messageFragmentDetailTvSentDate;
    this.messageFragmentDetailTvSubject = messageFragmentDetailTvSubject;
    this.messageFragmentDetailWebView = messageFragmentDetailWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageFragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is returned detached and gets no layout params from any parent;
    // the caller adds it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageFragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToRoot false, so root is the layout's own root rather than
    // parent. The add below runs only when attachToParent is true, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.message_fragment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageFragmentDetailBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.messageFragmentDetailTvSender;
      TextView messageFragmentDetailTvSender = ViewBindings.findChildViewById(rootView, id);
      if (messageFragmentDetailTvSender == null) {
        break missingId;
      }

      id = R.id.messageFragmentDetailTvSentDate;
      TextView messageFragmentDetailTvSentDate = ViewBindings.findChildViewById(rootView, id);
      if (messageFragmentDetailTvSentDate == null) {
        break missingId;
      }

      id = R.id.messageFragmentDetailTvSubject;
      TextView messageFragmentDetailTvSubject = ViewBindings.findChildViewById(rootView, id);
      if (messageFragmentDetailTvSubject == null) {
        break missingId;
      }

      id = R.id.messageFragmentDetailWebView;
      WebView messageFragmentDetailWebView = ViewBindings.findChildViewById(rootView, id);
      if (messageFragmentDetailWebView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the root to be a LinearLayout,
      // else ClassCastException.
      return new MessageFragmentDetailBinding((LinearLayout) rootView,
          messageFragmentDetailTvSender, messageFragmentDetailTvSentDate,
          messageFragmentDetailTvSubject, messageFragmentDetailWebView);
    }
    // For example, if only the subject view is absent, the sender and date lookups pass and id is
    // R.id.messageFragmentDetailTvSubject. getResourceName turns that id into its full
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
