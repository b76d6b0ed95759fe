package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The person picker of the care zone ("evvinex-edit"): lists the people cared for, and a last row
 * to add one. Picking closes the picker with an {@link EvviNexModuleResult} that selects the
 * person, or asks to add one; the shell activity acts on that result.
 */
public class EvviNexFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = EvviNexFragment.class.getCanonicalName();

    /**
     * The picked person, in the form the picker hands back.
     */
    public abstract static class Result implements Parcelable {
        public abstract long selectedPersonId();

        public abstract boolean actionSelectedPerson();

        public abstract boolean actionAddPerson();
    }

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public final List<Person> mPersons = new ArrayList<>();

    public static EvviNexFragment newInstance(final Uri uri) {
        return BaseFragment.setupInstance(new EvviNexFragment(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Object parent = getParentFragment();
        mCallback = parent instanceof ModuleCallback ? (ModuleCallback) parent : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        mPersons.clear();
        final List<String> names = new ArrayList<>();
        try {
            mPersons.addAll(Content.get().getBaseDao(Person.class)
                    .queryBuilder()
                    .where()
                    .eq("is_beloved", true)
                    .and()
                    .eq("is_deleted", false)
                    .and()
                    .eq("is_draft", false)
                    .query());
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to load the people of the care zone", e);
        }
        for (Person person : mPersons) {
            BasePersonPostProcessor.populatePersonDependencies(person);
            final String name = person.getContact() == null ? null : person.getContact().getBestFitName();
            names.add(name == null ? "" : name);
        }
        names.add(getString(R.string.module_evvinex_add_person));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final EvviNexModuleResult result = position < mPersons.size()
                ? EvviNexModuleResult.selectPerson(mPersons.get(position).getLocalId(), true)
                : EvviNexModuleResult.addPerson();
        final Uri resultUri = ModuleUri.perform(EvviNexModuleResult.getAction())
                .withParcelableArgument(EvviNexModuleResult.getAction(), result)
                .forEveryone()
                .build();
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(resultUri)
                .forPerson(getUri())
                .on(getUri())
                .build());
    }
}
