/*
 * Holds typed references to the button, image view and text view of the empty_view layout. inflate
 * adds the layout to a parent and then calls bind. bind finds the three ids in a fixed order and
 * either returns the binding or throws, naming the first id it did not find.
 */
package com.zenbevio.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenbevio.android.common.R;

import java.util.Objects;

public final class EmptyViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView promptText;

  private EmptyViewBinding(@NonNull View rootView, @NonNull Button actionButton,
      @NonNull AppCompatImageView icon, @NonNull TextView promptText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.icon = icon;
    this.promptText = promptText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message parent, before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.empty_view, parent);
    // Binding against the parent makes getRoot return that same parent, not an inflated child.
    return bind(parent);
  }

  @NonNull
  public static EmptyViewBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.action_button;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.prompt_text;
      TextView promptText = rootView.findViewById(id);
      if (promptText == null) {
        break missingId;
      }

      return new EmptyViewBinding((View) rootView, actionButton, icon, promptText);
    }
    // Turns the missing numeric id into its resource name so the exception message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
