package com.evvinex.caredroid.careapp.ui.modules.config;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;

/**
 * Action parameters of the "shell" module uri: what the screen hosting the modules is asked to do
 * with its own chrome.
 */
public class ShellParameters {

    public enum Action {
        OPEN_NAVIGATION_MENU
    }

    public final Action mAction;

    public ShellParameters(Action action) {
        mAction = action;
    }

    public static ShellParameters openNavigationMenu() {
        return new ShellParameters(Action.OPEN_NAVIGATION_MENU);
    }

    public static ShellParameters fromActionParameters(String parametersJson) {
        final Gson gson = GsonFactory.getCacheFactory();
        return gson.fromJson(Uri.decode(parametersJson), ShellParameters.class);
    }

    public Action getAction() {
        return mAction;
    }

    public String toActionParameters() {
        final Gson gson = GsonFactory.getCacheFactory();
        return gson.toJson(this);
    }
}
