/*
 * Maps four list-item layout resource ids to their binding classes for the data binding library. A
 * layout id is first turned into a private constant through INTERNAL_LAYOUT_ID_LOOKUP, and the
 * view's tag must then match the expected layout tag string before the binding is built. The
 * reverse direction, tag to layout id, goes through InnerLayoutIdLookup, and BR ids turn back into
 * variable names through InnerBrLookup, whose entries mirror the BR constants. Unknown ids and
 * tags give null or zero rather than an exception, and collectDependencies adds the library's base
 * adapters mapper.
 */
package com.fenrovo.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrovo.android.databinding.IabCoverListItemBindingImpl;
import com.fenrovo.android.databinding.IapInfoListItemBindingImpl;
import com.fenrovo.android.databinding.InAppSkuListItemBindingImpl;
import com.fenrovo.android.databinding.SubSkuListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not handled here.
   */
  private static final int LAYOUT_IABCOVERLISTITEM = 1;

  private static final int LAYOUT_IAPINFOLISTITEM = 2;

  private static final int LAYOUT_INAPPSKULISTITEM = 3;

  private static final int LAYOUT_SUBSKULISTITEM = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenrovo.android.R.layout.iab_cover_list_item, LAYOUT_IABCOVERLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenrovo.android.R.layout.iap_info_list_item, LAYOUT_IAPINFOLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenrovo.android.R.layout.in_app_sku_list_item, LAYOUT_INAPPSKULISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenrovo.android.R.layout.sub_sku_list_item, LAYOUT_SUBSKULISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id yields 0, skips the switch and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag throws instead of returning null, because the
      // tag string is what selects the binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_IABCOVERLISTITEM: {
          // The tag must equal this exact string; any other tag on a known layout throws
          // IllegalArgumentException rather than falling back to null.
          if ("layout/iab_cover_list_item_0".equals(tag)) {
            return new IabCoverListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for iab_cover_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_IAPINFOLISTITEM: {
          if ("layout/iap_info_list_item_0".equals(tag)) {
            return new IapInfoListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for iap_info_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_INAPPSKULISTITEM: {
          if ("layout/in_app_sku_list_item_0".equals(tag)) {
            return new InAppSkuListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_app_sku_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SUBSKULISTITEM: {
          if ("layout/sub_sku_list_item_0".equals(tag)) {
            return new SubSkuListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sub_sku_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays give null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a null tag still throws; the switch below has no
      // cases, so a known layout with a tagged first view ends in null.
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
    // A null tag gives 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key gives null from the map, which is turned into 0 before unboxing.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 5 return null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Index-to-name table; each key matches the like-named constant in BR.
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
    /**
     * Tag-to-layout table; its keys are the same strings getDataBinder compares against view tags.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/iab_cover_list_item_0", com.fenrovo.android.R.layout.iab_cover_list_item);
      sKeys.put("layout/iap_info_list_item_0", com.fenrovo.android.R.layout.iap_info_list_item);
      sKeys.put("layout/in_app_sku_list_item_0", com.fenrovo.android.R.layout.in_app_sku_list_item);
      sKeys.put("layout/sub_sku_list_item_0", com.fenrovo.android.R.layout.sub_sku_list_item);
    }
  }
}
