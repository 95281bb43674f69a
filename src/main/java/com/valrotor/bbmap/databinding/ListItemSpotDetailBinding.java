/*
 * Gives typed access to the views of the list_item_spot_detail layout, which has thirty-five
 * required children. The inflate overloads inflate the layout and pass its root to bind; bind
 * looks up each child by id in a fixed order and either builds the binding or throws for the first
 * id it cannot find. Because only bind calls the private constructor, every field of an instance
 * is a non-null view of the declared class.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.ui.widget.CompatButton;
import com.valrotor.bbmap.ui.widget.CompatTextView;

public final class ListItemSpotDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed LinearLayout because bind casts the inflated root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as CompatTextView, so the view with id address must be that class or a subclass, or
   * bind throws ClassCastException. The same holds for desc, gazetteer, opening, phone, photoref
   * and website.
   */
  @NonNull
  public final CompatTextView address;

  @NonNull
  public final TextView buttonAllSearch;

  @NonNull
  public final TextView buttonCustomSearch;

  @NonNull
  public final TextView buttonEditNote;

  @NonNull
  public final TextView buttonForum;

  /**
   * The four CompatButton fields, buttonMap, buttonNavi, buttonPhotos and buttonSave, require
   * views of that class under their ids.
   */
  @NonNull
  public final CompatButton buttonMap;

  @NonNull
  public final CompatButton buttonNavi;

  @NonNull
  public final CompatButton buttonPhotos;

  @NonNull
  public final CompatButton buttonSave;

  @NonNull
  public final CompatTextView desc;

  /**
   * First of ten separate filter_ TextView fields; each is required, so removing any one filter
   * view from the layout makes bind throw.
   */
  @NonNull
  public final TextView filterAll;

  @NonNull
  public final TextView filterBudget;

  @NonNull
  public final TextView filterHotel;

  @NonNull
  public final TextView filterItinerary;

  @NonNull
  public final TextView filterOther;

  @NonNull
  public final TextView filterPoi;

  @NonNull
  public final TextView filterRestaurant;

  @NonNull
  public final TextView filterShopping;

  @NonNull
  public final TextView filterTransport;

  @NonNull
  public final TextView filterVoyage;

  @NonNull
  public final LinearLayout forumThreadFilters;

  @NonNull
  public final CompatTextView gazetteer;

  @NonNull
  public final LinearLayout hotelInfoBar;

  /**
   * Typed AppCompatImageView rather than ImageView, so the view with id image_note must be at
   * least that class.
   */
  @NonNull
  public final AppCompatImageView imageNote;

  @NonNull
  public final CompatTextView opening;

  @NonNull
  public final CompatTextView phone;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final CompatTextView photoref;

  @NonNull
  public final LinearLayout sectionNote;

  @NonNull
  public final LinearLayout sourceFilters;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView textHotelInfo;

  @NonNull
  public final TextView textNote;

  /**
   * Bound as a HorizontalScrollView, so the element with id thread_filter_scrollview must be of
   * that class.
   */
  @NonNull
  public final HorizontalScrollView threadFilterScrollview;

  @NonNull
  public final CompatTextView website;

  /**
   * Stores its arguments without checks. Most parameters are TextView, CompatTextView or
   * LinearLayout, so a reordered argument in bind compiles yet binds a field to the wrong view;
   * any change to the field list must be made here, in the assignments and in the call at the end
   * of bind together.
   */
  private ListItemSpotDetailBinding(@NonNull LinearLayout rootView,
      @NonNull CompatTextView address, @NonNull TextView buttonAllSearch,
      @NonNull TextView buttonCustomSearch, @NonNull TextView buttonEditNote,
      @NonNull TextView buttonForum, @NonNull CompatButton buttonMap,
      @NonNull CompatButton buttonNavi, @NonNull CompatButton buttonPhotos,
      @NonNull CompatButton buttonSave, @NonNull CompatTextView desc, @NonNull TextView filterAll,
      @NonNull TextView filterBudget, @NonNull TextView filterHotel, @NonNull TextView filterItinerary,
      @NonNull TextView filterOther, @NonNull TextView filterPoi, @NonNull TextView filterRestaurant,
      @NonNull TextView filterShopping, @NonNull TextView filterTransport,
      @NonNull TextView filterVoyage, @NonNull LinearLayout forumThreadFilters,
      @NonNull CompatTextView gazetteer, @NonNull LinearLayout hotelInfoBar,
      @NonNull AppCompatImageView imageNote, @NonNull CompatTextView opening,
      @NonNull CompatTextView phone, @NonNull ImageView photo, @NonNull CompatTextView photoref,
      @NonNull LinearLayout sectionNote, @NonNull LinearLayout sourceFilters,
      @NonNull TextView subtitle, @NonNull TextView textHotelInfo, @NonNull TextView textNote,
      @NonNull HorizontalScrollView threadFilterScrollview, @NonNull CompatTextView website) {
    this.rootView = rootView;
    this.address = address;
    this.buttonAllSearch = buttonAllSearch;
    this.buttonCustomSearch = buttonCustomSearch;
    this.buttonEditNote = buttonEditNote;
    this.buttonForum = buttonForum;
    this.buttonMap = buttonMap;
    this.buttonNavi = buttonNavi;
    this.buttonPhotos = buttonPhotos;
    this.buttonSave = buttonSave;
    this.desc = desc;
    this.filterAll = filterAll;
    this.filterBudget = filterBudget;
    this.filterHotel = filterHotel;
    this.filterItinerary = filterItinerary;
    this.filterOther = filterOther;
    this.filterPoi = filterPoi;
    this.filterRestaurant = filterRestaurant;
    this.filterShopping = filterShopping;
    this.filterTransport = filterTransport;
    this.filterVoyage = filterVoyage;
    this.forumThreadFilters = forumThreadFilters;
    this.gazetteer = gazetteer;
    this.hotelInfoBar = hotelInfoBar;
    this.imageNote = imageNote;
    this.opening = opening;
    this.phone = phone;
    this.photo = photo;
    this.photoref = photoref;
    this.sectionNote = sectionNote;
    this.sourceFilters = sourceFilters;
    this.subtitle = subtitle;
    this.textHotelInfo = textHotelInfo;
    this.textNote = textNote;
    this.threadFilterScrollview = threadFilterScrollview;
    this.website = website;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes produce no LayoutParams until the view is added
   * to a container.
   */
  @NonNull
  public static ListItemSpotDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSpotDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root LayoutParams suited to parent and
    // returns the layout root itself, which bind requires. When attachToParent is true the view is
    // added by hand, so parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_spot_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSpotDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each lookup sets id before searching, so after a break id names the view that failed; views
    // listed after it are never looked up.
    missingId: {
      id = R.id.address;
      // findViewById checks rootView and all its descendants and returns the first match, so if
      // the tree holds two views with this id, the first one found is the one bound.
      CompatTextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

      id = R.id.button_all_search;
      TextView buttonAllSearch = rootView.findViewById(id);
      if (buttonAllSearch == null) {
        break missingId;
      }

      id = R.id.button_custom_search;
      TextView buttonCustomSearch = rootView.findViewById(id);
      if (buttonCustomSearch == null) {
        break missingId;
      }

      id = R.id.button_edit_note;
      TextView buttonEditNote = rootView.findViewById(id);
      if (buttonEditNote == null) {
        break missingId;
      }

      id = R.id.button_forum;
      TextView buttonForum = rootView.findViewById(id);
      if (buttonForum == null) {
        break missingId;
      }

      id = R.id.button_map;
      CompatButton buttonMap = rootView.findViewById(id);
      if (buttonMap == null) {
        break missingId;
      }

      id = R.id.button_navi;
      CompatButton buttonNavi = rootView.findViewById(id);
      if (buttonNavi == null) {
        break missingId;
      }

      id = R.id.button_photos;
      CompatButton buttonPhotos = rootView.findViewById(id);
      if (buttonPhotos == null) {
        break missingId;
      }

      id = R.id.button_save;
      // Here button_save is a CompatButton, while list_item_spot binds the same id name as a
      // CompatImageView; each search is limited to this binding's own tree, so the two layouts do
      // not clash.
      CompatButton buttonSave = rootView.findViewById(id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.desc;
      CompatTextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.filter_all;
      TextView filterAll = rootView.findViewById(id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filter_budget;
      TextView filterBudget = rootView.findViewById(id);
      if (filterBudget == null) {
        break missingId;
      }

      id = R.id.filter_hotel;
      TextView filterHotel = rootView.findViewById(id);
      if (filterHotel == null) {
        break missingId;
      }

      id = R.id.filter_itinerary;
      TextView filterItinerary = rootView.findViewById(id);
      if (filterItinerary == null) {
        break missingId;
      }

      id = R.id.filter_other;
      TextView filterOther = rootView.findViewById(id);
      if (filterOther == null) {
        break missingId;
      }

      id = R.id.filter_poi;
      TextView filterPoi = rootView.findViewById(id);
      if (filterPoi == null) {
        break missingId;
      }

      id = R.id.filter_restaurant;
      TextView filterRestaurant = rootView.findViewById(id);
      if (filterRestaurant == null) {
        break missingId;
      }

      id = R.id.filter_shopping;
      TextView filterShopping = rootView.findViewById(id);
      if (filterShopping == null) {
        break missingId;
      }

      id = R.id.filter_transport;
      TextView filterTransport = rootView.findViewById(id);
      if (filterTransport == null) {
        break missingId;
      }

      id = R.id.filter_voyage;
      TextView filterVoyage = rootView.findViewById(id);
      if (filterVoyage == null) {
        break missingId;
      }

      id = R.id.forum_thread_filters;
      LinearLayout forumThreadFilters = rootView.findViewById(id);
      if (forumThreadFilters == null) {
        break missingId;
      }

      id = R.id.gazetteer;
      CompatTextView gazetteer = rootView.findViewById(id);
      if (gazetteer == null) {
        break missingId;
      }

      id = R.id.hotel_info_bar;
      LinearLayout hotelInfoBar = rootView.findViewById(id);
      if (hotelInfoBar == null) {
        break missingId;
      }

      id = R.id.image_note;
      AppCompatImageView imageNote = rootView.findViewById(id);
      if (imageNote == null) {
        break missingId;
      }

      id = R.id.opening;
      CompatTextView opening = rootView.findViewById(id);
      if (opening == null) {
        break missingId;
      }

      id = R.id.phone;
      CompatTextView phone = rootView.findViewById(id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.photoref;
      CompatTextView photoref = rootView.findViewById(id);
      if (photoref == null) {
        break missingId;
      }

      id = R.id.section_note;
      LinearLayout sectionNote = rootView.findViewById(id);
      if (sectionNote == null) {
        break missingId;
      }

      id = R.id.source_filters;
      LinearLayout sourceFilters = rootView.findViewById(id);
      if (sourceFilters == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.text_hotel_info;
      TextView textHotelInfo = rootView.findViewById(id);
      if (textHotelInfo == null) {
        break missingId;
      }

      id = R.id.text_note;
      TextView textNote = rootView.findViewById(id);
      if (textNote == null) {
        break missingId;
      }

      id = R.id.thread_filter_scrollview;
      HorizontalScrollView threadFilterScrollview = rootView.findViewById(id);
      if (threadFilterScrollview == null) {
        break missingId;
      }

      id = R.id.website;
      CompatTextView website = rootView.findViewById(id);
      if (website == null) {
        break missingId;
      }

      // Reached only after all thirty-five lookups succeed; the cast requires the layout root to
      // be a LinearLayout.
      return new ListItemSpotDetailBinding((LinearLayout) rootView, address, buttonAllSearch,
          buttonCustomSearch, buttonEditNote, buttonForum, buttonMap, buttonNavi, buttonPhotos,
          buttonSave, desc, filterAll, filterBudget, filterHotel, filterItinerary, filterOther,
          filterPoi, filterRestaurant, filterShopping, filterTransport, filterVoyage,
          forumThreadFilters, gazetteer, hotelInfoBar, imageNote, opening, phone, photo, photoref,
          sectionNote, sourceFilters, subtitle, textHotelInfo, textNote, threadFilterScrollview,
          website);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so a missing
    // website view, for example, produces a message ending in id/website.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers see a missing view as soon as the binding is
    // created rather than at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
