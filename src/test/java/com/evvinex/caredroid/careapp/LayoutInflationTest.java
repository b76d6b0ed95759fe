package com.evvinex.caredroid.careapp;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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

    /**
     * Where the code gives a view a click listener, one pattern a form, its ids in group "id": @OnClick, a binding's
     * listener on the variable it found the view in (comments between), findViewById's view, Kotlin's apply.
     */
    private static final Pattern[] CLICK_TARGETS = {
            Pattern.compile("@OnClick\\((?<id>\\{?[^)]*)\\)"),
            Pattern.compile("(?<var>\\w+)\\s*=\\s*[\\w.]*find\\w*View\\w*\\(\\s*\\w+,\\s*(?<id>R\\.id\\.\\w+),\\s*\"[^\"]*method[^;]*;"
                    + "\\s*(?:[^;]*;\\s*){0,4}?(?://[^\\n]*\\s*)*\\k<var>\\.setOnClickListener"),
            Pattern.compile("(?<id>R\\.id\\.\\w+)\\)\\s*\\.setOnClickListener"),
            Pattern.compile("(?<var>\\w+)\\s*(?::\\s*[\\w.<>?]+\\s*)?=[^;=]*findViewById[^;]*?(?<id>R\\.id\\.\\w+)\\)"
                    + "(?=[\\s\\S]*\\b\\k<var>\\??\\.setOnClickListener)"),
            Pattern.compile("findViewById(?:<[\\w.]+>)?\\((?<id>R\\.id\\.\\w+)\\)\\s*\\.apply\\s*\\{\\s*setOnClickListener"),
    };
    private static final Pattern ID = Pattern.compile("R\\.id\\.(\\w+)");

    /**
     * Where a layout holds a view that the code listens to for clicks, it measures some height when shown:
     * a bare 0-high view can be neither seen nor tapped.
     */
    @Test
    public void everyViewTheCodeListensToForClicksShowsOnItsLayout() throws Exception {
        final Set<Integer> targets = new HashSet<>();
        final Set<String> unbuilt = new HashSet<>(Files.readAllLines(Paths.get("build-excluded.txt")));
        unbuilt.addAll(Files.readAllLines(Paths.get("build-pending.txt")));
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> Files.isRegularFile(f) && !unbuilt.contains(f.toString()))::iterator) {
                final String text = read(file);
                for (Pattern form : CLICK_TARGETS) {
                    final Matcher m = form.matcher(text);
                    while (m.find()) {
                        final Matcher id = ID.matcher(m.group("id"));
                        while (id.find()) {
                            try {
                                targets.add(R.id.class.getField(id.group(1)).getInt(null));
                            } catch (NoSuchFieldException absent) {
                                // an id that no layout holds
                            }
                        }
                    }
                }
            }
        }
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        final List<String> unseen = new ArrayList<>();
        final List<Path> layouts = new ArrayList<>();
        try (Stream<Path> files = Files.list(Paths.get("src/main/res/layout"))) {
            files.forEach(layouts::add);
        }
        for (Path layout : layouts) {
            final String name = layout.getFileName().toString().replace(".xml", "");
            final FrameLayout parent = new FrameLayout(activity);
            try {
                activity.getLayoutInflater().inflate(R.layout.class.getField(name).getInt(null), parent, true);
            } catch (RuntimeException e) {
                continue;
            }
            final List<View> views = new ArrayList<>();
            collect(parent, views);
            parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            for (View view : views) {
                if (targets.contains(view.getId()) && view.getMeasuredHeight() == 0) {
                    unseen.add(name + ": " + activity.getResources().getResourceEntryName(view.getId()));
                }
            }
        }
        assertEquals(new ArrayList<String>(), unseen);
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lists the views of a tree and shows them all, as the code may. */
    private static void collect(View view, List<View> views) {
        view.setVisibility(View.VISIBLE);
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
