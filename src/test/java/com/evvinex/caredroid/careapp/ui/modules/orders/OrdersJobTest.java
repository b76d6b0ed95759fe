package com.evvinex.caredroid.careapp.ui.modules.orders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFormFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowThankYouFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

/** Pharmacy order jobs: a refill ordered through its flow reaches the server stand-in, and comes back as a shipment. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

    private static String http(String path) throws Exception {
        return http("GET", path, null);
    }

    private static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static <T> T find(List<Fragment> fs, Class<T> type) {
        for (Fragment f : fs) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T t = find(f.getChildFragmentManager().getFragments(), type);
            if (t != null) return t;
        }
        return null;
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
        form.mFirstName.setText("Ann");
        form.mLastName.setText("Lee");
        form.mBirthdate.setDate(new org.joda.time.LocalDate(1950, 2, 3));
        form.mPharmacyNameContainer.setText("Corner Pharmacy");
        form.mPharmacyPhone.setText("2175550100");
        form.onSubmitClicked();
        JobTestSupport.settle();
        assertTrue(flow.mContainer.getCurrentPageFragment() instanceof PharmacyDiscountFlowThankYouFragment);
        flow.exitAsked();
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        String contacts = http("people/" + me.getId() + "/contacts");
        assertTrue(contacts, contacts.contains("Corner Pharmacy"));
    }
}
