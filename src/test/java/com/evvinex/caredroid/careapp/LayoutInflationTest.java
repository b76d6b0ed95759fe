package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A layout of each module folder inflates with the app's theme: every view class, attribute,
 * style and nesting it names resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    private static final int[] LAYOUTS = {
            R.layout.list_item_achievement, R.layout.fragment_module_calendar_edit, R.layout.autocomplete_result_item,
            R.layout.list_item_community_post, R.layout.fragment_module_contact_viewer, R.layout.fragment_module_dashboard,
            R.layout.dialog_debug_ciuri, R.layout.list_item_drugstore_retail_product, R.layout.module_excluded_user,
            R.layout.fragment_module_no_evvinex, R.layout.fragment_module_self_service_order_form, R.layout.fragment_module_home,
            R.layout.list_item_inbox_message, R.layout.fragment_module_insurance_viewer, R.layout.list_item_journal,
            R.layout.fragment_module_medical_procedures_edit, R.layout.fragment_module_medication_edit,
            R.layout.fragment_module_folder, R.layout.list_item_note, R.layout.list_item_notification,
            R.layout.fragment_module_offer, R.layout.fragment_module_onboarding_profile_page_address,
            R.layout.fragment_module_orders, R.layout.fragment_module_payment, R.layout.fragment_module_home_profile_viewer,
            R.layout.fragment_scan_insurance_card, R.layout.module_search, R.layout.dialog_services_debug_edit,
            R.layout.fragment_module_notification_sounds, R.layout.list_item_helper, R.layout.list_item_shipment,
            R.layout.fragment_module_todo, R.layout.fragment_module_tracking_edit, R.layout.fragment_module_upload_viewer,
            R.layout.module_user_transition, R.layout.fragment_module_wallet_card, R.layout.fragment_module_webview,
    };

    @Test
    public void aLayoutOfEachModuleInflatesWithTheAppTheme() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final List<String> failed = new ArrayList<>();
        for (int layout : LAYOUTS) {
            try {
                inflater.inflate(layout, new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.add(activity.getResources().getResourceEntryName(layout) + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
