package com.evvinex.caredroid.careapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.queryable.ModuleQueryableKt;
import com.evvinex.caredroid.careapp.ui.common.queryable.PharmacyQueryableKt;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The people the user cares for, stored through their DAOs and read back the ways the screens read
 * them: the queryables, the shell's beloveds loader and the post-processors that join their parts.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleDataTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Person stored(String serverId) throws Exception {
        final Person person = Person.create(serverId);
        Content.get().getBaseDao(Person.class).create(person);
        return person;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void caringForSomeoneOrAHelperStoresThemAndTheLoadersJoinTheirParts() throws Exception {
        final Content content = Content.get();
        final Person self = stored("me");

        final long grandma = Beloveds.care(mContext, content, self, new Beloveds.SomeoneCareParameters("Grandma", true));
        final long helper = Beloveds.care(mContext, content, self, new Beloveds.HelperCareParameters("srv-7"));
        // The helper's person is already stored the second time: it is reused, not made again.
        assertEquals(helper, Beloveds.care(mContext, content, self, new Beloveds.HelperCareParameters("srv-7")));

        final HashSet<Long> beloveds = new HashSet<>();
        for (Person person : ModuleQueryableKt.queryAllBeloveds()) {
            beloveds.add(person.getLocalId());
        }
        assertEquals(new HashSet<>(Arrays.asList(grandma, helper)), beloveds);

        // The shell lists only beloveds the server knows (with an id), their contacts joined.
        final LoaderResult<List<Person>> shell = OrmliteLoader.createLoader(mContext, Person.class,
                BelovedsAdapter.prepareBelovedQuery(), BelovedsPostProcessor.create()).loadInBackground();
        final List<Person> listed = (List<Person>) shell.mPostProcessResult;
        assertEquals(1, listed.size());
        assertEquals("srv-7", listed.get(0).getContact().getContactForPersonId());

        final LoaderResult<List<Person>> one = OrmliteLoader.createLoader(mContext, Person.class,
                PersonQueryUtil.preparePersonQuery(helper), PersonPostProcessor.create()).loadInBackground();
        final Person read = (Person) one.mPostProcessResult;
        assertFalse(read.isPatient());
        assertEquals(helper, read.getDossier().mPersonLocalId);

        // Someone new waits for the sync to give them an id; their parts are stored by local id.
        assertTrue(PersonQueryUtil.getPerson(grandma).isPatient());
        assertEquals("Grandma", content.getBaseDao(Contact.class).queryForEq("person_local_id", grandma).get(0).getBestName());
        assertNotNull(PersonQueryUtil.getDossier(grandma));
    }

    @Test
    public void queryablesReadOnlyThePersonsLiveRows() throws Exception {
        final Person anna = stored("anna");
        final Person bob = stored("bob");
        final BaseDao<Note> notes = Content.get().getBaseDao(Note.class);
        notes.create(note(anna, "2024-01-10T10:00:00Z", "January", false));
        notes.create(note(anna, "2024-03-10T10:00:00Z", "March", false));
        notes.create(note(anna, "2024-06-10T10:00:00Z", "Deleted in June", true));
        notes.create(note(bob, "2024-09-10T10:00:00Z", "Bob's", false));

        assertEquals("March", ModuleQueryableKt.mostRecentNote(anna).mTitle);
        assertFalse(ModuleQueryableKt.hasNotes(stored("carl")));

        // The promoted pharmacy is the partner the person is linked to, Humana before Sam's Club.
        assertSame(EvviNexPharmacy.INSTANCE, PharmacyQueryableKt.promotedPharmacy(bob));
        assertTrue(PharmacyQueryableKt.isNewPatient(bob));
        final BaseDao<FulfillmentPharmacy> pharmacies = Content.get().getBaseDao(FulfillmentPharmacy.class);
        for (String[] row : new String[][]{{"f1", FulfillmentPharmacy.Types.SAMS_CLUB}, {"f2", FulfillmentPharmacy.Types.HUMANA}}) {
            final FulfillmentPharmacy pharmacy = new FulfillmentPharmacy(row[1]);
            pharmacy.setId(row[0]);
            pharmacies.create(pharmacy);
        }
        anna.getLinks().setFulfillmentPharmacyIds(Arrays.asList("f1", "f2"));
        Content.get().getBaseDao(Person.class).update(anna);
        final Person annaRead = PersonQueryUtil.getPerson(anna.getLocalId());
        assertSame(HumanaPharmacy.INSTANCE, PharmacyQueryableKt.promotedPharmacy(annaRead));
        assertTrue(PharmacyQueryableKt.isSamsPatient(annaRead));
    }

    private static Note note(Person person, String updatedAt, String title, boolean deleted) {
        final Note note = Note.create(person.getLocalId());
        note.setUpdatedAt(updatedAt);
        note.mTitle = title;
        note.setIsDeleted(deleted);
        return note;
    }
}
