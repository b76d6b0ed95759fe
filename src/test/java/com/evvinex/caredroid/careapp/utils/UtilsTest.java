package com.evvinex.caredroid.careapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void fileCacheStoresAndReadsBackAcrossReopen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileCache.FileCacheParams params = new FileCache.FileCacheParams(context, "test-cache");
        FileCache cache = new FileCache(params);
        assertNull(cache.get("https://example.org/a.pdf"));

        FileCache.EditEntry edit = cache.editEntry("https://example.org/a.pdf", "application/pdf", "etag-1");
        OutputStream out = edit.mOutputStream;
        out.write("body".getBytes("UTF-8"));
        edit.commit();
        edit.close();

        FileCache reopened = new FileCache(params);
        FileCache.ReadEntry read = reopened.get("https://example.org/a.pdf");
        assertNotNull(read);
        assertEquals("application/pdf", read.mContentType);
        assertEquals("etag-1", read.mETag);
        assertEquals("body", read.getValue(2));
        read.close();

        // An edit closed without commit leaves nothing behind.
        FileCache.EditEntry aborted = reopened.editEntry("https://example.org/b.pdf", "text/plain", "e");
        aborted.close();
        assertNull(reopened.get("https://example.org/b.pdf"));
    }

    @Test
    public void fileCacheThatCouldNotOpenStillAnswersAfterClear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileCache.FileCacheParams params = new FileCache.FileCacheParams(context, "unopened-cache");
        // A folder that can't be made (its parent is a file), as when the cache fails to open.
        java.io.File blocker = new java.io.File(context.getCacheDir(), "blocker");
        blocker.createNewFile();
        params.mDiskCacheDir = new java.io.File(blocker, "cache");
        final FileCache cache = new FileCache(params);
        cache.clearCache();
        Thread reader = new Thread(() -> cache.get("https://example.org/a.pdf"));
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertFalse("get() still waits after clearCache()", reader.isAlive());
    }

    @Test
    public void unitSystemFollowsSavedChoiceThenCountry() {
        Context context = RuntimeEnvironment.getApplication();
        UnitSystem.sPrefs = context.getSharedPreferences(UnitSystem.PREFS, 0);
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertFalse(UnitSystem.isMetric(UnitSystem.getPreferred("weight")));
            Locale.setDefault(Locale.FRANCE);
            assertTrue(UnitSystem.isMetric(UnitSystem.getPreferred("weight")));
        } finally {
            Locale.setDefault(locale);
        }
        // The unit spinner saves its position under "unit.<name>".
        UnitSystem.sPrefs.edit().putInt("unit.weight", UnitSystem.IMPERIAL).apply();
        assertFalse(UnitSystem.isMetric(UnitSystem.getPreferred("weight")));
    }

    @Test
    public void listProcessorFiltersMapsAndSlicesWithoutTouchingTheSource() {
        List<Integer> source = Arrays.asList(1, 2, 3, 4, 5);
        ListProcessor<Integer> processor = ListProcessor.on(source);
        processor.filter(new ListProcessor.ListFilter<Integer>() {
            @Override
            public boolean keep(Integer item) {
                return item % 2 == 1;
            }
        });
        assertEquals(Arrays.asList(1, 3, 5), processor.asList());
        assertEquals(5, source.size());

        List<String> mapped = processor.map(new ListProcessor.ListMapper<Integer, String>() {
            @Override
            public String map(Integer item) {
                return "#" + item;
            }
        }).asList();
        assertEquals(Arrays.asList("#1", "#3", "#5"), mapped);

        final List<List<Integer>> slices = new ArrayList<>();
        ListProcessor.on(source).slices(2, new ListProcessor.ForEachSlice<Integer>() {
            @Override
            public void apply(List<Integer> slice) {
                slices.add(slice);
            }
        });
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), slices);
    }

    @Test
    public void sortedListKeepsOrderInBothDirections() {
        SortedList<Integer> ascending = new SortedList<>();
        SortedList<Integer> descending = new SortedList<>(false);
        for (int value : new int[]{3, 1, 2, 5}) {
            ascending.add(value);
            descending.add(value);
        }
        assertEquals(Arrays.asList(1, 2, 3, 5), ascending);
        assertEquals(Arrays.asList(5, 3, 2, 1), descending);
    }

    @Test
    public void selectionBuilderJoinsClausesAndArguments() {
        SelectionBuilder builder = new SelectionBuilder();
        builder.where("end_millis>=? AND start_millis<=?", "10", "20");
        builder.where("calendar_events.person_local_id=?", "7");
        builder.where(null);
        assertEquals("(end_millis>=? AND start_millis<=?) AND (calendar_events.person_local_id=?)", builder.mSelection.toString());
        assertEquals(Arrays.asList("10", "20", "7"), builder.mSelectionArgs);
    }
}
