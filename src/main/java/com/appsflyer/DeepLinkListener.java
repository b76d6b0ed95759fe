/*
 * Merges incoming conversion data into a shared attribution map and then reports that map as JSON
 * under the key "deeplinkAttribution". On failure it reports the map unchanged before forwarding
 * the error. Reporting only happens while the weakly held Context is still alive.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeepLinkListener implements p.a {
   private Map attributions;
   private WeakReference contextRef;
   private AppsFlyerLib appsFlyerLib;

   DeepLinkListener(AppsFlyerLib appsFlyerLib, Map attributions, WeakReference contextRef) {
      this.appsFlyerLib = appsFlyerLib;
      this.attributions = attributions;
      this.contextRef = contextRef;
   }

   @Override
   public final void ˎ(Map<String, String> conversionData) {
      // Copies each entry into the shared map, overwriting keys already present, so an existing
      // "a"->"1" plus incoming "a"->"2" leaves "a"->"2".
      for(String key : conversionData.keySet()) {
         this.attributions.put(key, conversionData.get(key));
      }

      this.reportAttribution(this.attributions);
      AppsFlyerLib.access$7000(this.attributions);
   }

   @Override
   public final void ˋ(String error) {
      // When AppsFlyerLib.ͺ is null the error is dropped and nothing is reported.
      if(AppsFlyerLib.ͺ != null) {
         this.reportAttribution(this.attributions);
         AppsFlyerLib.ͺ.onAttributionFailure(error);
      }

   }

   private void reportAttribution(Map<String, String> attributions) {
      // Once the weakly referenced context has been collected, reporting is skipped silently.
      if(this.contextRef.get() != null) {
         String jsonstr = (new JSONObject(attributions)).toString();
         AppsFlyerLib.access$5500((Context)this.contextRef.get(), "deeplinkAttribution", jsonstr);
      }
   }
}
