/*
 * Maps this module's layout resource ids and view tags to concrete data binding classes for the
 * data binding runtime. getDataBinder first turns a layout id into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag before building the matching
 * BindingImpl. getLayoutId goes the other way, from tag to layout id, and convertBrIdToString
 * names property ids. collectDependencies returns the mappers of the other modules, which the
 * runtime consults for layouts this one does not know.
 */
package com.valrotor.bbmap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valrotor.bbmap.databinding.SpotDetailFragmentBindingImpl;
import com.valrotor.bbmap.databinding.SpotListFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means
   * the layout is not this module's.
   */
  private static final int LAYOUT_SPOTDETAILFRAGMENT = 1;

  private static final int LAYOUT_SPOTLISTFRAGMENT = 2;

  /**
   * Capacity 2, one entry per layout this module binds.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valrotor.bbmap.R.layout.spot_detail_fragment, LAYOUT_SPOTDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.valrotor.bbmap.R.layout.spot_list_fragment, LAYOUT_SPOTLISTFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For example, a layout from another module looks up as 0 and falls through to null, leaving
    // it to a dependency's mapper.
    if(localizedLayoutId > 0) {
      // The processed layout carries a tag naming the inflated layout; a view without a tag cannot
      // be matched to a binding class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_SPOTDETAILFRAGMENT: {
          // A tag equal to "layout/spot_detail_fragment_0" builds SpotDetailFragmentBindingImpl;
          // any other tag for this layout throws IllegalArgumentException.
          if ("layout/spot_detail_fragment_0".equals(tag)) {
            return new SpotDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spot_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SPOTLISTFRAGMENT: {
          if ("layout/spot_list_fragment_0".equals(tag)) {
            return new SpotListFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spot_list_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload serves bindings that span several root views. Neither layout here is listed in
    // its empty switch, so after the tag check it returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same "not found" value the runtime uses for layout ids.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not listed.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The library modules' mappers: com.fenrovo.android's bindings and the data binding base adapters.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenrovo.android.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The indices mirror the constants in BR, with 0 standing for every property.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "coverResId");
      sKeys.put(2, "handler");
      sKeys.put(3, "model");
      sKeys.put(4, "periodResId");
      sKeys.put(5, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // The keys must equal the tag strings checked in getDataBinder, or getLayoutId and
      // getDataBinder would disagree.
      sKeys.put("layout/spot_detail_fragment_0", com.valrotor.bbmap.R.layout.spot_detail_fragment);
      sKeys.put("layout/spot_list_fragment_0", com.valrotor.bbmap.R.layout.spot_list_fragment);
    }
  }
}
