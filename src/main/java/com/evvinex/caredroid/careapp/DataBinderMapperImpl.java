/*
 * Data binding mapper that turns the fragment_module_medication_edit layout into a
 * MedicationEditBinderImpl. A layout resource id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP to a small local id. The root view's tag must then equal the layout
 * tag string before a binding is built. getLayoutId maps that tag string back to the resource id,
 * and collectDependencies adds the base adapters mapper so the framework consults it too.
 */
package com.evvinex.caredroid.careapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditBinderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
    * <p>Can only be used to lookup the Id for layouts that are in the module and
    * whose Binding classes are in the module.</p>
    */
  public static class InnerLayoutIdLookup {
    /**
     * Reverse lookup from a tag string to a layout resource id, used only by getLayoutId.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/fragment_module_medication_edit_0", R.layout.fragment_module_medication_edit);
    }
  }

  // Association of each layout and its Binder
  private static final int LAYOUT_FRAGMENTMODULEMEDICATIONEDIT = 1;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_module_medication_edit, LAYOUT_FRAGMENTMODULEMEDICATIONEDIT);
  }

  public DataBinderMapperImpl() {
    }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for unknown keys, so any layout not registered above skips the
    // block and yields null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose root view has no tag cannot be matched, so this throws instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMODULEMEDICATIONEDIT: {
          // The tag must match exactly; any other tag on this layout throws rather than falling
          // through to null.
          if("layout/fragment_module_medication_edit_0".equals(tag)) {
            return new MedicationEditBinderImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_module_medication_edit is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same value the SparseIntArray gives for missing
    // layouts.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked; once that check passes, this overload still
      // returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
