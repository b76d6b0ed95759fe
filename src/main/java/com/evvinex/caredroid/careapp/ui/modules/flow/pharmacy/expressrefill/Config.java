/*
 * Module configuration for the express refill flow. It fixes the module name, the content types to
 * sync and the default theme, and holds a settings object keyed by that name. The settings are
 * built once in the constructor and returned unchanged by getModuleSettings().
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.content.Context;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.OrdersLocalSettings;

public class Config extends ModuleConfig {

   public final OrdersLocalSettings mSettings;

   public Config(Context context) {
      super(context);
      // getName() is called during construction, so it should not depend on fields of this class.
      // The settings are scoped to "express_refill_flow".
      mSettings = new OrdersLocalSettings(context, getName());
   }

   @Override
   public Integer[] getSyncContentTypes() {
      return new Integer[]{ 48, 2, 10, 0, 29 };
   }

   @Override
   public CareDroidTheme.Theme getTheme() {
      return CareDroidTheme.getInstance().getDefaultTheme();
   }

   @Override
   public OrdersLocalSettings getModuleSettings() {
      return mSettings;
   }

   @Override
   public String getAnalyticsType() {
      // This flow reports no analytics type, so callers receive null.
      return null;
   }

   @Override
   public String getName() {
      return "express_refill_flow";
   }
}
