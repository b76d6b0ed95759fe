/*
 * Shows the screen for a user with no linked person, holding a single add button. On creation it
 * starts a check that decides whether onboarding should run. That check's content operation is
 * started only when Content.Edit.d returns false for its loader id. A finished operation event for
 * that id re-enables the button. A tap then either asks the parent module to open the onboarding
 * flow built from the check's user and options, or opens the invite activity for a result.
 */
package com.evvinex.caredroid.careapp.ui.modules.nocarezone;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.common.CheckStartOnboardingFlow;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.squareup.otto.Subscribe;

@ModuleFragment(action = "view", name = "no_evvinex")
public class NoEvviNexFragment extends BaseFragment {

    public static final String TAG      = NoEvviNexFragment.class.getCanonicalName();

    /**
     * The id ties the started check to its completion event in onCustomQueryFinished, so it must
     * stay the same value in both places.
     */
    private static final int START_ONBOARDING_LOADER_ID = Authorities.e(TAG, "loader.loadOnbording");

    @BindView(R.id.module_no_evvinex_add_action)
    Button mActionAddView;

    // ------------------------------------------>
    // Static
    // ------------------------------------------>

    public static NoEvviNexFragment newInstance(Uri originUri) {
        return setupInstance(new NoEvviNexFragment(), originUri);
    }

    /**
     * Starts as the fallback so a tap before onCreate, or with no parent callback, never
     * dereferences null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The check is built once per fragment instance with firstLaunch false, and its result is read
     * later in addEvviNexClicked.
     */
    private CheckStartOnboardingFlow mCheckStartOnboardingFlow = CheckStartOnboardingFlow.builder().firstLaunch(false).build();

    // ------------------------------------------>
    // Fragment lifecycle
    // ------------------------------------------>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is cast directly, so a parent that does not implement ModuleCallback
        // throws here. A null parent falls back through setCallback.
        setCallback((ModuleCallback) getParentFragment());
        content().b();
        if(!Content.Edit.d(START_ONBOARDING_LOADER_ID)){
            content().b().a(START_ONBOARDING_LOADER_ID, mCheckStartOnboardingFlow);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_no_evvinex;
    }

    @OnClick(R.id.module_no_evvinex_add_action)
    public void addEvviNexClicked() {
        // Reads the check's state at tap time. The onboarding URI needs the check's user local id,
        // so this branch relies on the check having resolved a user whenever shouldLaunch is true.
        if(mCheckStartOnboardingFlow.shouldLaunch()){
            mCallback.onModuleActionAsked(FlowResolver.generateMakeOnboardingModuleUri(mCheckStartOnboardingFlow.getUser().getLocalId(),
                    mCheckStartOnboardingFlow.getOnboardingFlowOption()));
        }else{
            startActivityForResult(InviteBelovedActivity.createOpenInviteBelovedIntent(getBaseActivity()),
                    InviteBelovedActivity.BELOVED_REQUEST_ID);
        }
    }

    @Subscribe
    public void onCustomQueryFinished(ContentOperationEvent event){
        // Null events and events for other loader ids are ignored. Only the matching id turns the
        // button on.
        if (event != null && event.a() == START_ONBOARDING_LOADER_ID) {
            mActionAddView.setEnabled(true);
        }
    }

    // ------------------------------------------>
    // Utils
    // ------------------------------------------>

    private void setCallback(ModuleCallback callback) {
        // Null maps to the shared fallback instance, so mCallback is never null after this call.
        mCallback = (callback == null)  ?   ModuleCallback.Fallback.INSTANCE
                :   callback;
    }
}
