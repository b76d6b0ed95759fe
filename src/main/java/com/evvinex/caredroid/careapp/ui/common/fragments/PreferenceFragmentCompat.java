package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A fragment showing a screen of (framework) preferences in a list under a toolbar, for the app's
 * support fragments: subclasses add their preferences from an XML resource and look them up by
 * key. The framework keeps the preference manager's plumbing to itself, so it is reached by
 * reflection.
 */
public abstract class PreferenceFragmentCompat extends BaseFragment {

    /** First request code the preference manager may use for activities it starts. */
    public static final int FIRST_REQUEST_CODE = 100;

    public PreferenceManager mPreferenceManager;
    public ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = newPreferenceManager(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preference_compat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        mList = root.findViewById(android.R.id.list);
        bindPreferences();
        return root;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    public ListView getListView() {
        return mList;
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        bindPreferences();
    }

    /**
     * Adds the preferences of the XML resource to the screen (a new screen the first time).
     */
    public void addPreferencesFromResource(int preferencesResId) {
        final PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        setPreferenceScreen(screen);
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    public void bindPreferences() {
        final PreferenceScreen screen = mPreferenceManager == null ? null : getPreferenceScreen();
        if (screen != null && mList != null) {
            screen.bind(mList);
        }
    }

    public static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            final Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create the preference manager", e);
        }
    }

    public Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            final Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to call PreferenceManager." + name, e);
        }
    }
}
