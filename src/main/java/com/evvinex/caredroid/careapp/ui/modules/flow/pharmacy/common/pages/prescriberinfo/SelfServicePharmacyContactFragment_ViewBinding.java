/*
 * Binds the views of a self-service pharmacy contact screen onto a
 * SelfServicePharmacyContactFragment and releases them again. The constructor looks up each view
 * by id in the source view, casts it and stores it in a field of the fragment. It also puts an
 * editor-action listener on the physician text field and loads the done-button label from
 * resources. unbind() must be called once, after construction: it nulls every stored view field
 * and removes the listener, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class SelfServicePharmacyContactFragment_ViewBinding implements Unbinder {

   /**
    * The fragment that receives the bindings. unbind() sets it to null, and that null is how a
    * repeated unbind is detected.
    */
   public SelfServicePharmacyContactFragment target;

   /**
    * Kept only so that unbind() can remove the editor-action listener from the physician field.
    * The fragment has no field of its own for that view.
    */
   public View          view7f0a0832;

   public SelfServicePharmacyContactFragment_ViewBinding(final SelfServicePharmacyContactFragment target,
                                                         View source) {
      this.target = target;

      View view;
      // Each findRequiredViewAsType call throws an exception naming the quoted field if the id is
      // missing from source or the view is not of the given class. A layout change that breaks a
      // binding therefore fails here, at binding time.
      target.mHeaderIcon = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_header_icon,
          "field 'mHeaderIcon'", ImageView.class);
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_title,
          "field 'mTitle'", TextView.class);
      target.mPharmacyNameContainer = Utils.findRequiredViewAsType(source,
          R.id.module_self_service_pharmacy_contact_pharmacy_name_container, "field 'mPharmacyNameContainer'",
          TextInputLayoutExt.class);
      target.mPharmacyName = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_name,
          "field 'mPharmacyName'", AddressEditText.class);
      target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source,
          R.id.module_self_service_pharmacy_contact_pharmacy_phone_number_container, "field 'mPhoneNumberContainer'",
          TextInputLayoutExt.class);
      target.mPhysicianContainer = Utils.findRequiredViewAsType(source,
          R.id.module_self_service_pharmacy_contact_physician_container, "field 'mPhysicianContainer'",
          TextInputLayoutExt.class);
      target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_container,
          "field 'mContainer'", LinearLayout.class);
      target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_scrollview,
          "field 'mScrollview'", ScrollView.class);
      target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source,
          R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
      // Looked up without a cast because only its listener is needed. The quoted text names the
      // handler in the error raised if the view is missing.
      view = Utils.findRequiredView(source, R.id.module_self_service_pharmacy_contact_physician,
          "method 'onDoneAction$CareDroid_flagshipRelease'");
      view7f0a0832 = view;
      ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView p_v, int p_actionId, KeyEvent p_event) {
            // The handler's boolean goes back to the TextView, so a true result marks the editor
            // action as consumed.
            return target.onDoneAction$CareDroid_flagshipRelease(p_actionId);
         }
      });

      // The label is read through the source view's context, so it follows that context's
      // configuration. It is a String, not a view, and unbind() leaves it in place.
      Context context = source.getContext();
      Resources res = context.getResources();
      target.mRightBtnTxt = res.getString(R.string.pods_wizard_done);
   }

   @Override
   public void unbind() {
      SelfServicePharmacyContactFragment target = this.target;
      // target is read before it is cleared, so the first unbind() succeeds and any later call
      // throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      // Nulling every view field lets the fragment outlive its view hierarchy without keeping
      // references to the old views.
      target.mHeaderIcon = null;
      target.mTitle = null;
      target.mPharmacyNameContainer = null;
      target.mPharmacyName = null;
      target.mPhoneNumberContainer = null;
      target.mPhysicianContainer = null;
      target.mContainer = null;
      target.mScrollview = null;
      target.mPharmacyPartnerBrandingLogo = null;

      ((TextView)view7f0a0832).setOnEditorActionListener(null);
      view7f0a0832 = null;
   }
}
