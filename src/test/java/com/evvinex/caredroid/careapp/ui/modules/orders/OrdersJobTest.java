package com.evvinex.caredroid.careapp.ui.modules.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.model.CustomerDetail;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.ShippingAddress;
import com.evvinex.caredroid.careapp.model.payment.CreditCardValidationResult;
import com.evvinex.caredroid.careapp.model.payment.CreditCardValidationResultKt;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.drugstore.DrugstoreRetailFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowThankYouFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillSubmitDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PharmacyPartnerFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.CZPharmacyOrderFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaOrderFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerDeliveryAddressFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerDoneFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerPharmacyContactFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard.MemberCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages.TransferPharmacyDoneFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages.TransferPharmacyFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.RetailFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailConfirmationFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailDeliveryAddressFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailDescriptionFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailPaymentFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailSummaryFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.shipment.BaseShipmentsListFragment;
import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentsRootFragment;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import com.braintreepayments.api.Braintree;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Pharmacy jobs against the server stand-in: a refill order and its shipment, a retail order, a transfer, services, the discount card, a payment card. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

    private static String http(String path) throws Exception {
        return http("GET", path, null);
    }

    private static String http(String method, String path, String body) throws Exception {
        return JobTestSupport.server(method, path, body).toString();
    }

    /** The views of a page shown with a size, other than containers, that none of its view fields holds: views that no code drives. */
    private static List<String> undriven(Fragment page) throws IllegalAccessException {
        Set<View> bound = new HashSet<>();
        for (Class<?> c = page.getClass(); c != Fragment.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (View.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    bound.add((View) f.get(page));
                }
            }
        }
        List<String> found = new ArrayList<>();
        ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(page.requireView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) continue;
            if (v instanceof ViewGroup && !(v instanceof TextInputLayoutExt)) { // a field's inner views are the field's own
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
            } else if (!bound.contains(v)) {
                found.add((v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId())) + " " + v.getWidth() + "x" + v.getHeight());
            }
        }
        return found;
    }

    /** The ids of the views among these that are not shown with a size and words. */
    private static List<String> withoutWords(android.widget.TextView... views) {
        List<String> found = new ArrayList<>();
        for (android.widget.TextView v : views) {
            if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || v.getText().toString().trim().isEmpty()) {
                found.add(v.getResources().getResourceEntryName(v.getId()) + " " + v.getWidth() + "x" + v.getHeight() + " '" + v.getText() + "'");
            }
        }
        return found;
    }

    /** Where a laid-out field draws its text: its height and its text's baseline in it (the label the field draws sits above the text). */
    private static String textPlace(TextInputLayoutExt field) {
        android.widget.EditText text = field.getEditText();
        return field.getHeight() + " high, text baseline at " + (text.getTop() + text.getBaseline());
    }

    private static <T> T find(List<Fragment> fs, Class<T> type) {
        for (Fragment f : fs) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T t = find(f.getChildFragmentManager().getFragments(), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * A signed-up patient of the app's pharmacy: a prescription it can refill, a delivery address on file and an earlier
     * order it filled, all on the server and synced, with the shell showing the person.
     */
    private static Person patient() throws Exception {
        return patient(true);
    }

    /** The patient of {@link #patient()}; withAddress false leaves the street out of the delivery address on file. */
    private static Person patient(boolean withAddress) throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        Medication med = Medication.create(me.getLocalId());
        med.setActive(true);
        med.setPersonId(me.getId());
        med.setName("Lisinopril");
        new MedicationEditFragment.StoreMedicationTask(context, me, med).run();
        ShippingAddress address = new ShippingAddress();
        address.setAddressLine1(withAddress ? "1 Main St" : null);
        address.setCity("Springfield");
        address.setState("IL");
        address.setPostalCode("62701");
        address.setVerified("auto");
        CustomerDetail detail = new CustomerDetail(me.getId(), me.getLocalId(), "Ann", "Lee", address);
        Content.get().getSyncableDao(CustomerDetail.class, false).createOrUpdate(detail);
        SyncService.syncFull(context);
        assertTrue(JobTestSupport.runRequestedSync());
        String medId = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("person_local_id", me.getLocalId()).queryForFirst().getId();
        http("PUT", "people/" + me.getId() + "/medications/" + medId, "{\"medication\":{\"orderable\":true}}");
        http("POST", "people/" + me.getId() + "/pharmacy_orders",
                "{\"pharmacy_order\":{\"requested_medication_ids\":[\"" + medId + "\"],\"fulfillment_pharmacy\":\"CzPharmacy\"}}");
        SyncService.syncFull(context);
        assertTrue(JobTestSupport.runRequestedSync());
        shell();
        return me;
    }

    /** The screen the last offer was opened from, which gets the offer's result. */
    private static BaseActivity offerHost;

    /** Opens the module an offer link resolves to, as the shell does, and returns its screen. */
    private static FragmentActivity openOffer(Uri ciUri, Person me) throws Exception {
        Uri action = ModuleUri.performActionCiUri(ciUri.toString()).forPerson(me.getLocalId()).build();
        BaseActivity host = offerHost = (BaseActivity) JobTestSupport.showModule(action);
        host.onModuleActionAsked(action);
        JobTestSupport.settle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("the offer opened nothing", next);
        FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        return screen;
    }

    /** Opens the main shell, which loads the person the modules show. */
    private static void shell() throws Exception {
        Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup();
        JobTestSupport.settle();
    }

    /**
     * Express refill: the pharmacy offer link opens the refill flow for a patient; its submit sends a new pharmacy order.
     * The dialog that follows (a phone's size) shows its title, description and phone text above its button; the phone
     * text's link closes the flow and the screen it came from dials the pharmacy.
     */
    @Test
    public void expressRefillSendsThePharmacyOrder() throws Exception {
        Person me = patient();
        FragmentActivity screen = openOffer(FlowResolver.generateMakeOfferCiUri("offer_27_express_refill"), me);
        ExpressRefillFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), ExpressRefillFlowFragment.class);
        assertNotNull("the express refill flow is not shown", flow);
        flow.onNextClicked();
        assertTrue("the order asked for no sync", JobTestSupport.runRequestedSync());
        String orders = http("people/" + me.getId() + "/pharmacy_orders");
        assertTrue(orders, orders.split("\"submitted\"").length == 3);

        JobTestSupport.settle();
        ExpressRefillSubmitDialogFragment done = (ExpressRefillSubmitDialogFragment) flow.getChildFragmentManager().findFragmentByTag(ExpressRefillSubmitDialogFragment.TAG);
        assertNotNull("no dialog after the submit", done);
        View decor = done.requireDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 360, decor.getMeasuredHeight());
        assertEquals("not shown with a size and words", "[]", withoutWords(done.mTitle, done.mDescription, done.mPhoneNumber).toString());
        View[] reading = {done.mTitle, done.mDescription, done.mPhoneNumber, done.mOkayBtn};
        for (int i = 0; i < reading.length; i++) {
            int[] at = new int[2], above = new int[2];
            reading[i].getLocationInWindow(at);
            if (i > 0) reading[i - 1].getLocationInWindow(above);
            assertTrue(reading[i].getResources().getResourceEntryName(reading[i].getId()) + " is off screen or out of order at y " + at[1],
                    JobTestSupport.onScreen(reading[i]) && (i == 0 || above[1] + reading[i - 1].getHeight() <= at[1]));
        }
        android.text.Spanned phone = (android.text.Spanned) done.mPhoneNumber.getText();
        android.text.style.ClickableSpan[] links = phone.getSpans(0, phone.length(), android.text.style.ClickableSpan.class);
        assertEquals("the phone text has no link: '" + phone + "'", 1, links.length);
        assertEquals(done.mClickablePhoneNumber, phone.subSequence(phone.getSpanStart(links[0]), phone.getSpanEnd(links[0])).toString());
        // A finger on the link's second letter.
        android.text.Layout lines = done.mPhoneNumber.getLayout();
        int letter = phone.getSpanStart(links[0]) + 1, line = lines.getLineForOffset(letter);
        float x = done.mPhoneNumber.getTotalPaddingLeft() + (lines.getPrimaryHorizontal(letter) + lines.getPrimaryHorizontal(letter + 1)) / 2;
        float y = done.mPhoneNumber.getTotalPaddingTop() + (lines.getLineTop(line) + lines.getLineBottom(line)) / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            done.mPhoneNumber.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        JobTestSupport.settle();
        assertTrue("the flow did not close", screen.isFinishing());
        shadowOf(offerHost).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JobTestSupport.settle();
        Intent dial = shadowOf(offerHost).getNextStartedActivity();
        assertEquals("the pharmacy was not dialed", Uri.parse(screen.getString(R.string.module_express_refill_submit_dialog_phone_number_uri)), dial == null ? null : dial.getData());
    }

    /**
     * Express refill for a patient whose delivery address lacks its street: at a phone's size the summary's shipping section
     * says what it is and offers "edit address", which opens the delivery address page; once the address is entered there,
     * the summary submits the order.
     */
    @Test
    public void expressRefillWithoutAFullAddressIsSentOnceOneIsEntered() throws Exception {
        Person me = patient(false);
        FragmentActivity screen = openOffer(FlowResolver.generateMakeOfferCiUri("offer_27_express_refill"), me);
        ExpressRefillFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), ExpressRefillFlowFragment.class);
        com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillFragment summary =
                (com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillFragment) flow.mContainer.getCurrentPageFragment();
        JobTestSupport.layOut(screen, 360, 640); // a phone's size at the test's density: the summary scrolls to its shipping section
        assertEquals("not shown with a size and words", "[]", withoutWords(summary.mMedicationsTitle, summary.mWhereMyMedsQuestion, summary.mAllergiesTitle).toString());
        summary.mShippingEditAddress.requestRectangleOnScreen(new android.graphics.Rect(0, 0, summary.mShippingEditAddress.getWidth(), summary.mShippingEditAddress.getHeight()), true);
        JobTestSupport.layOut(screen, 360, 640);
        for (android.widget.TextView v : new android.widget.TextView[] {summary.mShippingTitle, summary.mShippingEditAddress}) {
            String name = v.getResources().getResourceEntryName(v.getId());
            assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight() + " '" + v.getText() + "'", JobTestSupport.onScreen(v) && v.getText().toString().trim().length() > 0);
            assertTrue(name + " lies outside the shipping section", v.getParent() == summary.mShippingRoot);
        }
        summary.mShippingEditAddress.performClick();
        JobTestSupport.settle();
        com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillDeliveryAddressFragment address =
                (com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillDeliveryAddressFragment) flow.mContainer.getCurrentPageFragment();
        address.mAddressLine1Container.setText("1 Main St");
        address.mCityContainer.setText("Springfield");
        address.mStateEdit.setText("IL");
        address.mZipcodeContainer.setText("62701");
        flow.onNextClicked();
        JobTestSupport.runApiService();
        ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        JobTestSupport.settle();
        assertTrue("the summary is not shown again: " + flow.mContainer.getCurrentPageFragment(), flow.mContainer.getCurrentPageFragment() == summary);
        flow.onNextClicked();
        assertTrue("the order asked for no sync", JobTestSupport.runRequestedSync());
        String orders = http("people/" + me.getId() + "/pharmacy_orders");
        assertTrue(orders, orders.split("\"submitted\"").length == 3);
    }

    /**
     * Express refill from a medication the pharmacy filled: from the shell's Medications tab, its row and the viewer's refill
     * tab, "Request refill" (a phone's size) opens the express refill flow; its submit sends the pharmacy order, and the
     * home's order status card shows the order.
     */
    @Test
    public void requestRefillOnAPharmacyMedicationOpensTheExpressRefill() throws Exception {
        Person me = patient();
        Medication med = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("person_local_id", me.getLocalId()).queryForFirst();
        http("PUT", "people/" + me.getId() + "/medications/" + med.getId(), "{\"medication\":{\"locked_by_pharmacy\":true,\"details_button\":"
                + "{\"label\":\"Request refill\",\"action_url\":\"" + FlowResolver.generateMakeOfferCiUri("offer_27_express_refill") + "\"}}}");
        http("PUT", "people/" + me.getId() + "/settings/" + http("people/" + me.getId() + "/settings").replaceFirst("(?s).*?\"id\":\"([^\"]+)\".*", "$1"),
                "{\"settings\":{\"pharmacy_order_state\":null}}"); // the earlier order is no longer in progress
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobTestSupport.settle();
        assertNull("an order status card shows before the order", statusCard(shell));
        shell.mNavigationView.getItemById(R.id.bottom_nav_item_medications).getRootView().performClick();
        JobTestSupport.settle();
        find(shell.getSupportFragmentManager().getFragments(), MedicationsFragment.class).mMedicationsList.findViewById(R.id.list_item_medication_root).performClick();
        JobTestSupport.settle();
        FragmentActivity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        find(viewer.getSupportFragmentManager().getFragments(), MedicationViewerFragment.class).selectTab(MedicationViewerFragment.POSITION_REFILL_INFO);
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 1080, 1920);
        View refill = viewer.findViewById(R.id.module_medication_viewer_tab_refill_refill_medication);
        assertTrue("Request refill can't be tapped", refill.isShown() && refill.getWidth() > 0 && refill.getHeight() > 0);
        refill.performClick();
        JobTestSupport.settle();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertNotNull("Request refill opened nothing", next);
        FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        ExpressRefillFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), ExpressRefillFlowFragment.class);
        assertNotNull("the express refill flow is not shown", flow);
        flow.onNextClicked();
        assertTrue("the order asked for no sync", JobTestSupport.runRequestedSync());
        String orders = http("people/" + me.getId() + "/pharmacy_orders");
        assertTrue(orders, orders.split("\"submitted\"").length == 3);
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        assertNotNull("the home shows no order status card", statusCard(Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get()));
    }

    /** The partner pharmacy flow opened by its offer link for the signed-up user, with an orderable medication, past its insurance page. */
    private static PharmacyPartnerFlowFragment partnerFlow(Person me) throws Exception {
        return partnerFlow(me, null);
    }

    /** The same, with the insurance provider of that name chosen on the insurance page (the last one when null). */
    private static PharmacyPartnerFlowFragment partnerFlow(Person me, String provider) throws Exception {
        Medication med = Medication.create(me.getLocalId());
        med.setActive(true);
        med.setPersonId(me.getId());
        med.setName("Lisinopril");
        new MedicationEditFragment.StoreMedicationTask(RuntimeEnvironment.getApplication(), me, med).run();
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        http("PUT", "people/" + me.getId() + "/medications/" + Content.get().getBaseDao(Medication.class).queryBuilder().where()
                .eq("person_local_id", me.getLocalId()).queryForFirst().getId(), "{\"medication\":{\"orderable\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        shell();
        FragmentActivity screen = openOffer(FlowResolver.generateMakeOfferCiUri("pharmacy_partner"), me);
        PharmacyPartnerFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), PharmacyPartnerFlowFragment.class);
        assertNotNull("the partner flow is not shown", flow);
        RadioGroup providers = flow.requireView().findViewById(R.id.module_pharmacy_partner_insurance_provider_radio_group);
        View chosen = providers.getChildAt(providers.getChildCount() - 1);
        for (int i = 0; provider != null && i < providers.getChildCount(); i++) {
            if (provider.contentEquals(((TextView) providers.getChildAt(i)).getText())) chosen = providers.getChildAt(i);
        }
        chosen.performClick();
        flow.requireView().findViewById(R.id.module_pharmacy_partner_insurance_provider_submit_btn).performClick();
        JobTestSupport.settle();
        return flow;
    }

    /**
     * Partner order: the pharmacy offer link opens the partner flow for a patient new to the pharmacy; walking its pages
     * with a delivery address (verified by the server: in its normal form, it passes straight on), the pharmacy contact and the order form, the order reaches the
     * pharmacy and the flow ends on its done page.
     */
    @Test
    public void partnerFlowSendsThePharmacyOrder() throws Exception {
        Person me = JobTestSupport.signUp();
        PharmacyPartnerFlowFragment flow = partnerFlow(me);
        // The pharmacy's marketing page lists its benefits as rows of an icon and a text; at a phone's size the first continue
        // button shown is the page's own, and it moves the order on.
        Fragment marketing = flow.mContainer.getCurrentPageFragment();
        assertTrue(String.valueOf(marketing), marketing instanceof PharmacyPartnerMarketingFragment);
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        ViewGroup benefits = marketing.requireView().findViewById(R.id.module_pharmacy_partner_marketing_list_items);
        View benefit = benefits.getChildAt(0).findViewById(R.id.list_item_pharmacy_partner_marketing_benefit_text);
        assertTrue("the benefit's text is " + benefit.getWidth() + "x" + benefit.getHeight(), benefit.getWidth() > 0 && benefit.getHeight() > 0);
        View go = marketing.requireView().findViewById(R.id.module_pharmacy_partner_marketing_cta_continue);
        int[] at = new int[2];
        go.getLocationInWindow(at);
        assertTrue("continue is " + go.getWidth() + "x" + go.getHeight() + " at " + at[1], go.getWidth() > 0 && go.getHeight() > 0 && at[1] + go.getHeight() <= 1920);
        go.performClick();
        JobTestSupport.settle();
        assertTrue("continue did not move on", flow.mContainer.getCurrentPageFragment() != marketing);
        for (int i = 0; i < 12 && !(flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerDoneFragment); i++) {
            Fragment page = flow.mContainer.getCurrentPageFragment();
            if (page instanceof PharmacyPartnerDeliveryAddressFragment) {
                PharmacyPartnerDeliveryAddressFragment address = (PharmacyPartnerDeliveryAddressFragment) page;
                address.mAddressLine1.setText("1 Main St");
                address.mCityContainer.setText("Springfield");
                address.mStateEdit.setText("IL");
                address.mZipcodeContainer.setText("62701");
            } else if (page instanceof PharmacyPartnerPharmacyContactFragment) {
                PharmacyPartnerPharmacyContactFragment contact = (PharmacyPartnerPharmacyContactFragment) page;
                contact.mPharmacyName.setText("Corner Pharmacy");
                contact.mPhoneNumberContainer.setText("2175550100");
                ((android.widget.TextView) contact.requireView().findViewById(R.id.module_self_service_pharmacy_contact_physician)).setText("Dr. Gray");
            } else if (page instanceof CZPharmacyOrderFormFragment) {
                CZPharmacyOrderFormFragment form = (CZPharmacyOrderFormFragment) page;
                form.mFirstNameContainer.setText("Ann");
                form.mLastNameContainer.setText("Lee");
                form.mPhoneNumberContainer.setText("2175550100");
                form.mDateOfBirthEdit.setDate(new org.joda.time.LocalDate(1950, 2, 3));
                form.mGenderSpinner.setSelection("f");
                form.mMedAdapter.selectAllMedications();
                form.mTermsConsentCheckbox.setChecked(true);
            }
            flow.onNextClicked();
            JobTestSupport.runApiService();
            JobTestSupport.runRequestedSync();
            ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS); // pages that move on by themselves wait this long
            assertTrue("the address in its normal form did not pass straight on", !(page instanceof PharmacyPartnerDeliveryAddressFragment) || flow.mContainer.getCurrentPageFragment() != page);
        }
        assertTrue("the flow did not end on its done page", flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerDoneFragment);
        String orders = http("people/" + me.getId() + "/pharmacy_orders");
        assertTrue(orders, orders.contains("\"submitted\"") && orders.contains("CzPharmacy"));
        String dossier = http("people/" + me.getId() + "/profile");
        assertTrue(dossier, dossier.contains("1950-02-03"));
    }

    /**
     * Partner order with the Humana plan: the insurance page's Humana choice leads, after the pharmacy's marketing page, to the
     * member-card page; at a phone's size its scan button has a size and opens the card scanner; the card's photos, sent and
     * stored as the person's plan, show on the page with the member id field, and the member id typed goes with the plan to
     * the server; the order form's order then reaches the pharmacy and the flow ends on its done page.
     */
    @Test
    public void humanaPartnerOrderGoesThroughTheMemberCardPage() throws Exception {
        Person me = JobTestSupport.signUp();
        PharmacyPartnerFlowFragment flow = partnerFlow(me, "Humana");
        assertTrue(String.valueOf(flow.mContainer.getCurrentPageFragment()), flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerMarketingFragment);
        flow.onNextClicked();
        ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        JobTestSupport.settle();
        Fragment page = flow.mContainer.getCurrentPageFragment();
        assertTrue("the member-card page is not shown: " + page, page instanceof MemberCardFragment);
        MemberCardFragment card = (MemberCardFragment) page;
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        assertTrue("the plan's logo or the scan button is not on the screen", card.delegate.getHeaderLogo().getHeight() > 0 && JobTestSupport.onScreen(card.delegate.getScanBtn()));
        assertEquals("the page's buttons that do nothing", "", JobTestSupport.deadButtons(card.requireView()));
        assertFalse("the member id field shows before a card is scanned", card.delegate.getMemberIdEditText().isShown());
        FragmentActivity screen = flow.requireActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        try {
            card.delegate.getScanBtn().performClick();
            JobTestSupport.settle();
            Intent request = shadowOf(screen).getNextStartedActivity();
            assertTrue("the scan button opened no scanner: " + request, request != null && CaptureActivity.class.getName().equals(request.getComponent().getClassName()));
            CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
            SurfaceView surface = find(find(scanner.getWindow().getDecorView(), CameraView.class), SurfaceView.class);
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) callback.surfaceCreated(surface.getHolder());
            JobTestSupport.settle();
            android.hardware.Camera camera = find(scanner.getWindow().getDecorView(), CameraView.class).getCamera();
            for (int side = 1; side <= 2; side++) { // the card's front, then its back
                scanner.findViewById(R.id.fragment_scan_card_control_shot_bton).performClick();
                JobTestSupport.settle();
                android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                java.util.Arrays.fill(frame, (byte) 128);
                for (int x = 0; x < side; x++) frame[x] = 0;
                shadowOf(camera).invokePreviewCallback(frame);
                JobTestSupport.settle();
                scanner.findViewById(R.id.preview_scan_accept_btn).performClick();
                JobTestSupport.settle();
            }
            assertTrue("the scanner did not close", scanner.isFinishing());
            shadowOf(screen).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            JobTestSupport.settle();
        } finally {
            org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        }
        // The system runs the transfer service for each request the app made: the card's photos are sent and stored as its plan.
        org.robolectric.android.controller.ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ScanSessionTransferService.class.getName().equals(started.getComponent().getClassName())) transfer.withIntent(started).startCommand(0, 1);
        }
        for (int i = 0; i < 10; i++) JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        assertTrue("the member id field or the card's photos are not on the screen", JobTestSupport.onScreen(card.delegate.getMemberIdEditText())
                && JobTestSupport.onScreen(card.delegate.getFrontImage()) && JobTestSupport.onScreen(card.delegate.getBackImage()) && JobTestSupport.onScreen(card.delegate.getEditCardBtn()));
        assertTrue("the card's edit has no words", card.delegate.getEditCardBtn().length() > 0);
        card.delegate.getMemberIdEditText().setText("H12345678");
        flow.onNextClicked();
        JobTestSupport.settle();
        assertTrue("saving the member id asked for no sync", JobTestSupport.runRequestedSync());
        String plans = http("people/" + me.getId() + "/insurance_plans");
        assertTrue(plans, plans.contains("\"member_id\":\"H12345678\"") && plans.contains("front_photo_temporary_upload") && plans.contains("back_photo_temporary_upload"));
        for (int i = 0; i < 8 && !(flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerDoneFragment); i++) {
            page = flow.mContainer.getCurrentPageFragment();
            assertFalse("the flow stayed on the member-card page", page instanceof MemberCardFragment);
            if (page instanceof PharmacyPartnerPharmacyContactFragment) {
                PharmacyPartnerPharmacyContactFragment contact = (PharmacyPartnerPharmacyContactFragment) page;
                contact.mPharmacyName.setText("Corner Pharmacy");
                contact.mPhoneNumberContainer.setText("2175550100");
                ((android.widget.TextView) contact.requireView().findViewById(R.id.module_self_service_pharmacy_contact_physician)).setText("Dr. Gray");
            } else if (page instanceof HumanaOrderFormFragment) {
                HumanaOrderFormFragment form = (HumanaOrderFormFragment) page;
                form.mFirstNameContainer.setText("Ann");
                form.mLastNameContainer.setText("Lee");
                form.mPhoneNumberContainer.setText("2175550100");
                form.mEmailContainer.setText("ann@example.com");
                form.mMedAdapter.selectAllMedications();
                form.mTermsConsentCheckbox.setChecked(true);
            }
            flow.onNextClicked();
            JobTestSupport.runApiService();
            JobTestSupport.runRequestedSync();
            ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        assertTrue("the flow did not end on its done page: " + flow.mContainer.getCurrentPageFragment(), flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerDoneFragment);
        String orders = http("people/" + me.getId() + "/pharmacy_orders");
        assertTrue(orders, orders.contains("\"submitted\"") && orders.contains("Humana"));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T t = find(((ViewGroup) view).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Partner order, delivery address checked by the server: one without a ZIP code fails the check and offers no suggestion;
     * one typed loosely is offered in its normal form, and taking that suggestion fills the form and goes on.
     */
    @Test
    public void partnerFlowDeliveryAddressSuggestionIsTakenOrNoneOffered() throws Exception {
        PharmacyPartnerFlowFragment flow = partnerFlow(JobTestSupport.signUp());
        for (int i = 0; i < 6 && !(flow.mContainer.getCurrentPageFragment() instanceof PharmacyPartnerDeliveryAddressFragment); i++) {
            flow.onNextClicked();
            ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        PharmacyPartnerDeliveryAddressFragment address = (PharmacyPartnerDeliveryAddressFragment) flow.mContainer.getCurrentPageFragment();
        View take = address.mSaveUspsBtn;
        address.mAddressLine1.setText("318 Willow Bend Road");
        address.mCityContainer.setText("Asheville");
        address.mStateEdit.setText("NC");
        address.mZipcodeContainer.setText("2880");
        JobTestSupport.layOut(flow.requireActivity(), 360, 640);
        // Each field reads like City, a TextInputEditText: its text lies under the label the field draws, not over it; line 2 has its label.
        for (TextInputLayoutExt field : new TextInputLayoutExt[] {address.mAddressLine1Container, address.mStateContainer}) {
            assertEquals(field.getHint() + ": '" + field.getText() + "'", textPlace(address.mCityContainer), textPlace(field));
        }
        assertEquals(address.getString(R.string.address_info_address_line_2), String.valueOf(address.mAddressLine2Container.getHint()));
        // The page reads from the top: the header's icon, then its title, then the address fields.
        int[] icon = new int[2], title = new int[2], line1 = new int[2];
        address.mHeaderIcon.getLocationOnScreen(icon);
        address.mTitle.getLocationOnScreen(title);
        address.mAddressLine1Container.getLocationOnScreen(line1);
        assertTrue("the header icon lies at y " + icon[1] + ", the title at " + title[1] + ", address line 1 at " + line1[1],
                icon[1] + address.mHeaderIcon.getHeight() <= title[1] && title[1] + address.mTitle.getHeight() <= line1[1]);
        flow.onNextClicked();
        JobTestSupport.settle();
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        assertEquals(address.getString(R.string.module_self_service_address_verification_title_failed), address.mUspsVerificationTitle.getText().toString());
        assertFalse("a suggestion is offered without one: " + take.getWidth() + "x" + take.getHeight(), take.isShown());
        assertEquals("shown with a size, driven by no code", "[]", undriven(address).toString());
        assertFalse("the suggestion's label or text shows without one", address.mUspsSuggests.isShown() || address.mUspsAddress.isShown());
        assertEquals("not shown with a size and words", "[]", withoutWords(address.mUspsVerificationTitle, address.mUspsDoubleCheckTxt, address.mYouEntered,
                address.mOldAddress, address.mEditBtn, address.mSaveOldBtn).toString());
        int[] label = new int[2], entered = new int[2];
        address.mYouEntered.getLocationOnScreen(label);
        address.mOldAddress.getLocationOnScreen(entered);
        assertEquals("'You entered' ends at " + (label[1] + address.mYouEntered.getHeight()) + ", the address it names starts at", label[1] + address.mYouEntered.getHeight(), entered[1]);
        // The heading comes first: above its double-check text and the buttons it heads.
        int[] heading = new int[2], help = new int[2], edit = new int[2];
        address.mUspsVerificationTitle.getLocationOnScreen(heading);
        address.mUspsDoubleCheckTxt.getLocationOnScreen(help);
        address.mEditBtn.getLocationOnScreen(edit);
        int headingEnd = heading[1] + address.mUspsVerificationTitle.getHeight();
        assertTrue("the heading ends at y " + headingEnd + ", the double-check text starts at " + help[1] + ", Edit address at " + edit[1],
                headingEnd <= help[1] && headingEnd <= edit[1]);

        address.mEditBtn.performClick();
        address.mZipcodeContainer.setText("28801");
        flow.onNextClicked();
        JobTestSupport.settle();
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        assertEquals("318 WILLOW BEND RD\nASHEVILLE, NC 28801", address.mUspsAddress.getText().toString());
        int[] at = new int[2];
        take.getLocationOnScreen(at);
        assertTrue(take.getWidth() + "x" + take.getHeight() + " at " + at[1], take.isShown() && take.getWidth() > 0 && take.getHeight() > 0 && at[1] + take.getHeight() <= 1920);
        assertTrue("the suggestion's label or text is not shown", address.mUspsSuggests.isShown() && address.mUspsSuggests.getHeight() > 0 && address.mUspsAddress.isShown() && address.mUspsAddress.getHeight() > 0);
        assertEquals("not shown with a size and words", "[]", withoutWords(address.mUspsSuggests, address.mYouEntered, address.mEditBtn, address.mSaveOldBtn).toString());
        take.performClick();
        ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        assertEquals("318 WILLOW BEND RD", address.mAddressLine1Container.getText());
        assertTrue("the flow did not go on", flow.mContainer.getCurrentPageFragment() != address);
        // Back on the page, the address taken is locked: the verified stamp says so, and tapped it opens the address to edits.
        flow.onPreviousClicked();
        JobTestSupport.settle();
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        assertEquals("not shown with a size and words", "[]", withoutWords(address.mUspsVerifiedStamp).toString());
        assertFalse(address.mAddressLine1Container.isEnabled());
        address.mUspsVerifiedStamp.performClick();
        assertTrue("the stamp did not open the address to edits", address.mAddressLine1Container.isEnabled());
    }

    /**
     * Retail order: a drugstore product opens the retail flow on the order the server opened for it; on its payment page the
     * card read by the scanner, let through by the provider (a test's call), becomes the person's payment method; the order
     * submitted from the summary reaches the server complete, the confirmation page stays through the next sync (the person reloads) and the orders list shows it.
     */
    @Test
    @Config(instrumentedPackages = "io.card.payment") // see scannedCardBecomesThePaymentMethod
    public void retailOrderReachesTheServerAndTheOrderList() throws Exception {
        Person me = JobTestSupport.signUp();
        shell();
        FragmentActivity screen = openOffer(DrugstoreRetailFlowResolver.generateDrugstoreRetailCiuri("vitamins_core", me.getId(), "drugstore_module", "app_module", ""), me);
        RetailFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), RetailFlowFragment.class);
        assertNotNull("the retail flow is not shown", flow);
        for (int i = 0; i < 6 && !(flow.mContainer.getCurrentPageFragment() instanceof RetailPaymentFragment); i++) {
            if (flow.mContainer.getCurrentPageFragment() instanceof RetailDeliveryAddressFragment) {
                RetailDeliveryAddressFragment address = (RetailDeliveryAddressFragment) flow.mContainer.getCurrentPageFragment();
                assertTrue("the first name has no hint to word its error", address.mFirstName.getHint() != null && address.mLastName.getHint() != null);
                assertEquals("the phone field's label", address.getString(R.string.module_insurance_flow_form_phone_number_hint), String.valueOf(address.mPhoneNumber.getHint()));
                address.mFirstName.setText("Ann");
                address.mLastName.setText("Lee");
                address.mPhoneNumber.setText("2175550100");
                ((TextInputLayoutExt) address.requireView().findViewById(R.id.address_info_address_line_1_container)).setText("1 Main St");
                ((TextInputLayoutExt) address.requireView().findViewById(R.id.address_info_city_container)).setText("Springfield");
                ((TextInputLayoutExt) address.requireView().findViewById(R.id.address_info_state_container)).setText("IL");
                ((TextInputLayoutExt) address.requireView().findViewById(R.id.address_info_zipcode_container)).setText("62701");
            }
            flow.onNextClicked();
            JobTestSupport.runApiService();
            ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        Fragment page = flow.mContainer.getCurrentPageFragment();
        assertTrue("the payment page is not shown: " + page, page instanceof RetailPaymentFragment);
        // The summary submits a retail order only with a card on file: laid out, the page offers no way on without one.
        JobTestSupport.layOut(screen, 1080, 1920);
        View noCard = page.requireView().findViewById(R.id.module_self_service_payment_no_copays);
        assertFalse("the page offers to go on without a card: " + noCard.getWidth() + "x" + noCard.getHeight(), noCard.isShown());
        Intent card = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, 2030, "123", "62701", "Ann Lee"));
        Braintree.setTestNonce(""); // the provider hands back no token: the server declines the card, and the page says so
        try {
            page.requireView().findViewById(R.id.module_self_service_payment_scan_btn).performClick();
            JobTestSupport.settle();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, card);
            JobTestSupport.runApiService(); // the client token is fetched by the app's API service
            JobTestSupport.layOut(screen, 1080, 1920);
            assertEquals("the refusal is not shown", "[]", withoutWords(page.requireView().findViewById(R.id.module_self_service_payment_error_title)).toString());
            Braintree.setTestNonce("nonce-from-test");
            page.requireView().findViewById(R.id.module_self_service_payment_scan_btn).performClick();
            JobTestSupport.settle();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, card);
            JobTestSupport.runApiService();
        } finally {
            Braintree.setTestNonce(null);
        }
        String method = http("people/" + me.getId() + "/payment_methods/default");
        assertTrue(method, method.contains("\"primary\":true"));
        JobTestSupport.layOut(screen, 1080, 1920); // the card added shows until the page moves on
        assertEquals("the card is not shown", "[]", withoutWords(page.requireView().findViewById(R.id.payment_card_details_details)).toString());
        JobTestSupport.settle();
        ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS); // the page moves on by itself after this delay
        assertTrue("the summary is not shown", flow.mContainer.getCurrentPageFragment() instanceof RetailSummaryFragment);
        JobTestSupport.layOut(screen, 1080, 1920);
        assertEquals("the summary's buttons that do nothing", "", JobTestSupport.deadButtons(flow.mContainer.getCurrentPageFragment().requireView()));
        flow.onNextClicked();
        assertTrue("the order asked for no sync", JobTestSupport.runRequestedSync());
        SyncService.syncFull(RuntimeEnvironment.getApplication()); // the next full sync reloads the person the flow shows
        assertTrue(JobTestSupport.runRequestedSync());
        assertTrue("the confirmation is not shown: " + flow.mContainer.getCurrentPageFragment(), flow.mContainer.getCurrentPageFragment() instanceof RetailConfirmationFragment);
        String order = http("orders/resume?beloved_id=" + me.getId() + "&offer_name=vitamins_core");
        assertTrue(order, order.contains("\"retail_subscription_sku\":\"VIT-CORE-30\"") && order.contains("\"complete\":true"));
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("orders_debug").build());
        JobTestSupport.settle();
        RecyclerView orders = list.findViewById(R.id.module_order_view_order_list);
        assertTrue("the order is not listed", orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
    }

    /** Retail offer for a subscriber (a completed order of the product): the flow shows only its FAQ page, which holds no button that does nothing. */
    @Test
    public void retailSubscriberSeesTheFaqPage() throws Exception {
        Person me = JobTestSupport.signUp();
        shell();
        http("POST", "orders", "{\"order\":{\"beloved_id\":\"" + me.getId() + "\",\"offer_name\":\"vitamins_core\",\"retail_subscription_sku\":\"VIT-CORE-30\",\"registration\":{\"complete\":true}}}");
        http("POST", "orders", "{\"order\":{\"beloved_id\":\"" + me.getId() + "\",\"offer_name\":\"vitamins_core\"}}");
        FragmentActivity screen = openOffer(DrugstoreRetailFlowResolver.generateDrugstoreRetailCiuri("vitamins_core", me.getId(), "drugstore_module", "app_module", ""), me);
        Fragment page = find(screen.getSupportFragmentManager().getFragments(), RetailFlowFragment.class).mContainer.getCurrentPageFragment();
        assertTrue("the FAQ page is not shown: " + page, page instanceof com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailFaqFragment);
        JobTestSupport.layOut(screen, 1080, 1920);
        assertEquals("the FAQ page's buttons that do nothing", "", JobTestSupport.deadButtons(page.requireView()));
    }

    /**
     * Partner order form for a person with more medications than a phone's screen holds: the form scrolls down to its terms
     * consent, whose box and text show there.
     */
    @Test
    public void partnerOrderFormLongerThanTheScreenScrollsToItsTerms() throws Exception {
        Person me = JobTestSupport.signUp();
        for (int i = 0; i < 24; i++) {
            Medication med = Medication.create(me.getLocalId());
            med.setActive(true);
            med.setPersonId(me.getId());
            med.setName("Vitamin " + i);
            new MedicationEditFragment.StoreMedicationTask(RuntimeEnvironment.getApplication(), me, med).run();
        }
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        for (Medication med : Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("person_local_id", me.getLocalId()).query()) {
            http("PUT", "people/" + me.getId() + "/medications/" + med.getId(), "{\"medication\":{\"orderable\":true}}");
        }
        PharmacyPartnerFlowFragment flow = partnerFlow(me);
        for (int i = 0; i < 12 && !(flow.mContainer.getCurrentPageFragment() instanceof CZPharmacyOrderFormFragment); i++) {
            Fragment page = flow.mContainer.getCurrentPageFragment();
            if (page instanceof PharmacyPartnerDeliveryAddressFragment) {
                PharmacyPartnerDeliveryAddressFragment address = (PharmacyPartnerDeliveryAddressFragment) page;
                address.mAddressLine1.setText("1 Main St");
                address.mCityContainer.setText("Springfield");
                address.mStateEdit.setText("IL");
                address.mZipcodeContainer.setText("62701");
            } else if (page instanceof PharmacyPartnerPharmacyContactFragment) {
                PharmacyPartnerPharmacyContactFragment contact = (PharmacyPartnerPharmacyContactFragment) page;
                contact.mPharmacyName.setText("Corner Pharmacy");
                contact.mPhoneNumberContainer.setText("2175550100");
                ((android.widget.TextView) contact.requireView().findViewById(R.id.module_self_service_pharmacy_contact_physician)).setText("Dr. Gray");
            }
            flow.onNextClicked();
            JobTestSupport.runApiService();
            JobTestSupport.runRequestedSync();
            ShadowLooper.idleMainLooper(BaseFlowPageFragment.NEXT_PAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        CZPharmacyOrderFormFragment form = (CZPharmacyOrderFormFragment) flow.mContainer.getCurrentPageFragment();
        JobTestSupport.layOut(flow.requireActivity(), 1080, 1920);
        form.mScrollview.scrollTo(0, ((View) form.mTermsConsentCheckbox.getParent()).getTop());
        assertTrue("the form lists " + form.mMedAdapter.getData().size() + " medications", form.mMedAdapter.getData().size() >= 24);
        assertTrue("the terms consent can't be scrolled to: its box " + form.mTermsConsentCheckbox.getWidth() + "x" + form.mTermsConsentCheckbox.getHeight() + ", its text " + form.mTermsText.getWidth() + "x"
                + form.mTermsText.getHeight(), JobTestSupport.onScreen(form.mTermsConsentCheckbox) && JobTestSupport.onScreen(form.mTermsText));
    }

    /** The orders debug list, longer than a phone's screen, keeps the flow picker, the debug switches and the reload button on the screen. */
    @Test
    public void ordersDebugListLongerThanTheScreenKeepsItsControlsOnScreen() throws Exception {
        Person me = JobTestSupport.signUp();
        for (int i = 0; i < 30; i++) {
            Content.get().getSyncableDao(Order.class, false).createOrUpdate(Order.create(me.getLocalId(), me.getId(), "offer_" + i));
        }
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("orders_debug").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        RecyclerView orders = list.findViewById(R.id.module_order_view_order_list);
        assertTrue("the orders or their controls are off a phone's screen", orders.getAdapter().getItemCount() == 30 && JobTestSupport.onScreen(orders)
                && JobTestSupport.onScreen(list.findViewById(R.id.module_order_view_flow_selector)) && JobTestSupport.onScreen(list.findViewById(R.id.module_order_view_force_flow_checkbox))
                && JobTestSupport.onScreen(list.findViewById(R.id.reload_view_content)));
    }

    /** Transfer: an eligible person's transfer request, sent from the form, is accepted by the server and the flow ends on its done page. */
    @Test
    public void transferRequestIsSent() throws Exception {
        Person me = JobTestSupport.signUp();
        String settings = http("people/" + me.getId() + "/settings");
        String settingsId = settings.replaceFirst("(?s).*?\"id\":\"([^\"]+)\".*", "$1");
        http("PUT", "people/" + me.getId() + "/settings/" + settingsId, "{\"settings\":{\"humana_transfer_eligible\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        shell();
        FragmentActivity screen = openOffer(FlowResolver.generateMakeOfferCiUri("transfer_pharmacy_humana"), me);
        TransferPharmacyFormFragment form = find(screen.getSupportFragmentManager().getFragments(), TransferPharmacyFormFragment.class);
        assertNotNull("the transfer form is not shown", form);
        assertTrue("the phone field has no hint", form.phoneNumber.getHint() != null);
        form.fullName.setText("Ann Lee");
        form.phoneNumber.setText("2175550100");
        form.submitBtn.performClick();
        JobTestSupport.runApiService();
        TransferPharmacyFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), TransferPharmacyFlowFragment.class);
        assertTrue(flow.mContainer.getCurrentPageFragment() instanceof TransferPharmacyDoneFragment);
    }

    /**
     * Services: the person's services come with the person's data, the services link (people/ID/services) opens the module
     * listing them (a banner, as the server may lay a service out, shows its content and its call to action), and each
     * service's "Learn more", tapped after the user has read the page a while, opens its offer: the
     * pharmacy's says why it can't be ordered yet (no medication), each drugstore product's opens its retail flow on the
     * product's page, which shows its texts and scrolls to its end; a product with drug facts opens them from its page.
     */
    @Test
    public void servicesAreSyncedAndListed() throws Exception {
        Person me = JobTestSupport.signUp();
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Service banner = Service.create(me.getLocalId()); // a service laid out as a banner, as the sync stores one the server sends
        banner.setId(me.getId() + "-banner");
        banner.mName = "pharmacy_partner";
        banner.mLayout = Service.LAYOUT_TYPE_BANNER;
        banner.mLayoutOrder = -1;
        banner.mImageUrl = TestCareDroidApplication.server().url() + "/files/pharmacy_partner.png";
        banner.mTitle = "Your pharmacy";
        banner.mBody = "Refills delivered to your door.";
        banner.mActionText = "Learn more";
        banner.mActionUrl = "evvinex://make_offer/pharmacy_partner";
        Content.get().getBaseDao(Service.class).create(banner);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobTestSupport.settle();
        shell.navigateToUri(Uri.parse("evvinex://people/" + me.getId() + "/services"));
        JobTestSupport.settle();
        ViewGroup services = shell.findViewById(R.id.module_services_container);
        assertTrue("no service is listed", services != null && services.getChildCount() > 0);
        JobTestSupport.layOut(shell, 360, 640); // a phone's size at the test's density: each card (two a row) has a size on the screen
        List<View> cards = new ArrayList<>();
        for (int row = 0; row < services.getChildCount(); row++) {
            for (int i = 0; i < ((ViewGroup) services.getChildAt(row)).getChildCount(); i++) {
                View card = ((ViewGroup) services.getChildAt(row)).getChildAt(i);
                int[] at = new int[2];
                card.getLocationInWindow(at);
                assertTrue(row + "/" + i + " " + card.getWidth() + "x" + card.getHeight() + " at " + at[0] + "," + at[1], card.getWidth() > 0
                        && card.getHeight() > 0 && at[0] + card.getWidth() <= 360 && at[1] + card.getHeight() <= 640);
                View content = card.findViewById(R.id.list_item_service_banner_content_root); // a banner: its picture and words, then its call to action
                if (content != null) {
                    View cta = card.findViewById(R.id.list_item_service_banner_cta);
                    assertTrue("the banner's content is " + content.getWidth() + "x" + content.getHeight() + ", its call to action " + cta.getWidth() + "x" + cta.getHeight(),
                            JobTestSupport.onScreen(content) && JobTestSupport.onScreen(cta) && cta.hasOnClickListeners());
                    cards.add(content);
                } else if (card.getVisibility() == View.VISIBLE) {
                    cards.add(card);
                }
            }
        }
        // The user reads the page a while: the app's idle connections to the server outlast the 30 s after which the server used to drop them.
        Thread.sleep(40_000);
        List<String> opened = new ArrayList<>();
        for (View card : cards) {
            View titled = card.findViewById(R.id.list_item_service_card_title);
            String title = ((TextView) (titled != null ? titled : card.findViewById(R.id.list_item_service_banner_title))).getText().toString();
            ShadowToast.reset();
            ShadowDialog.reset();
            card.performClick(); // "Learn more"
            for (int i = 0; i < 10 && shell.mResolveCiUriTask != null; i++) JobTestSupport.settle();
            JobTestSupport.settle();
            assertNull(title + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(shell).getNextStartedActivity();
            if (next == null) {
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(title + " opened nothing", dialog != null && dialog.isShowing());
                opened.add(title + ": " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                dialog.dismiss();
                continue;
            }
            FragmentActivity screen = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
            JobTestSupport.settle();
            RetailFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), RetailFlowFragment.class);
            assertNotNull(title + " opened no retail flow", flow);
            RetailDescriptionFragment product = (RetailDescriptionFragment) flow.mContainer.getCurrentPageFragment();
            JobTestSupport.layOut(screen, 1080, 1920);
            for (TextView text : new TextView[] {product.mCarouselBannerText, product.mTitle, product.mSubTitle, product.mSubTitle2, product.mDescriptionText, product.mDisclaimerText}) {
                assertTrue(title + ": '" + text.getText() + "' is " + text.getWidth() + "x" + text.getHeight(), text.isShown() && text.getWidth() > 0 && text.getHeight() > 0 && text.length() > 0);
            }
            assertTrue(title + ": the carousel is " + product.mCarousel.getWidth() + "x" + product.mCarousel.getHeight(), product.mCarousel.getWidth() > 0 && product.mCarousel.getHeight() > 0);
            JobTestSupport.layOut(screen, 360, 640);
            ((android.widget.ScrollView) product.requireView()).fullScroll(View.FOCUS_DOWN);
            JobTestSupport.layOut(screen, 360, 640);
            assertTrue(title + ": the page does not scroll to its disclaimer", JobTestSupport.onScreen(product.mDisclaimerText));
            View facts = product.mExternalDescriptionText;
            opened.add(title + ": " + product.mTitle.getText() + (facts.isShown() ? ", " + product.mExternalDescriptionText.getText() : ""));
            if (facts.isShown()) {
                assertTrue(title + ": the drug facts are " + facts.getWidth() + "x" + facts.getHeight(), facts.getWidth() > 0 && facts.getHeight() > 0);
                facts.performClick();
                JobTestSupport.settle();
                WebViewFragment page = find(screen.getSupportFragmentManager().getFragments(), WebViewFragment.class);
                assertNotNull(title + ": the drug facts did not open", page);
                assertEquals(TestCareDroidApplication.server().url() + "/files/vitamins_diabetes_facts.html", shadowOf(page.mWebView).getLastLoadedUrl());
            }
            screen.finish(); // back to the services
            shadowOf(shell).receiveResult(next, Activity.RESULT_CANCELED, null);
            JobTestSupport.settle();
        }
        assertEquals("[Your pharmacy: Add a medication to order it from the pharmacy., Pharmacy delivery: Add a medication to order it from the pharmacy., Core vitamin pack: Core vitamin pack, "
                + "Diabetes vitamin pack: Diabetes vitamin pack, Drug facts]", opened.toString());
    }

    /**
     * Shipment centre: the patient's order is listed among the upcoming shipments (GraphQL against the server stand-in). Laid
     * out at 1080x1920, each row's controls show words and do what their code does: an order of 40 medications in transit
     * heads the list, its header inside the header background; "track package" opens the tracking page; the scheduled
     * order's edit button says it edits.
     */
    @Test
    public void shipmentCentreListsTheOrder() throws Exception {
        Person me = patient();
        StringBuilder ids = new StringBuilder("\"m0\"");
        for (int i = 1; i < 40; i++) ids.append(",\"m").append(i).append('"');
        String placed = java.time.Instant.now().minus(java.time.Duration.ofDays(6)).toString(); // shipped: in transit
        http("POST", "people/" + me.getId() + "/pharmacy_orders", "{\"pharmacy_order\":{\"requested_medication_ids\":[" + ids + "],\"fulfillment_pharmacy\":\"CzPharmacy\",\"created_at\":\"" + placed + "\"}}");
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("shipment_center").build());
        JobTestSupport.settle();
        BaseShipmentsListFragment list = find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), BaseShipmentsListFragment.class);
        assertNotNull("no shipment list is shown", list);
        JobTestSupport.layOut(screen, 360, 640);
        assertEquals("dp of empty band above the toolbar with the back button", 0, find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), ShipmentsRootFragment.class).toolbar.getTop());
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.module_base_tabs_pager_tabs_container); // titled as the fragment's fields declare
        assertEquals("the shipment tabs' titles", screen.getString(R.string.module_shipments_tab_upcoming_shipments) + ", " + screen.getString(R.string.module_shipments_tab_past_shipments), tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(1).getText());
        RecyclerView.Adapter<?> adapter = list.recyclerView.getAdapter();
        assertTrue("the upcoming shipment is not listed", adapter != null && adapter.getItemCount() > 0);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue("the upcoming shipment's row is not shown", list.recyclerView.isShown() && list.recyclerView.getChildCount() > 0 && list.recyclerView.getChildAt(0).getHeight() > 0);
        assertTrue("the empty state shows beside the row", !list.requireView().findViewById(R.id.module_shipment_empty_state).isShown());
        JobTestSupport.layOut(screen, 1080, 1920);
        View transit = list.recyclerView.getChildAt(0), header = transit.findViewById(R.id.shipment_header_background);
        TextView title = transit.findViewById(R.id.shipment_header_title), track = transit.findViewById(R.id.shipment_track_package);
        TextView edit = list.recyclerView.getChildAt(1).findViewById(R.id.shipment_edit_btn);
        assertTrue("the header background is " + header.getWidth() + "x" + header.getHeight() + " and '" + title.getText() + "' lies outside it",
                header.getHeight() > 0 && title.getParent() == header);
        assertEquals("not shown with a size and words", "[]", withoutWords(track, edit).toString());
        assertTrue("the edit button reads '" + edit.getText() + "'", edit.getText().toString().toLowerCase(java.util.Locale.US).contains("edit"));
        TextView address = transit.findViewById(R.id.shipment_address);
        assertTrue("the address line reads '" + address.getText() + "'", address.isShown() && address.getText().toString().contains("1 Main St"));
        track.requestRectangleOnScreen(new android.graphics.Rect(0, 0, track.getWidth(), track.getHeight()), true); // as a scroll by the user
        JobTestSupport.layOut(screen, 1080, 1920);
        assertTrue("track package is off the screen", JobTestSupport.onScreen(track));
        track.performClick();
        JobTestSupport.settle();
        WebViewFragment page = find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), WebViewFragment.class);
        assertNotNull("track package opened no page", page);
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl(), shadowOf(page.mWebView).getLastLoadedUrl().startsWith(TestCareDroidApplication.server().url() + "/tracking/"));
    }

    /**
     * Stopping a fill: the patient's order and an express refill placed the same day arrive as one upcoming shipment (the
     * list keys a shipment by its arrival date); in the shipment centre the user edits it, stops both medications' fills
     * and confirms; the mutations reach both orders on the server, whose shipments no longer hold the items.
     */
    @Test
    public void stopFillTakesTheItemOffTheShipment() throws Exception {
        Person me = patient();
        http("POST", "people/" + me.getId() + "/pharmacy_orders", "{\"pharmacy_order\":{\"requested_medication_ids\":[\"m-refill\"],\"fulfillment_pharmacy\":\"CzPharmacy\"}}");
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("shipment_center").build());
        JobTestSupport.settle();
        RecyclerView list = find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), BaseShipmentsListFragment.class).recyclerView;
        assertEquals("the upcoming shipments of the one arrival date", 1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View edit = null;
        for (int i = 0; i < list.getChildCount() && edit == null; i++) edit = list.getChildAt(i).findViewById(R.id.shipment_edit_btn);
        assertNotNull("the upcoming shipment offers no edit", edit);
        edit.performClick();
        JobTestSupport.settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the edit opened nothing", next);
        FragmentActivity editor = Robolectric.buildActivity(ModalActivity.class, next).setup().get();
        JobTestSupport.settle();
        ViewGroup chips = editor.findViewById(R.id.module_shipment_medications_eligible_list);
        assertEquals("the medications of the shipment", 2, chips.getChildCount());
        for (int i = 0; i < chips.getChildCount(); i++) chips.getChildAt(i).findViewById(R.id.list_item_shipment_edit_medication_chip).performClick();
        editor.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        String shipments = http("POST", "chimera", "{\"operationName\":\"ShipmentsQuery\",\"variables\":{\"personId\":\"" + me.getId() + "\"}}");
        assertTrue(shipments, shipments.contains("\"upcomingShipments\":[]"));
    }

    /**
     * Shipment centre laid out at 1080x1920, with more upcoming shipments than the screen holds: each one's edit button can be
     * brought onto the screen and tapped; the editor of a shipment of many medications shows a chip for each (the last one
     * reached by scrolling) with "Contact us" on the screen, which dials the pharmacy.
     */
    @Test
    public void shipmentEditorShowsEachMedicationAndContactUs() throws Exception {
        Person me = patient();
        StringBuilder ids = new StringBuilder("\"m0\"");
        for (int i = 1; i < 40; i++) ids.append(",\"m").append(i).append('"');
        for (int i = 1; i < 7; i++) { // placed on six days before today's order: a shipment each, two of them in transit
            String placed = java.time.Instant.now().minus(java.time.Duration.ofDays(i)).toString();
            http("POST", "people/" + me.getId() + "/pharmacy_orders", "{\"pharmacy_order\":{\"requested_medication_ids\":[" + ids + "],\"fulfillment_pharmacy\":\"CzPharmacy\",\"created_at\":\"" + placed + "\"}}");
        }
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("shipment_center").build());
        JobTestSupport.settle();
        RecyclerView list = find(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), BaseShipmentsListFragment.class).recyclerView;
        for (int i = 0; i < 20 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 7); i++) JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        assertTrue("the shipments fit the screen: " + list.getHeight(), list.getHeight() > 1920);
        View edit = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.shipment_edit_btn);
            if (button != null && button.isShown()) {
                button.requestRectangleOnScreen(new android.graphics.Rect(0, 0, button.getWidth(), button.getHeight()), true); // as a scroll by the user
                JobTestSupport.layOut(screen, 1080, 1920);
                assertTrue("the edit button of shipment " + i + " is " + button.getWidth() + "x" + button.getHeight(), JobTestSupport.onScreen(button));
                edit = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.shipment_medications)).getText().toString().contains("m39") ? button : edit;
            }
        }
        assertNotNull("no shipment offers an edit", edit);
        edit.performClick();
        JobTestSupport.settle();
        FragmentActivity editor = Robolectric.buildActivity(ModalActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        ViewGroup chips = editor.findViewById(R.id.module_shipment_medications_eligible_list);
        for (int i = 0; i < 20 && chips.getChildCount() == 0; i++) JobTestSupport.settle(); // the shipment is loaded from the server
        JobTestSupport.layOut(editor, 1080, 1920);
        assertEquals("the medications listed", 40, chips.getChildCount());
        assertEquals("not shown with a size and words", "[]", withoutWords(editor.findViewById(R.id.module_shipment_edit_eligible_title)).toString());
        View contact = editor.findViewById(R.id.module_shipments_edit_contact_us);
        View first = chips.getChildAt(0).findViewById(R.id.list_item_shipment_edit_medication_chip), last = chips.getChildAt(39).findViewById(R.id.list_item_shipment_edit_medication_chip);
        assertTrue("the first chip is " + first.getWidth() + "x" + first.getHeight() + ", Contact us " + contact.getWidth() + "x" + contact.getHeight(),
                JobTestSupport.onScreen(first) && JobTestSupport.onScreen(contact));
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true); // as a scroll by the user
        JobTestSupport.layOut(editor, 1080, 1920);
        assertTrue("the last chip is " + last.getWidth() + "x" + last.getHeight() + " and can't be scrolled to", JobTestSupport.onScreen(last) && JobTestSupport.onScreen(contact));
        contact.performClick();
        JobTestSupport.settle();
        Intent dial = shadowOf(editor).getNextStartedActivity();
        assertTrue(String.valueOf(dial), dial != null && "tel".equals(dial.getData().getScheme()));
    }

    /** Order status: the pharmacy's state of the person's order shows as a dashboard card whose button opens the shipment centre. */
    @Test
    public void orderStatusCardOpensTheShipmentCentre() throws Exception {
        Person me = JobTestSupport.signUp();
        String settingsId = http("people/" + me.getId() + "/settings").replaceFirst("(?s).*?\"id\":\"([^\"]+)\".*", "$1");
        http("PUT", "people/" + me.getId() + "/settings/" + settingsId, "{\"settings\":{\"pharmacy_order_state\":\"receiving_order\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        CardRecyclerViewItem.ViewHolder card = statusCard(shell);
        assertNotNull("the order status card is not shown", card);
        card.getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getExtras()).contains("/shipment_center"));
    }

    /** The home's order status card, once the dashboard has loaded; null when the home shows none. */
    private static CardRecyclerViewItem.ViewHolder statusCard(FragmentActivity shell) throws Exception {
        CardRecyclerViewItem.ViewHolder card = null;
        for (int i = 0; i < 10 && card == null; i++) {
            JobTestSupport.settle();
            DashboardFragment dashboard = find(shell.getSupportFragmentManager().getFragments(), DashboardFragment.class);
            RecyclerView list = dashboard == null ? null : dashboard.delegate.getRecyclerView();
            List<RecyclerItem> items = list == null ? java.util.Collections.emptyList() : ((RecyclerItemAdapter) list.getAdapter()).getCurrentList();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j) instanceof CardRecyclerViewItem && "PHARMACY_STATUS_CARD".equals(((CardRecyclerViewItem) items.get(j)).getCardConfig().getOwnerId())) {
                    list.scrollToPosition(j);
                    JobTestSupport.settle();
                    card = (CardRecyclerViewItem.ViewHolder) list.findViewHolderForAdapterPosition(j);
                }
            }
        }
        return card;
    }

    /** Discount card: the flow's form stores the name, birth date and pharmacy, and they are synced when it closes. */
    @Test
    public void discountCardFormIsStoredAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("pharmacy_discount_flow").build());
        JobTestSupport.settle();
        PharmacyDiscountFlowFragment flow = find(screen.getSupportFragmentManager().getFragments(), PharmacyDiscountFlowFragment.class);
        assertNotNull("the discount card flow is not shown", flow);
        flow.onNextClicked();
        JobTestSupport.settle();
        PharmacyDiscountFlowFormFragment form = (PharmacyDiscountFlowFormFragment) flow.mContainer.getCurrentPageFragment();
        View submit = form.requireView().findViewById(R.id.module_pharmacy_discount_form_submit);
        JobTestSupport.layOut(screen, 1080, 1920);
        assertEquals("the form's buttons that do nothing", "", JobTestSupport.deadButtons(form.requireView()));
        submit.performClick(); // empty: refused, the error names the field and the submit stays on the screen
        JobTestSupport.settle();
        assertTrue("error: " + form.mFirstName.getError(), String.valueOf(form.mFirstName.getError()).endsWith(": First name"));
        JobTestSupport.layOut(screen, 360, 640); // a phone's size at the test's density
        assertTrue("the submit is pushed off the screen", submit.getHeight() > 0);
        assertTrue("the pharmacy phone field is " + form.mPharmacyPhone.getWidth() + "x" + form.mPharmacyPhone.getHeight() + " with the label '" + form.mPharmacyPhone.getHint() + "'",
                form.mPharmacyPhone.isShown() && form.mPharmacyPhone.getHeight() > 0 && "Pharmacy phone".equals(String.valueOf(form.mPharmacyPhone.getHint())));
        assertEquals("the pharmacy name field, against the phone field", textPlace(form.mPharmacyPhone), textPlace(form.mPharmacyNameContainer));
        form.mFirstName.setText("Ann");
        form.mLastName.setText("Lee");
        form.mBirthdate.setDate(new org.joda.time.LocalDate(1950, 2, 3));
        form.mPharmacyNameContainer.setText("Corner Pharmacy");
        form.mPharmacyPhone.setText("2175550100");
        form.onSubmitClicked();
        JobTestSupport.settle();
        assertTrue(flow.mContainer.getCurrentPageFragment() instanceof PharmacyDiscountFlowThankYouFragment);
        View thanks = flow.mContainer.getCurrentPageFragment().requireView();
        JobTestSupport.layOut(screen, 1080, 1920);
        assertEquals("the thank-you page's buttons that do nothing", "", JobTestSupport.deadButtons(thanks));
        thanks.findViewById(R.id.module_pharmacy_discount_thank_you_learn_more).performClick(); // "Learn more" closes the flow on the pharmacy's offer
        JobTestSupport.settle();
        assertTrue("Learn more did not close the flow", screen.isFinishing());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        String contacts = http("people/" + me.getId() + "/contacts");
        assertTrue(contacts, contacts.contains("Corner Pharmacy"));
        // For someone newly cared for, added as onboarding adds them (not a patient), the form asks a date of birth: it places its text as the first name does.
        long grandma = Beloveds.care(screen, Content.get(), me, new Beloveds.SomeoneCareParameters("Grandma", false, true));
        FragmentActivity other = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(grandma).on("pharmacy_discount_flow").build());
        JobTestSupport.settle();
        PharmacyDiscountFlowFragment otherFlow = find(other.getSupportFragmentManager().getFragments(), PharmacyDiscountFlowFragment.class);
        otherFlow.onNextClicked();
        JobTestSupport.settle();
        form = (PharmacyDiscountFlowFormFragment) otherFlow.mContainer.getCurrentPageFragment();
        JobTestSupport.layOut(other, 360, 640);
        assertEquals("the date of birth field, against the first name field", textPlace(form.mFirstName), textPlace(form.mBirthdateContainer));
    }

    /** Payment: a scanned card, tokenized by the payment provider, becomes the person's payment method on the server. */
    @Test
    @Config(instrumentedPackages = "io.card.payment") // the card library's classes lack the stack maps the JVM's verifier wants; instrumenting rewrites them
    public void scannedCardBecomesThePaymentMethod() throws Exception {
        Person me = JobTestSupport.signUp();
        shell();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("payment").build());
        JobTestSupport.settle();
        Braintree.setTestNonce(""); // the provider hands back no token: the server declines the card, and the page says so
        try {
            screen.findViewById(R.id.module_payment_cta).performClick();
            JobTestSupport.settle();
            EventProvider.BUS.post(ScannerEvent.creditCard(new CreditCard("4111111111111111", 12, 2030, "123", "62701", "Ann Lee")));
            JobTestSupport.runApiService(); // the client token is fetched by the app's API service
            JobTestSupport.layOut(screen, 1080, 1920);
            assertEquals("the refusal is not shown", "[]", withoutWords(screen.findViewById(R.id.module_self_service_payment_error_title)).toString());
            Braintree.setTestNonce("nonce-from-test");
            screen.findViewById(R.id.module_payment_cta).performClick();
            JobTestSupport.settle();
            EventProvider.BUS.post(ScannerEvent.creditCard(new CreditCard("4111111111111111", 12, 2030, "123", "62701", "Ann Lee")));
            JobTestSupport.runApiService();
        } finally {
            Braintree.setTestNonce(null);
        }
        String method = http("people/" + me.getId() + "/payment_methods/default");
        assertTrue(method, method.contains("\"primary\":true"));
        JobTestSupport.layOut(screen, 1080, 1920); // the card added shows below the button
        assertEquals("the card is not shown", "[]", withoutWords(screen.findViewById(R.id.payment_card_details_details)).toString());
    }

    /** Payment: a card with a mistyped number, given by a patient of a pharmacy paid through Stripe, gets the card check's message on the page. */
    @Test
    @Config(instrumentedPackages = "io.card.payment") // see scannedCardBecomesThePaymentMethod
    public void mistypedCardOfAStripePatientIsRefusedOnThePage() throws Exception {
        Person me = JobTestSupport.signUp();
        http("POST", "people/" + me.getId() + "/pharmacy_orders", "{\"pharmacy_order\":{\"fulfillment_pharmacy\":\"SamsClubPharmacy\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        shell();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("payment").build());
        JobTestSupport.settle();
        screen.findViewById(R.id.module_payment_cta).performClick();
        JobTestSupport.settle();
        EventProvider.BUS.post(ScannerEvent.creditCard(new CreditCard("4111111111111112", 12, 2030, "123", "62701", "Ann Lee")));
        JobTestSupport.settle();
        TextView title = screen.findViewById(R.id.module_self_service_payment_error_title);
        assertEquals("the refusal shown", screen.getString(R.string.module_self_service_payment_error_card_number), title.getText().toString());
    }

    /** Payment: a decline the processor gives for insufficient funds is reported as insufficient funds, not as a plain decline. */
    @Test
    public void insufficientFundsDeclineIsReportedAsSuch() {
        CreditCardVerification declined = CreditCardVerification.builder().status("processor_declined").processResponseCode("2001").build();
        assertEquals(CreditCardValidationResult.InsufficientFunds.INSTANCE, CreditCardValidationResultKt.toValidationResult(declined));
    }

    /**
     * Links: the strings the app opens as web pages (legal links from LinksController included), as its own links or
     * with the dialer hold addresses, links and phone numbers of that kind.
     */
    @Test
    public void linkStringsAreAddressesAndNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        LinksController links = LinksController.createInstance(context);
        List<String> web = new java.util.ArrayList<>(java.util.Arrays.asList(links.mTermsOfService, links.mPrivacyPolicy, links.mCopyrightPolicy,
                links.mPharmacyTermsOfService, links.mPharmacyNonDiscrimination, links.mSecurity, links.mNotices,
                PlatformUtils.getGooglePlayLink(Robolectric.buildActivity(Activity.class).setup().get(), context.getPackageName())));
        for (int id : new int[] {R.string.drugstore_vitamins_card_url, R.string.inbox_conversations_help_webpage, R.string.link_cz_who_we_are,
                R.string.link_pharmacy_savings_card, R.string.medication_card_scan_processing_control_view_tips_link,
                R.string.module_community_guidelines_url, R.string.module_onboarding_flow_pharmacy_marketing_humana_disclaimer_learn_more_link,
                R.string.module_pharmacy_partner_marketing_disclaimer_learn_more_link, R.string.module_owl_card_sorry_charlie_faq_link,
                R.string.module_pharmacy_discount_sorry_charlie_description_link, R.string.module_pharmacy_discount_form_terms_link,
                R.string.module_retail_faq_url, R.string.module_tracking_target_edit_footer_a1c_link,
                R.string.module_tracking_target_edit_footer_blood_glucose_link, R.string.module_tracking_target_edit_footer_blood_pressure_link,
                R.string.welcome_page_sign_forgot_password_link}) {
            web.add(context.getString(id));
        }
        for (String url : web) assertTrue(url, android.util.Patterns.WEB_URL.matcher(url).matches() && Uri.parse(url).getHost() != null);
        assertTrue("market://details?id=x".equals(context.getString(R.string.link_market_base_app_uri, "x")));
        for (int id : new int[] {R.string.module_express_refill_submit_dialog_phone_number_uri, R.string.module_order_refill_complete_cancel_order_phone_uri,
                R.string.module_order_refill_complete_phone_uri, R.string.module_order_refill_complete_sub_title_experience_repeat_patient_phone_uri,
                R.string.module_order_refill_complete_talk_to_evvinex_associate_phone_uri, R.string.module_pharmacy_flow_abandon_dialog_call_us_phone_str,
                R.string.module_pharmacy_partner_done_cvs_phone_number, R.string.module_pharmacy_partner_done_cz_phone_number,
                R.string.module_pharmacy_partner_done_humana_phone_uri, R.string.module_pharmacy_partner_done_sams_phone_uri,
                R.string.sams_pharmacy_phone_uri, R.string.module_retail_abandon_dialog_call_us_phone_str,
                R.string.module_transfer_pharmacy_done_phone_number_uri_humana, R.string.module_shipments_edit_contact_support_number}) {
            Uri tel = Uri.parse(context.getString(id));
            assertTrue(tel.toString(), "tel".equals(tel.getScheme()) && tel.getSchemeSpecificPart().matches("\\d{7,}"));
        }
        for (int id : new int[] {R.string.alzheimers_phone_number, R.string.module_insurance_flow_phone_number, R.string.module_pharmacy_discount_form_terms_phone}) {
            Uri tel = IntentUtils.createDialerIntent(context.getString(id)).getData();
            assertTrue(tel.toString(), tel.getSchemeSpecificPart().matches("\\d{7,}"));
        }
        for (int id : new int[] {R.string.card_community_dashboard_ciurl_1, R.string.card_community_dashboard_ciurl_12}) {
            assertTrue(context.getString(id), ModuleCiUri.SCHEME.equals(Uri.parse(context.getString(id)).getScheme()));
        }
    }
}
