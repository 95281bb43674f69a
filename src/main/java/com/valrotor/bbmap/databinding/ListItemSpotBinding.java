/*
 * Wraps the list_item_spot layout so callers reach its thirteen child views through typed fields
 * instead of repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind, which finds each required child by id and passes them all to the private constructor, so
 * every instance holds a complete set of non-null views. A layout that lacks any of these ids, or
 * whose root is not a LinearLayout, fails inside bind rather than later when a field is first
 * used.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.ui.widget.CompatImageView;

public final class ListItemSpotBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, as the ViewBinding interface requires; its LinearLayout
   * type comes from the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CompatImageView buttonSave;

  @NonNull
  public final LinearLayout buttonUnpin;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView hotelinfo;

  @NonNull
  public final CompatImageView imageHasNote;

  @NonNull
  public final TextView noteContent;

  @NonNull
  public final LinearLayout noteSection;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView toplabel;

  @NonNull
  public final ImageView type;

  /**
   * Only stores its arguments; being private, it can be called only from bind, which has already
   * rejected every null. Several parameters share a type, so the argument order in bind must match
   * this list exactly, because a swap still compiles but puts the wrong view in a field.
   */
  private ListItemSpotBinding(@NonNull LinearLayout rootView, @NonNull CompatImageView buttonSave,
      @NonNull LinearLayout buttonUnpin, @NonNull TextView desc, @NonNull TextView distance,
      @NonNull TextView hotelinfo, @NonNull CompatImageView imageHasNote,
      @NonNull TextView noteContent, @NonNull LinearLayout noteSection, @NonNull ImageView photo,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull TextView toplabel,
      @NonNull ImageView type) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.buttonUnpin = buttonUnpin;
    this.desc = desc;
    this.distance = distance;
    this.hotelinfo = hotelinfo;
    this.imageHasNote = imageHasNote;
    this.noteContent = noteContent;
    this.noteSection = noteSection;
    this.photo = photo;
    this.subtitle = subtitle;
    this.title = title;
    this.toplabel = toplabel;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no LayoutParams for the root, so its layout_ attributes
   * take effect only once it is added to a container.
   */
  @NonNull
  public static ListItemSpotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSpotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams from parent while still
    // returning the layout's own root, which bind needs, rather than parent itself; attaching is
    // then done by hand. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.list_item_spot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSpotBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups run in this fixed order and stop at the first absent view, so only one missing id is
    // reported even if several are gone; for example, without note_section the lookups from photo
    // to type never run.
    missingId: {
      id = R.id.button_save;
      // findViewById searches rootView and its descendants and returns a generic type, so a view
      // with this id but of another class fails with ClassCastException at this assignment.
      CompatImageView buttonSave = rootView.findViewById(id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.button_unpin;
      LinearLayout buttonUnpin = rootView.findViewById(id);
      if (buttonUnpin == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = rootView.findViewById(id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.hotelinfo;
      TextView hotelinfo = rootView.findViewById(id);
      if (hotelinfo == null) {
        break missingId;
      }

      id = R.id.image_has_note;
      CompatImageView imageHasNote = rootView.findViewById(id);
      if (imageHasNote == null) {
        break missingId;
      }

      id = R.id.note_content;
      TextView noteContent = rootView.findViewById(id);
      if (noteContent == null) {
        break missingId;
      }

      id = R.id.note_section;
      LinearLayout noteSection = rootView.findViewById(id);
      if (noteSection == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toplabel;
      TextView toplabel = rootView.findViewById(id);
      if (toplabel == null) {
        break missingId;
      }

      id = R.id.type;
      ImageView type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast requires the inflated root to
      // be a LinearLayout.
      return new ListItemSpotBinding((LinearLayout) rootView, buttonSave, buttonUnpin, desc,
          distance, hotelinfo, imageHasNote, noteContent, noteSection, photo, subtitle, title,
          toplabel, type);
    }
    // The message carries the id's resource name, for example "com.valrotor.bbmap:id/title", so
    // the failure names the layout element to restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
