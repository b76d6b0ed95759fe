/*
 * Base activity that reports each start and stop to Analytics and ApplicationController before the
 * framework callback runs, and flushes Analytics on destroy; subclasses overriding these must call
 * super to keep that reporting.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

public abstract class TrackedActivity extends FragmentActivity {

    @Override
    public void onDestroy() {
        Analytics.getInstance().flush();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Analytics.getInstance().onActivityStart();
        ApplicationController.getInstance().onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Analytics.getInstance().onActivityStop();
        ApplicationController.getInstance().onActivityStop(this);
        super.onStop();
    }
}
