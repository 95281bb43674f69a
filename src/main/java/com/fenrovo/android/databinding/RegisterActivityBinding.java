/*
 * Binds the register layout's views to typed fields. Both inflate overloads build the view tree
 * from R.layout.register_activity and pass its root to bind. bind looks up each required child by
 * id and returns a binding only when all six are found, so every public field of a returned
 * instance is non-null. getRoot hands back the LinearLayout that the layout inflates to, which is
 * what an activity passes to setContentView.
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import com.fenrovo.android.R;

/**
 * View binding of the register_activity layout (SignUpActivity).
 */
public final class RegisterActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final TextView rulesPrompt;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private RegisterActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText email, @NonNull EditText password, @NonNull Button registerButton, @NonNull TextView rulesPrompt, @NonNull EditText username, @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.email = email;
    this.password = password;
    this.registerButton = registerButton;
    this.rulesPrompt = rulesPrompt;
    this.username = username;
    this.usernameLayout = usernameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes get no parent to resolve against, so the
    // returned view carries no parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. The parent then still supplies layout params, and
    // the returned view is the layout's own root. With true, LayoutInflater would return the
    // parent instead, and bind would search from the wrong view.
    View root = inflater.inflate(R.layout.register_activity, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // The ids are checked in a fixed order, so the message names the first absent one. For
    // example, with both email and username missing, it names email.
    missingId: {
      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.rules_prompt;
      TextView rulesPrompt = rootView.findViewById(id);
      if (rulesPrompt == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_layout;
      TextInputLayout usernameLayout = rootView.findViewById(id);
      if (usernameLayout == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; any other root type fails with a
      // ClassCastException here, not with the missing-view message.
      return new RegisterActivityBinding((LinearLayout) rootView, email, password, registerButton, rulesPrompt, username, usernameLayout);
    }
    // getResourceName gives the full "package:id/entry" name, so the message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
