/*
 * Gives typed access to the views of activity_edit_note. Both inflate overloads parse the layout
 * and pass its root to bind. bind finds the text_note field and pairs it with the root, or throws
 * a NullPointerException naming the id when the field is absent.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

/**
 * View references for activity_edit_note: a LinearLayout root holding the text_note edit field.
 */
public final class ActivityEditNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText textNote;

  /**
   * Private, so every instance comes from bind, which has already checked that textNote exists.
   */
  private ActivityEditNoteBinding(@NonNull LinearLayout rootView, @NonNull EditText textNote) {
    this.rootView = rootView;
    this.textNote = textNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false and added by hand, so bind receives
    // the layout's own root, not the parent. Passing true for attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_edit_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditNoteBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup stores its id and breaks out past the return, so only a
    // missing view reaches the throw below.
    missingId: {
      EditText textNote = rootView.findViewById(R.id.text_note);
      if (textNote == null) {
        id = R.id.text_note;
        break missingId;
      }
      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActivityEditNoteBinding((LinearLayout) rootView, textNote);
    }
    // getResourceName gives the full name of the id, such as package:id/text_note, so the message
    // says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
