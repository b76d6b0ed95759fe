package com.evvinex.caredroid.careapp.ui.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NoteViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Global search from the home toolbar: the server's result for a query is listed and opens its item. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchResultOpensItsItem() throws Exception {
        Person me = JobTestSupport.signUp();
        selectPerson(me);
        Context context = RuntimeEnvironment.getApplication();
        JobTestSupport.server("POST", "people/" + me.getId() + "/notes", "{\"note\":{\"title\":\"Visit\",\"body\":\"Call Dr. Lee\"}}");
        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("home").build());
        JobTestSupport.settle();
        HomeFragment home = find(screen.getSupportFragmentManager(), HomeFragment.class);
        // At a phone's size the home toolbar is one row (avatar button, title, search button, bell) with no search bar;
        // an opened search takes the row's place, and closing it (picking a result) brings the row back.
        AppToolbar toolbar = home.provideAppToolbar();
        View searchButton = ((AppToolbarIconView) toolbar.getMenuLayout().getChildAt(0)).getImageButton();
        View[] row = {toolbar.getLeftToolbarBtnRoot(), toolbar.getTitleView(), searchButton, toolbar.findMenuButton(R.id.menu_home_notifications).getImageButton()};
        JobTestSupport.layOut(screen, 360, 640);
        assertEquals("", oneRow(toolbar, row) + shown(toolbar.getToolbarSearchAnchor()));
        searchButton.performClick();
        JobTestSupport.layOut(screen, 360, 640);
        assertEquals("", oneRow(toolbar, toolbar.getToolbarSearchAnchor()) + shown(toolbar.getToolbarStandardContent()));
        SearchView search = screen.findViewById(R.id.module_search_view);
        assertNotNull("the search's back button shows no icon", ((android.widget.ImageButton) screen.findViewById(R.id.module_search_back)).getDrawable());
        search.setQuery("lee", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        JobTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        JobTestSupport.settle();
        assertEquals(1, search.getSuggestionsAdapter().getCount());

        AutoCompleteTextView field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 360, 640);
        assertEquals("", oneRow(toolbar, row) + shown(toolbar.getToolbarSearchAnchor()));
        Intent modal = shadowOf(screen).getNextStartedActivity();
        if (modal != null) {
            screen = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
            JobTestSupport.settle();
        }
        NoteViewerFragment viewer = find(screen.getSupportFragmentManager(), NoteViewerFragment.class);
        assertNotNull("the note found is not shown", viewer);
        assertEquals("Call Dr. Lee", viewer.mNoteBody.getText().toString());
    }

    /** "" when the laid-out toolbar is one row (under 64 dp high) holding each part, shown; else what it shows where. */
    private static String oneRow(View toolbar, View... parts) {
        String seen = "toolbar " + windowRect(toolbar);
        boolean row = toolbar.getHeight() < 64 * toolbar.getResources().getDisplayMetrics().density;
        for (View part : parts) {
            seen += ", " + toolbar.getResources().getResourceEntryName(part.getId()) + " " + windowRect(part) + (part.isShown() ? "" : " hidden");
            row &= part.isShown() && windowRect(toolbar).contains(windowRect(part));
        }
        return row ? "" : seen;
    }

    private static String shown(View view) {
        return view.isShown() ? "; shown too: " + view.getResources().getResourceEntryName(view.getId()) + " " + windowRect(view) : "";
    }

    private static Rect windowRect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** What the shell does once its person loader found the signed-in user: that person becomes the one every screen shows. */
    private static void selectPerson(Person person) {
        SettingsController.getInstance().setCurrentPersonLocalId(person.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(person.getLocalId(), 0, null);
    }
}
