/*
 * Maps the list_item_search_result row onto its LinearLayout root, an icon ImageView and two
 * TextViews. The child IDs come from the platform's android.R rather than the app's R, so the
 * layout must use those framework IDs; bind looks them up in order and throws NullPointerException
 * naming the first missing one.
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

public final class ListItemSearchResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private ListItemSearchResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.icon = icon;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSearchResultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // android.R.id.icon, text1 and text2 are framework constants that other layouts can use too;
      // findViewById returns the first match in rootView's subtree.
      ImageView icon = rootView.findViewById(android.R.id.icon);
      if (icon == null) {
        id = android.R.id.icon;
        break missingId;
      }
      TextView text1 = rootView.findViewById(android.R.id.text1);
      if (text1 == null) {
        id = android.R.id.text1;
        break missingId;
      }
      TextView text2 = rootView.findViewById(android.R.id.text2);
      if (text2 == null) {
        id = android.R.id.text2;
        break missingId;
      }
      return new ListItemSearchResultBinding((LinearLayout) rootView, icon, text1, text2);
    }
    // getResourceName also resolves framework IDs, giving a name under the android package such as
    // android:id/text2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
