/*
 * Holds typed references to the root LinearLayout and the four views of the contact form, found by
 * id once when the binding is built. Both inflate overloads inflate the layout and pass its root
 * to bind. bind looks up email, message, name and send_button in that order and throws a
 * NullPointerException naming the first id it cannot find.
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
 * View binding of the contactus_activity layout (ContactUsActivity).
 */
public final class ContactusActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText message;

  @NonNull
  public final EditText name;

  @NonNull
  public final Button sendButton;

  private ContactusActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText email, @NonNull EditText message, @NonNull EditText name, @NonNull Button sendButton) {
    this.rootView = rootView;
    this.email = email;
    this.message = message;
    this.name = name;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactusActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactusActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's own root rather than
    // the parent, then adds it by hand; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.contactus_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactusActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.send_button;
      Button sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ContactusActivityBinding((LinearLayout) rootView, email, message, name, sendButton);
    }
    // getResourceName gives the full package:type/entry name, so a missing message view yields an
    // exception message ending in ':id/message'.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
