/*
 * Translates between layout resource ids, root view tags and generated binding classes for the
 * data binding framework. The only mapped layout is reservation_webview_fragment. getDataBinder
 * turns its id into a private index through INTERNAL_LAYOUT_ID_LOOKUP, checks the root tag and
 * builds the binding, while getLayoutId goes the other way, from tag to id. Binding variable ids
 * are named through a separate lookup, and collectDependencies hands the framework one further
 * mapper to consult.
 */
package com.selvinia.resortapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selvinia.resortapp.databinding.ReservationWebviewFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private index for the layout; it must stay above zero because zero means "not found" in the
   * lookup below.
   */
  private static final int LAYOUT_RESERVATIONWEBVIEWFRAGMENT = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.selvinia.resortapp.R.layout.reservation_webview_fragment, LAYOUT_RESERVATIONWEBVIEWFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // SparseIntArray.get returns 0 for an unknown layout id, so any layout other than
    // reservation_webview_fragment falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_RESERVATIONWEBVIEWFRAGMENT: {
          // Only variant _0 of the tag is accepted; any other tag on this layout's root throws
          // instead of returning null.
          if ("layout/reservation_webview_fragment_0".equals(tag)) {
            return new ReservationWebviewFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reservation_webview_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // No multi-view layout is mapped, so even a known id only gets the tag check and then yields
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag yields 0, the same value as a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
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
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/reservation_webview_fragment_0", com.selvinia.resortapp.R.layout.reservation_webview_fragment);
    }
  }
}
