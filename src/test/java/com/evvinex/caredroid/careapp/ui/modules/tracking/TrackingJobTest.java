package com.evvinex.caredroid.careapp.ui.modules.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import android.view.View;
import android.widget.CheckBox;
import androidx.lifecycle.PersistentViewModelProviderKt;
import androidx.recyclerview.widget.RecyclerView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.setup.TrackingSetupFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleHighlightView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.share.TrackingPrintSelectorDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SeekBarMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SleepDurationMeasurementFragment;
import android.Manifest;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.NumberMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Tracker jobs: a measurement typed into the tracker edit screen is stored and synced; the viewer shows it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static EditText field(Activity screen, String dataType) {
        List<Fragment> all = new ArrayList<>();
        collect(((FragmentActivity) screen).getSupportFragmentManager(), all);
        for (Fragment f : all) {
            if (f instanceof NumberMeasurementFragment && dataType.equals(((NumberMeasurementFragment) f).getDataType().getType())) {
                return ((NumberMeasurementFragment) f).mValue;
            }
        }
        throw new AssertionError("no field for " + dataType);
    }

    private static void collect(FragmentManager fm, List<Fragment> into) {
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            collect(f.getChildFragmentManager(), into);
        }
    }

    private static long samples() throws Exception {
        return Content.get().getBaseDao(Sample.class).queryBuilder().countOf();
    }

    private static String get(String path) throws Exception {
        return JobTestSupport.server("GET", path, null).toString();
    }

    /** Records a weight of 70 kg in the tracker's editor, saves it and runs the sync it asks for. */
    private static void recordWeightOf70(Person me) throws Exception {
        Activity screen = editTracker(me, "bodyMass");
        WeightMeasurementFragment weight = find(((FragmentActivity) screen).getSupportFragmentManager(), WeightMeasurementFragment.class);
        weight.onItemSelected(weight.mUnit, null, UnitSystem.METRIC, 0);
        weight.mValue.setText("70");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();
    }

    private static Activity editTracker(Person me, String type) throws Exception {
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("tracking").withId(type).build());
        JobTestSupport.settle();
        return screen;
    }

    @Test
    public void weightInPoundsIsStoredInKilogramsAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = editTracker(me, "bodyMass");
        WeightMeasurementFragment weight = find(((FragmentActivity) screen).getSupportFragmentManager(), WeightMeasurementFragment.class);
        assertNotNull("the weight editor is not shown", weight);
        weight.mUnit.setSelection(UnitSystem.IMPERIAL);
        weight.onItemSelected(weight.mUnit, null, UnitSystem.IMPERIAL, 0);
        weight.mValue.setText("154.32");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        Sample sample = Content.get().getBaseDao(Sample.class).queryBuilder().where().eq("type", "bodyMass").queryForFirst();
        assertNotNull("no sample stored", sample);
        SampleUtils.bindMeasurements(sample);
        Measurement m = sample.getMeasurement("bodyMass");
        assertEquals(70.0, Float.parseFloat(m.getValue()), 0.01);
        assertNotNull("the server gave the sample no id", sample.getId());
        String samples = get("people/" + me.getId() + "/samples?start_query=2000-01-01T00:00:00Z&end_query=2100-01-01T00:00:00Z");
        assertTrue(samples, samples.contains("bodyMass"));
    }

    @Test
    public void bloodPressureWithOneSideOutOfRangeOrEmptyIsRefused() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = editTracker(me, "bloodPressure");
        TrackingEditFragment editor = find(((FragmentActivity) screen).getSupportFragmentManager(), TrackingEditFragment.class);

        assertFalse("nothing typed was saved", editor.saveSamplesAndReminders());
        field(screen, "systolic").setText("120");
        assertFalse("systolic without diastolic was saved", editor.saveSamplesAndReminders());
        field(screen, "diastolic").setText("0");
        assertFalse("a diastolic of 0 was saved", editor.saveSamplesAndReminders());
        assertEquals(0, samples());

        field(screen, "diastolic").setText("80");
        field(screen, "pulseRate").setText("64");
        assertTrue(editor.saveSamplesAndReminders());
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String samples = get("people/" + me.getId() + "/samples?start_query=2000-01-01T00:00:00Z&end_query=2100-01-01T00:00:00Z");
        assertTrue(samples, samples.contains("\"systolic\"") && samples.contains("\"value\":80") && samples.contains("\"value\":64"));
    }

    /** Cholesterol, whose form (five values) is longer than a phone's screen: Cancel and Save stay on the screen under it, and a total typed is saved with that Save and synced. */
    @Test
    public void cholesterolIsSavedWithTheSaveButtonOnAPhoneScreen() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = editTracker(me, "cholesterol");
        JobTestSupport.layOut(screen, 360, 640); // a phone's size at the test's density (360x640 dp)
        for (int id : new int[] {R.id.module_cancel_save_control_cancel_bton, R.id.module_cancel_save_control_save_bton}) {
            View button = screen.findViewById(id);
            assertTrue(button.getWidth() + "x" + button.getHeight() + " under a form " + find(((FragmentActivity) screen).getSupportFragmentManager(), TrackingEditFragment.class).mTrackersTop.getHeight() + " high",
                    JobTestSupport.onScreen(button));
        }
        field(screen, "total").setText("190");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String samples = get("people/" + me.getId() + "/samples?start_query=2000-01-01T00:00:00Z&end_query=2100-01-01T00:00:00Z");
        assertTrue(samples, samples.contains("cholesterol") && samples.contains("190"));
    }

    /** The scale and duration editors: a mood set on the seek bar is stored from the scale's start, hours and minutes of sleep in hours; both are synced; the mood's viewer charts it. */
    @Test
    public void moodAndSleepAreStoredFromTheirEditorsAndSyncedAndTheMoodIsCharted() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = editTracker(me, "moodOneToTen");
        SeekBarMeasurementFragment mood = find(((FragmentActivity) screen).getSupportFragmentManager(), SeekBarMeasurementFragment.class);
        mood.mSeekBar.setProgress(4);
        assertTrue("the mood was refused", find(((FragmentActivity) screen).getSupportFragmentManager(), TrackingEditFragment.class).saveSamplesAndReminders());
        screen = editTracker(me, "sleepDuration");
        SleepDurationMeasurementFragment sleep = find(((FragmentActivity) screen).getSupportFragmentManager(), SleepDurationMeasurementFragment.class);
        sleep.mValue.setText("7");
        sleep.mValue2.setText("30");
        assertTrue("the sleep was refused", find(((FragmentActivity) screen).getSupportFragmentManager(), TrackingEditFragment.class).saveSamplesAndReminders());

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String samples = get("people/" + me.getId() + "/samples?start_query=2000-01-01T00:00:00Z&end_query=2100-01-01T00:00:00Z");
        assertTrue(samples, samples.contains("\"moodOneToTen\"") && samples.contains("\"value\":5") && samples.contains("\"sleepDuration\"") && samples.contains("\"value\":7.5"));

        Activity viewer = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId("moodOneToTen").build());
        LineChart chart = find(((FragmentActivity) viewer).getSupportFragmentManager(), TrackerViewerFragment.class).requireView().findViewById(R.id.module_tracking_viewer_graph);
        assertEquals(5f, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryForIndex(0).getY(), 0.01f); // the mood viewer charts it
    }

    /** Taps the editor's date button and picks that day in its date picker. */
    private static void pickDate(Activity screen, org.joda.time.LocalDate day) throws Exception {
        screen.findViewById(R.id.module_tracking_edit_date).performClick();
        JobTestSupport.settle();
        com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog picker = find(((FragmentActivity) screen).getSupportFragmentManager(), com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog.class);
        android.app.AlertDialog dialog = (android.app.AlertDialog) picker.getDialog();
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof android.widget.DatePicker) ((android.widget.DatePicker) views.get(i)).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            if (views.get(i) instanceof android.view.ViewGroup) for (int j = 0; j < ((android.view.ViewGroup) views.get(i)).getChildCount(); j++) views.add(((android.view.ViewGroup) views.get(i)).getChildAt(j));
        }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
    }

    /** Opens a tracker's viewer as the shell does, laid out at a phone's size. */
    private static TrackerViewerFragment viewer(Person me, String type) throws Exception {
        Activity screen = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId(type).build());
        JobTestSupport.layOut(screen, 1080, 1920);
        return find(((FragmentActivity) screen).getSupportFragmentManager(), TrackerViewerFragment.class);
    }

    /** The texts shown in a view, one a line. */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Highlights the chart's newest point as a tap does and draws it; returns the highlight's text. */
    private static String highlightNewest(LineChart chart) {
        LineDataSet set = (LineDataSet) chart.getData().getDataSets().get(0);
        chart.highlightValue(set.getEntryForIndex(set.getEntryCount() - 1).getX(), 0);
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return ((SampleHighlightView) chart.getMarker()).mText.getText().toString();
    }

    /** Blood pressure read on each of the last three days while its viewer is open: the viewer shows the week that ends today, with all three charted and averaged. */
    @Test
    public void viewerShowsTheWeekEndingTodayWithTheLastDaysReadings() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId("bloodPressure").build());
        int[][] readings = {{142, 91}, {134, 86}, {126, 81}};
        for (int i = 0; i < 3; i++) {
            Activity editor = editTracker(me, "bloodPressure");
            field(editor, "systolic").setText(String.valueOf(readings[i][0]));
            field(editor, "diastolic").setText(String.valueOf(readings[i][1]));
            pickDate(editor, org.joda.time.LocalDate.now().minusDays(2 - i));
            editor.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
            JobTestSupport.runRequestedSync();
        }
        JobTestSupport.layOut(screen, 1080, 1920);
        View view = find(((FragmentActivity) screen).getSupportFragmentManager(), TrackerViewerFragment.class).requireView();
        com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView pager = view.findViewById(R.id.module_tracking_viewer_graph_date_range_pager);
        assertEquals(pager.getTitle().toString(), org.joda.time.LocalDate.now(), pager.getEndDate().toLocalDate());
        LineChart chart = view.findViewById(R.id.module_tracking_viewer_graph);
        LineDataSet systolic = (LineDataSet) chart.getData().getDataSets().get(0);
        assertEquals(3, systolic.getEntryCount());
        assertTrue("not all three readings are in view", chart.getLowestVisibleX() <= systolic.getEntryForIndex(0).getX() && systolic.getEntryForIndex(2).getX() <= chart.getHighestVisibleX());
        String averages = texts(view.findViewById(R.id.module_tracking_viewer_chart_average));
        assertTrue(averages, averages.contains(" 134 ") && averages.contains(" 126 142 "));
    }

    /** Once a pan or zoom of the chart narrows the viewer's range to one day, the pager's back button still moves it back. */
    @Test
    public void rangeNarrowedToOneDayStillPagesBack() throws Exception {
        Person me = JobTestSupport.signUp();
        recordWeightOf70(me);
        com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView pager = viewer(me, "bodyMass").requireView().findViewById(R.id.module_tracking_viewer_graph_date_range_pager);
        org.joda.time.DateTime today = org.joda.time.DateTime.now().withTimeAtStartOfDay();
        pager.updateSilently(today.plusHours(8), today.plusHours(20)); // as the chart's gesture end does
        pager.findViewById(R.id.component_date_range_pager_left_button).performClick();
        assertTrue("the range stays at " + pager.getTitle(), pager.getStartDate().isBefore(today));
    }

    /** INR (a number with no unit): its viewer opens before any value, and once two values are saved it charts, highlights and averages them; an empty value is refused. */
    @Test
    public void inrViewerOpensAndChartsHighlightsAndAveragesItsValuesAndAnEmptyValueIsRefused() throws Exception {
        Person me = JobTestSupport.signUp();
        assertNotNull("the INR viewer is not shown", viewer(me, "INR"));

        Activity screen = editTracker(me, "INR");
        com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment inr = find(((FragmentActivity) screen).getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment.class);
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick(); // left empty
        assertEquals("an empty INR was saved", 0, samples());
        inr.mValue.setText("2.4");
        pickDate(screen, org.joda.time.LocalDate.now().minusDays(1));
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        screen = editTracker(me, "INR");
        find(((FragmentActivity) screen).getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment.class).mValue.setText("3.1");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();

        View view = viewer(me, "INR").requireView();
        LineChart chart = view.findViewById(R.id.module_tracking_viewer_graph);
        assertEquals(2, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryCount());
        assertTrue(highlightNewest(chart), highlightNewest(chart).contains("3.1"));
        String averages = texts(view.findViewById(R.id.module_tracking_viewer_chart_average));
        assertTrue(averages, averages.contains("2.75") && averages.contains("2.4 3.1"));
    }

    /** Mood, cough and seizure, once they hold values, open their viewers at a phone's size with the value charted and highlighted (and mood's average). */
    @Test
    public void moodCoughAndSeizureViewersShowTheirValues() throws Exception {
        Person me = JobTestSupport.signUp();
        for (int progress : new int[]{6, 3}) { // 7, then 4 today
            Activity screen = editTracker(me, "moodOneToTen");
            find(((FragmentActivity) screen).getSupportFragmentManager(), SeekBarMeasurementFragment.class).mSeekBar.setProgress(progress);
            if (progress == 6) pickDate(screen, org.joda.time.LocalDate.now().minusDays(1));
            screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        }
        Activity cough = editTracker(me, "cough");
        find(((FragmentActivity) cough).getSupportFragmentManager(), SeekBarMeasurementFragment.class).mSeekBar.setProgress(3);
        find(((FragmentActivity) cough).getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.EnumMeasurementFragment.class).mSpinner.setSelection(1);
        cough.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        Activity seizure = editTracker(me, "seizure");
        find(((FragmentActivity) seizure).getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.EnumMeasurementFragment.class).mSpinner.setSelection(1);
        field(seizure, "duration").setText("2");
        seizure.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();
        assertEquals(4, samples());

        View mood = viewer(me, "moodOneToTen").requireView();
        LineChart chart = mood.findViewById(R.id.module_tracking_viewer_graph);
        assertEquals(2, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryCount());
        assertTrue(highlightNewest(chart), highlightNewest(chart).contains("4"));
        String averages = texts(mood.findViewById(R.id.module_tracking_viewer_chart_average));
        assertTrue(averages, averages.contains("mood 5") && averages.contains(" 4 7 "));
        chart = viewer(me, "cough").requireView().findViewById(R.id.module_tracking_viewer_graph);
        assertEquals(3f, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryForIndex(0).getY(), 0.01f);
        assertTrue(highlightNewest(chart), highlightNewest(chart).contains("3"));
        chart = viewer(me, "seizure").requireView().findViewById(R.id.module_tracking_viewer_graph);
        assertEquals(2f, ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryForIndex(0).getY(), 0.01f);
        assertTrue(highlightNewest(chart), highlightNewest(chart).contains("2"));
    }

    /** Shows a module of the person as the shell does: the person made current first (as when picked), then a few frames drawn. */
    private static Activity show(Person me, Uri uri) throws Exception {
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        Activity screen = JobTestSupport.showModule(uri);
        for (int i = 0; i < 10; i++) {
            JobTestSupport.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return screen;
    }

    private static List<String> overview(Activity screen) {
        TrackingFragment tracking = find(((FragmentActivity) screen).getSupportFragmentManager(), TrackingFragment.class);
        List<String> types = new ArrayList<>();
        for (RecyclerItem item : ((RecyclerItemAdapter) ((RecyclerView) tracking.requireView().findViewById(R.id.module_tracking_recyclerview)).getAdapter()).getCurrentList()) {
            types.add(((CardRecyclerViewItem) item).getCardConfig().getOwnerId());
        }
        return types;
    }

    @Test
    public void trackerHiddenInSetupLeavesTheOpenOverviewAndOneDraggedToTheTopLeadsIt() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity tab = show(me, ModuleUri.performActionView().forPerson(me.getLocalId()).on("tracking").build());
        List<String> before = overview(tab);
        assertTrue(before.toString(), before.contains("bloodPressure"));

        JobTestSupport.layOut(tab, 360, 640);
        android.widget.ImageView edit = tab.findViewById(R.id.module_tracking_fab); // the tab's round button opens the setup
        assertTrue("the tab's button shows no icon or description: " + edit.getDrawable() + ", " + edit.getContentDescription(),
                JobTestSupport.onScreen(edit) && edit.getDrawable() != null && edit.getDrawable().getIntrinsicWidth() > 0 && edit.getContentDescription() != null);
        edit.performClick();
        JobTestSupport.settle();
        Intent asked = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals("tracking_setup", ModuleUri.getEntityName((Uri) asked.getParcelableExtra(com.evvinex.caredroid.careapp.ui.activity.BaseActivity.EXTRA_NAVIGATION_URI)));
        Activity setup = Robolectric.buildActivity(com.evvinex.caredroid.careapp.ui.activity.ModalActivity.class, asked).setup().get();
        TrackingSetupFragment fragment = find(((FragmentActivity) setup).getSupportFragmentManager(), TrackingSetupFragment.class);
        View row = fragment.mAdapter.getView(fragment.mTypes.indexOf("bloodPressure"), null, fragment.mTrackersList);
        ((CheckBox) row.findViewById(R.id.module_tracking_hide_show_toggle)).performClick();
        String last = fragment.mTypes.get(fragment.mTypes.size() - 1);
        fragment.mAdapter.drop(fragment.mTypes.size() - 1, 0); // as the list does when that row's handle is dragged to the top
        JobTestSupport.layOut(setup, 360, 640); // a phone's size at the test's density (360x640 dp): the 18 rows don't fit
        for (int id : new int[] {R.id.module_tracking_setup_button_ok, R.id.module_tracking_setup_button_cancel}) {
            View button = setup.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getWidth() + "x" + button.getHeight() + " at " + at[1], button.getHeight() > 0 && at[1] + button.getHeight() <= 640);
        }
        setup.findViewById(R.id.module_tracking_setup_button_ok).performClick();

        for (int i = 0; i < 5; i++) JobTestSupport.settle();
        List<String> after = overview(tab); // the tab left open shows the new list
        assertFalse(after.toString(), after.contains("bloodPressure"));
        assertEquals(before.size() - 1, after.size());
        assertEquals(after.toString(), last, after.get(0));
    }

    @Test
    public void recordedWeightIsChartedInTheViewer() throws Exception {
        Person me = JobTestSupport.signUp();
        recordWeightOf70(me);

        Activity viewer = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId("bodyMass").build());
        TrackerViewerFragment fragment = find(((FragmentActivity) viewer).getSupportFragmentManager(), TrackerViewerFragment.class);
        LineChart chart = fragment.requireView().findViewById(R.id.module_tracking_viewer_graph);
        assertNotNull("the chart got no data", chart.getData());
        LineDataSet weights = (LineDataSet) chart.getData().getDataSets().get(0);
        assertEquals(1, weights.getEntryCount());
        assertEquals(70f, weights.getEntryForIndex(0).getY(), 0.01f);
    }

    /** A reading moved to another day in its editor shows that day in the viewer's row for it. */
    @Test
    public void readingMovedToAnotherDayShowsItInTheViewersRow() throws Exception {
        Person me = JobTestSupport.signUp();
        recordWeightOf70(me);

        Activity viewer = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId("bodyMass").build());
        JobTestSupport.layOut(viewer, 1080, 1920);
        Sample sample = Content.get().getBaseDao(Sample.class).queryBuilder().queryForFirst();
        Activity edit = show(me, ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("tracking").withId("bodyMass").on("tracking").withId(sample.getLocalId()).build());
        org.joda.time.LocalDate yesterday = org.joda.time.LocalDate.now().minusDays(1);
        pickDate(edit, yesterday);
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();
        for (int i = 0; i < 10; i++) {
            JobTestSupport.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        JobTestSupport.layOut(viewer, 1080, 1920);
        TextView time = viewer.findViewById(R.id.module_tracking_sample_time);
        assertNotNull("the viewer shows no row for the reading", time);
        assertTrue("the row shows " + time.getText(), time.getText().toString().startsWith(yesterday.toString("MMM dd")));
    }

    @Test
    public void trackerDataOfAPersonWithNoNameIsExportedAsCsvAndShared() throws Exception {
        Person me = JobTestSupport.signUp();
        recordWeightOf70(me);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity print = show(me, ModuleUri.performActionView().modal().forPerson(me.getLocalId()).on("tracking_print").withId("bodyMass").build());
        TrackingPrintSelectorDialogFragment selector = find(((FragmentActivity) print).getSupportFragmentManager(), TrackingPrintSelectorDialogFragment.class);
        assertNotNull("no time range asked for", selector);
        ((androidx.appcompat.app.AlertDialog) selector.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10; i++) {
            JobTestSupport.runApiService(); // the screen fetches the range through the app's API service
        }
        File[] csv = RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("bodyMass_") && name.endsWith(".csv"));
        assertEquals(1, csv.length);
        String text = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("timestamp,bodyMass") && text.contains(",70"));

        Toolbar toolbar = print.findViewById(R.id.module_tracking_print_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_tracking_print_share_csv, 0);
        JobTestSupport.settle();
        Intent shared = Shadows.shadowOf(print).getNextStartedActivity();
        assertNotNull("nothing was shared", shared);
        Intent send = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
    }

    @Test
    public void weightTargetIsStoredAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = show(me, ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("tracking_target").withId("bodyMass").build());
        WeightMeasurementFragment weight = find(((FragmentActivity) screen).getSupportFragmentManager(), WeightMeasurementFragment.class);
        assertNotNull("no target field", weight);
        weight.onItemSelected(weight.mUnit, null, UnitSystem.METRIC, 0);
        weight.mValue.setText("65");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        com.evvinex.caredroid.careapp.model.TrackerSettings settings = Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.TrackerSettings.class).queryBuilder().where().eq("type", "bodyMass").queryForFirst();
        assertNotNull("no target stored", settings);
        assertEquals(65f, settings.getTarget("bodyMass").getValue(), 0.01f);
        assertNotNull("the server gave the settings no id", settings.getId());
    }

    /** A target entered after the target screen turns is still stored. */
    @Test
    public void weightTargetEnteredAfterTheScreenTurnsIsStored() throws Exception {
        Person me = JobTestSupport.signUp();
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        org.robolectric.android.controller.ActivityController<com.evvinex.caredroid.careapp.ui.activity.ModalActivity> controller = Robolectric.buildActivity(
                com.evvinex.caredroid.careapp.ui.activity.ModalActivity.class, com.evvinex.caredroid.careapp.ui.activity.ModalActivity.createIntent(RuntimeEnvironment.getApplication(),
                        ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("tracking_target").withId("bodyMass").build(), new android.os.Bundle(), false)).setup();
        JobTestSupport.settle();
        controller.recreate();
        for (int i = 0; i < 10; i++) {
            JobTestSupport.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Activity screen = controller.get();
        WeightMeasurementFragment weight = find(((FragmentActivity) screen).getSupportFragmentManager(), WeightMeasurementFragment.class);
        assertNotNull("no target field", weight);
        weight.onItemSelected(weight.mUnit, null, UnitSystem.METRIC, 0);
        weight.mValue.setText("65");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        com.evvinex.caredroid.careapp.model.TrackerSettings settings = Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.TrackerSettings.class).queryBuilder().where().eq("type", "bodyMass").queryForFirst();
        assertTrue("the target entered after the screen turned was not stored", settings != null && settings.getTarget("bodyMass") != null
                && Math.abs(settings.getTarget("bodyMass").getValue() - 65f) < 0.01f);
    }

    @Test
    public void reminderSetFromTheViewerIsStoredSyncedAndArmed() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity viewer = show(me, ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("tracking").withId("bodyMass").build());
        JobTestSupport.layOut(viewer, 1080, 1920);
        View add = viewer.findViewById(R.id.view_tracker_viewer_reminders_add_reminder);
        int[] at = new int[2];
        add.getLocationInWindow(at);
        assertTrue("add reminder measures " + add.getWidth() + "x" + add.getHeight() + " at " + at[1], add.getWidth() > 0 && add.getHeight() > 0 && at[1] + add.getHeight() <= 1920);
        add.performClick();
        JobTestSupport.settle();
        Intent asked = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertNotNull("the reminder editor was not opened", asked);
        Activity editor = Robolectric.buildActivity(com.evvinex.caredroid.careapp.ui.activity.ModalActivity.class, asked).setup().get();
        JobTestSupport.settle();
        com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment reminders = find(((FragmentActivity) editor).getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment.class);
        reminders.mAddView.performClick();
        editor.onBackPressed();

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        com.evvinex.caredroid.careapp.model.SampleReminder stored = Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.SampleReminder.class).queryBuilder().where().eq("type", "bodyMass").queryForFirst();
        assertNotNull("no reminder stored", stored);
        assertNotNull("the server gave the reminder no id", stored.getId());
        String onServer = get("people/" + me.getId() + "/sample_reminders");
        assertTrue(onServer, onServer.contains("bodyMass"));
        boolean armed = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms()) {
            String set = alarm.operation == null ? null : Shadows.shadowOf(alarm.operation).getSavedIntent().getStringExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.alarm.extra");
            armed |= set != null && stored.getId().equals(com.evvinex.caredroid.careapp.service.notification.alarms.Alarm.deserialize(set).mEntityId);
        }
        assertTrue("no alarm was set for the reminder", armed);
    }

    /** The reminder editor's toolbar shows, on a phone's screen, the close button its code wires; tapping it closes the editor. */
    @Test
    public void reminderEditorClosesFromItsToolbarButton() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity editor = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("tracking_reminder").withId("bodyMass").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(editor, 360, 640);
        ArrayList<View> close = new ArrayList<>();
        editor.findViewById(R.id.fragment_module_tracking_reminders_edit_toolbar).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the editor's toolbar shows no close button", close.size() == 1 && JobTestSupport.onScreen(close.get(0)));
        close.get(0).performClick();
        JobTestSupport.settle();
        assertTrue("tapping close left the editor open", editor.isFinishing());
    }

    /** The card stream: a tracker reminder due now shows as a ready card, whose primary button opens the tracker's editor. */
    @Test
    public void trackerReminderDueNowShowsAsReadyCardThatOpensTheEditor() throws Exception {
        Person me = JobTestSupport.signUp();
        // The card is ready within the reminder's hour (UTC): it is set for this minute, not in the last minute of an hour.
        while (org.joda.time.DateTime.now().getSecondOfMinute() > 50 || org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC).getMinuteOfHour() == 59) Thread.sleep(500);
        String reminder = "{\"sample_reminders\":[{\"type\":\"bodyMass\",\"remind_at\":\"" + org.joda.time.DateTime.now().toString("HH:mm") + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + com.evvinex.caredroid.careapp.utils.DateUtils.getServerDateTimeAtStartOfDay(java.util.TimeZone.getDefault().getID()) + "\"}]}";
        JobTestSupport.server("POST", "people/" + me.getId() + "/sample_reminders", reminder);
        com.evvinex.caredroid.careapp.service.sync.SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        FragmentActivity shell = Robolectric.buildActivity(com.evvinex.caredroid.careapp.ui.activity.MainShellActivity.class,
                com.evvinex.caredroid.careapp.ui.activity.MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = null;
        int at = -1;
        for (int i = 0; i < 10 && at < 0; i++) {
            JobTestSupport.settle();
            com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment dashboard = find(shell.getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment.class);
            if (dashboard == null) continue;
            list = dashboard.delegate.getRecyclerView();
            List<RecyclerItem> items = ((RecyclerItemAdapter) list.getAdapter()).getCurrentList();
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j) instanceof CardRecyclerViewItem && "TRACKER_REMINDERS_READY".equals(((CardRecyclerViewItem) items.get(j)).getCardConfig().getOwnerId())) at = j;
            }
        }
        assertTrue("no ready tracker reminder card", at >= 0);
        list.scrollToPosition(at);
        JobTestSupport.settle();
        ((CardRecyclerViewItem.ViewHolder) list.findViewHolderForAdapterPosition(at)).getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = Shadows.shadowOf(shell).getNextStartedActivity();
        assertNotNull("the card's button opened nothing", opened);
        Activity editor = Robolectric.buildActivity(com.evvinex.caredroid.careapp.ui.activity.ModalActivity.class, opened).setup().get();
        JobTestSupport.settle();
        assertNotNull("the weight editor is not shown", find(((FragmentActivity) editor).getSupportFragmentManager(), WeightMeasurementFragment.class));
    }
}
