/*
 * Holds typed references to the root LinearLayout, the email field and the send button of the
 * lost-password layout. inflate hands the inflated root to bind, which finds email and then
 * send_button by id and throws a NullPointerException naming the first one missing.
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrovo.android.R;

/**
 * View binding of the lost_pw_activity layout (LostPwActivity).
 */
public final class LostPwActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final Button sendButton;

  private LostPwActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText email, @NonNull Button sendButton) {
    this.rootView = rootView;
    this.email = email;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LostPwActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LostPwActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand so the layout root is returned; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.lost_pw_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LostPwActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.send_button;
      Button sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; another root type throws ClassCastException.
      return new LostPwActivityBinding((LinearLayout) rootView, email, sendButton);
    }
    // If both views are missing, id still holds R.id.email, so the message names the email field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
