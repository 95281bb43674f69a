/*
 * Gives typed access to activity_main. bind looks up bottom_sheet, bottom_sheet_content,
 * main_content and nav_view in that order, and uses the root itself as drawerLayout. The included
 * main_content view is wrapped in a ContentMainBinding. The first lookup that returns null ends
 * binding with a NullPointerException naming that id. inflate parses the layout and always goes
 * through bind.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.valrotor.bbmap.R;

/**
 * View references for activity_main, whose root is the DrawerLayout; content_main is included
 * under the id main_content.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout bottomSheet;

  @NonNull
  public final FrameLayout bottomSheetContent;

  /**
   * The same object as the root returned by getRoot, obtained by a cast rather than by a lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A nested binding for the included layout, not a view; the views of content_main are reached
   * through it.
   */
  @NonNull
  public final ContentMainBinding mainContent;

  @NonNull
  public final NavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout bottomSheet,
      @NonNull FrameLayout bottomSheetContent, @NonNull DrawerLayout drawerLayout,
      @NonNull ContentMainBinding mainContent, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.bottomSheetContent = bottomSheetContent;
    this.drawerLayout = drawerLayout;
    this.mainContent = mainContent;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and then added by hand, so bind receives the layout's root.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so when a break leaves the block it holds the id of the view
      // that was not found.
      id = R.id.bottom_sheet;
      FrameLayout bottomSheet = rootView.findViewById(id);
      if (bottomSheet == null) {
        break missingId;
      }
      id = R.id.bottom_sheet_content;
      FrameLayout bottomSheetContent = rootView.findViewById(id);
      if (bottomSheetContent == null) {
        break missingId;
      }
      // No lookup here: the root must itself be a DrawerLayout, otherwise this cast throws
      // ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;
      id = R.id.main_content;
      View mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }
      // The nested binding is built before nav_view is checked, so any failure inside
      // ContentMainBinding.bind surfaces first.
      ContentMainBinding binding_mainContent = ContentMainBinding.bind(mainContent);
      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }
      return new ActivityMainBinding((DrawerLayout) rootView, bottomSheet, bottomSheetContent,
          drawerLayout, binding_mainContent, navView);
    }
    // Reached only by a break; the resource name of id, such as package:id/nav_view, goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
