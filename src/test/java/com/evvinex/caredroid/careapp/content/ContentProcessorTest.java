package com.evvinex.caredroid.careapp.content;

import static org.junit.Assert.assertEquals;

import com.evvinex.caredroid.careapp.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sync merge rule: ContentProcessor merges a server list into the local table the way the
 * sync handlers do (changed rows updated, new ones inserted, rows the server no longer lists dropped).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProcessorTest {

    private Content content;

    @Before
    public void setUp() {
        content = Content.createInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void syncMergeUpdatesInsertsAndDropsStaleRows() throws Exception {
        final BaseDao<Note> dao = content.getBaseDao(Note.class);
        dao.create(serverNote("a", "v1", "Old title"));
        dao.create(serverNote("b", "v1", "Deleted on the server"));

        final ContentProcessor.StaleRefs stale = ContentProcessor.getStaleRefs(content, Note.class, Note.PERSON_LOCAL_ID, 42L);
        for (Note incoming : Arrays.asList(serverNote("a", "v2", "New title"), serverNote("c", "v1", "Added"))) {
            ContentProcessor.handle(dao, incoming);
            stale.remove(incoming.getId());
        }
        ContentProcessor.deleteStaleRefs(content, Note.class, stale);

        final Map<String, String> titles = new TreeMap<>();
        for (Note note : dao.queryForEq(Note.PERSON_LOCAL_ID, 42L)) {
            titles.put(note.getId(), note.mTitle);
        }
        final Map<String, String> expected = new TreeMap<>();
        expected.put("a", "New title");
        expected.put("c", "Added");
        assertEquals(expected, titles);
    }

    private static Note serverNote(String id, String version, String title) {
        final Note note = Note.create(42L);
        note.setId(id);
        note.setVersion(version);
        note.mTitle = title;
        return note;
    }
}
