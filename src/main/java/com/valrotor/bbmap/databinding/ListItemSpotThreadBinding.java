/*
 * Binds the list_item_spot_thread layout's seven child views to typed fields. An inflate overload
 * creates the layout and calls bind, which finds each child by id in a fixed order and builds the
 * instance only when all are present, otherwise throwing with the first missing id's resource
 * name.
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

public final class ListItemSpotThreadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView forum;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView preview;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView userInfo;

  @NonNull
  public final TextView userName;

  /**
   * Private and only storing its arguments, so every instance comes from bind with all seven
   * fields non-null; five parameters are TextView, so their order in bind's call must match this
   * list.
   */
  private ListItemSpotThreadBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView forum, @NonNull ImageView photo, @NonNull TextView preview,
      @NonNull TextView title, @NonNull TextView userInfo, @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.forum = forum;
    this.photo = photo;
    this.preview = preview;
    this.title = title;
    this.userInfo = userInfo;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSpotThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSpotThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_spot_thread, parent, false);
    // Inflation used parent only for LayoutParams and returned the layout root, so attaching
    // happens here, which needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSpotThreadBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // On the first null lookup the block is left with id still naming that view; for example, with
    // user_info absent, user_name is never searched and the message names user_info.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.forum;
      TextView forum = rootView.findViewById(id);
      if (forum == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.preview;
      TextView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_info;
      TextView userInfo = rootView.findViewById(id);
      if (userInfo == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ListItemSpotThreadBinding((LinearLayout) rootView, avatar, forum, photo, preview,
          title, userInfo, userName);
    }
    // getResourceName gives the id's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
