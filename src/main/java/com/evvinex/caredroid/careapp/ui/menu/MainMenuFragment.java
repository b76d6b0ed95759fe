package com.evvinex.caredroid.careapp.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.generated.Modules;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.BaseShellActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The main menu: a banner with the current person, the list of the modules that have a title, and
 * behind the banner the list of the people cared for. With nobody to show, only sign out is offered.
 */
public class MainMenuFragment extends BaseFragment {

    public static final String TAG = MainMenuFragment.class.getSimpleName();

    public ImageView mBannerBackgroundView;
    public AvatarCircleView mBannerBelovedAvatarView;
    public TextView mBannerBelovedNameView;
    public ImageView mBannerBelovedCaretView;
    public FrameLayout mSwitcherViewRoot;
    public ListView mModulesListView;
    public ListView mBelovedsListView;
    public View mContentRootView;
    public View mNoContentRootView;
    public View mNoContentSignoutView;
    public ImageView mSignoutIconView;

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public final List<String> mModuleNames = new ArrayList<>();
    public final List<Person> mPersons = new ArrayList<>();

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        mCallback = host instanceof ModuleCallback ? (ModuleCallback) host : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<String> titles = new ArrayList<>();
        mModuleNames.clear();
        for (String name : Modules.getModuleNames()) {
            final ModuleConfig config = Modules.createConfig(getActivity(), name);
            final String title = config.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mModuleNames.add(name);
                titles.add(title);
            }
        }
        mModulesListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));

        mPersons.clear();
        try {
            mPersons.addAll(Content.get().getBaseDao(Person.class).queryBuilder()
                    .where().eq("is_beloved", true).and().eq("is_deleted", false).and().eq("is_draft", false)
                    .query());
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to load the people of the menu", e);
        }
        final List<String> names = new ArrayList<>();
        Person current = null;
        final long currentId = SettingsController.getInstance().getCurrentPersonLocalId();
        for (Person person : mPersons) {
            names.add(bestFitName(person));
            if (person.getLocalId() == currentId) {
                current = person;
            }
        }
        mBelovedsListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));

        final boolean hasContent = !mPersons.isEmpty();
        mContentRootView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        mNoContentRootView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        mBannerBelovedNameView.setText(current != null ? bestFitName(current) : hasContent ? bestFitName(mPersons.get(0)) : "");
    }

    private static String bestFitName(Person person) {
        return person.getContact() == null ? "" : person.getContact().getBestFitName();
    }

    private long currentPersonLocalId() {
        final long currentId = SettingsController.getInstance().getCurrentPersonLocalId();
        return currentId != 0 || mPersons.isEmpty() ? currentId : mPersons.get(0).getLocalId();
    }

    public void onModuleListItemClicked(int position) {
        if (position < 0 || position >= mModuleNames.size()) { return; }
        mCallback.onModuleActionAsked(ModuleUri.performActionView()
                .forPerson(currentPersonLocalId())
                .on(mModuleNames.get(position))
                .build());
    }

    public void onBelovedListItemClicked(int position) {
        if (position < 0 || position >= mPersons.size()) { return; }
        final long personLocalId = mPersons.get(position).getLocalId();
        mCallback.onModuleActionAsked(ModuleUri.perform(EvviNexModuleResult.getAction())
                .withParcelableArgument(EvviNexModuleResult.getAction(), EvviNexModuleResult.selectPerson(personLocalId, true))
                .forEveryone()
                .build());
        showBeloveds(false);
    }

    /**
     * The banner switches between the modules and the people.
     */
    public void onBannerClickAsked() {
        showBeloveds(mBelovedsListView.getVisibility() != View.VISIBLE);
    }

    private void showBeloveds(boolean show) {
        mBelovedsListView.setVisibility(show ? View.VISIBLE : View.GONE);
        mModulesListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void onMenuSettings() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                .forPerson(currentPersonLocalId())
                .on(ModuleConfig.SETTINGS)
                .build());
    }

    public void onSignoutClickAsked() {
        if (getActivity() instanceof BaseShellActivity) {
            ((BaseShellActivity) getActivity()).initiateSignOut();
        }
    }
}
