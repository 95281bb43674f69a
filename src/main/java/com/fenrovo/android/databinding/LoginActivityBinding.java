/*
 * Holds typed references to the login form's root LinearLayout, its two EditTexts and three
 * buttons, found once by id. inflate passes the inflated root to bind. bind looks up
 * lost_pw_button, password, sign_in_button, sign_up_button and username in that order and throws a
 * NullPointerException naming the first one it cannot find.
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
 * View binding of the login_activity layout (LoginActivity).
 */
public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button lostPwButton;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final EditText username;

  private LoginActivityBinding(@NonNull LinearLayout rootView, @NonNull Button lostPwButton, @NonNull EditText password, @NonNull Button signInButton, @NonNull Button signUpButton, @NonNull EditText username) {
    this.rootView = rootView;
    this.lostPwButton = lostPwButton;
    this.password = password;
    this.signInButton = signInButton;
    this.signUpButton = signUpButton;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root, not the parent; the manual
    // addView then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Worked case: if both password and username are absent, the search stops at password, so only
    // that id is reported.
    missingId: {
      id = R.id.lost_pw_button;
      Button lostPwButton = rootView.findViewById(id);
      if (lostPwButton == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = rootView.findViewById(id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      Button signUpButton = rootView.findViewById(id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all five views exist; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new LoginActivityBinding((LinearLayout) rootView, lostPwButton, password, signInButton, signUpButton, username);
    }
    // getResourceName yields the full package:type/entry name, for example one ending in
    // ':id/password', and itself throws if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
