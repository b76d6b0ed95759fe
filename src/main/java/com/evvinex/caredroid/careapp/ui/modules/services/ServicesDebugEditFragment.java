/*
 * Debug screen for a person's services. It hosts a ServiceDebugFragment child, and its toolbar's
 * edit and delete items arm one-shot flags on that child. An add button opens the edit dialog for
 * a new draft service. The next tap on a service uses up the armed flag: delete removes a draft
 * row by local id, edit reopens the dialog, and a non-draft service gets an alert toast. Saves go
 * through Content with DEBUG_SERVICE_SAVER_ID, and the Otto-subscribed onServiceSaved notifies the
 * Service DAO on success. The toolbar listener and add button use mServicesFragment, which
 * onActivityCreated sets.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(name = Config.CIURI_SERVICES, action = "edit")
public class ServicesDebugEditFragment extends BaseFragment implements ModuleCallback {

    private static final String TAG = ServicesDebugEditFragment.class.getSimpleName();


    /**
     * Tag under which the child is added, so that after recreation onActivityCreated finds the
     * existing child instead of adding a second one.
     */
    private static final String SERVICES_FRAG_TAG = Authorities.createKeyConst(TAG, Config.CIURI_SERVICES);
    /**
     * Non-null after onCreate because setCallback substitutes the fallback for null.
     */
    ModuleCallback mCallback;
    @BindView(R.id.module_services_edit_toolbar)
    Toolbar mToolbar;
    ServiceDebugFragment mServicesFragment;

    /**
     * The URI travels in the arguments bundle, so it survives the framework recreating the
     * fragment.
     */
    public static ServicesDebugEditFragment newInstance(Uri uri) {
        ServicesDebugEditFragment fragment = new ServicesDebugEditFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent becomes the fallback callback through setCallback; a parent that is not a
        // ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback) this.getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());

        MenuItem edit = mToolbar.getMenu().findItem(R.id.menu_edit);
        edit.setVisible(true);

        MenuItem delete = mToolbar.getMenu().findItem(R.id.menu_delete);
        delete.setVisible(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips finishing when the fragment is no longer attached to an
                // activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Edit and delete only set a flag on the child; the child acts on the next service
                // tap. If both flags are armed, delete wins because onServiceClickAsked checks it
                // first. Any other item returns false and stays unhandled.
                if (item.getItemId() == R.id.menu_edit) {
                    mServicesFragment.isEditMode = true;
                } else if (item.getItemId() == R.id.menu_delete) {
                    mServicesFragment.isDeleteMode = true;
                } else {
                    return false;
                }
                return true;
            }
        });
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_services_debug_edit;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();

        // Reuses a child restored by the child fragment manager, for example after a configuration
        // change.
        mServicesFragment = (ServiceDebugFragment) fragmentManager.findFragmentByTag(SERVICES_FRAG_TAG);
        if (mServicesFragment == null) {
            mServicesFragment = ServiceDebugFragment.newInstance(getUri());

            fragmentManager.beginTransaction()
                .add(R.id.services_fragment_container, mServicesFragment, SERVICES_FRAG_TAG)
                .commit();
        }
        // Runs for both new and restored children, so either one receives the current callback.
        mServicesFragment.setCallback(mCallback);
    }

    @OnClick(R.id.services_debug_add_bton)
    public void onAddServiceClicked() {
        // The draft flag is what later lets this screen edit or delete the service.
        Service service = Service.create();
        service.setIsDraft(true);
        mServicesFragment.showDialog(service, "ADD");
    }

    public void setCallback(ModuleCallback callback) {
        // Maps null to ModuleCallback.Fallback.INSTANCE so callers never need a null check.
        mCallback = (callback == null ? ModuleCallback.Fallback.INSTANCE : callback);
    }

    @Override
    public void onModuleActionAsked(Uri ciuri) {
        mCallback.onModuleActionAsked(ciuri);
    }

    /**
     * ServicesFragment subclass that adds debug add, edit and delete handling on top of normal
     * service clicks.
     */
    public static class ServiceDebugFragment extends ServicesFragment {

        /**
         * Request ids derived from TAG; the saver id also filters which StoreContentEvent triggers
         * a refresh.
         */
        static final int DEBUG_SERVICE_SAVER_ID = Authorities.createRequestId(TAG, "services.debug.saver");
        private static final int DEBUG_SERVICE_DELETE_ID = Authorities.createRequestId(TAG, "services.debug.delete");
        public boolean isDeleteMode;
        public boolean isEditMode;

        public static ServiceDebugFragment newInstance(Uri serviceUri) {
            ServiceDebugFragment serviceDebugFragment = new ServiceDebugFragment();

            Bundle args = new Bundle();
            args.putParcelable(KEY_FRAGMENT_URI_ARG, serviceUri);
            serviceDebugFragment.setArguments(args);
            return serviceDebugFragment;
        }

        @Override
        public void onServiceClickAsked(Service service) {
            // Each flag is cleared before the draft check, so a refused tap also disarms it.
            if (isDeleteMode) {
                isDeleteMode = false;
                if (service.isDraft()) {
                    try {
                        // Builds a delete statement matching _id to the service's local id and
                        // runs it through Content's editor under DEBUG_SERVICE_DELETE_ID.
                        DeleteBuilder deleteBuilder = Content.get().getSyncableDao(Service.class, true)
                            .deleteBuilder();
                        deleteBuilder.where().eq("_id", service.getLocalId());
                        Content.get().edit().delete(DEBUG_SERVICE_DELETE_ID,
                            Service.class,
                            deleteBuilder.prepare()
                        );
                    } catch (SQLException e) {
                    }
                } else {
                    CareDroidToast.showText(getActivity(), "You cannot delete this service", CareDroidToast.Style.ALERT);
                }
            } else if (isEditMode) {
                isEditMode = false;
                if (service.isDraft()) {
                    showDialog(service, "EDIT");
                } else {
                    CareDroidToast.showText(getActivity(), "You cannot edit this service", CareDroidToast.Style.ALERT);
                }
            } else {
                // With no flag armed, the tap behaves as in ServicesFragment.
                super.onServiceClickAsked(service);
            }
        }

        @Subscribe
        public void onServiceSaved(StoreContentEvent storeContentEvent) {
            // Null events, failed events and events from other loader ids are ignored. A
            // successful debug save makes the Service DAO notify observers so that lists reload.
            if (storeContentEvent != null && storeContentEvent.isSuccess() && storeContentEvent.mLoaderId == DEBUG_SERVICE_SAVER_ID) {
                Content.get().getSyncableDao(Service.class, true).notifyContentChanges();
            }
        }

        /**
         * Fills the dialog from the service; positiveButtonMessage is the button label, "ADD" or
         * "EDIT" from the callers here. The service object changes only in the positive handler.
         */
        public void showDialog(final Service service, String positiveButtonMessage) {
            View inflate = CareDroidTheme.from(getActivity()).inflate(R.layout.dialog_services_debug_edit, null);
            final RadioGroup layoutGroup = (RadioGroup) inflate.findViewById(R.id.services_debug_dialog_layout);
            // Neither card nor banner falls back to the card radio button.
            if (service.isLayoutCard()) {
                layoutGroup.check(R.id.services_debug_dialog_layout_card);
            } else if (service.isLayoutBanner()) {
                layoutGroup.check(R.id.services_debug_dialog_layout_banner);
            } else {
                layoutGroup.check(R.id.services_debug_dialog_layout_card);
            }
            final EditText actionTextField = (EditText) inflate.findViewById(R.id.services_debug_dialog_action_text);
            if (!TextUtils.isEmpty(service.mActionText)) {
                actionTextField.setText(service.mActionText);
            }
            final EditText actionUrlField = (EditText) inflate.findViewById(R.id.services_debug_dialog_action_url);
            if (!TextUtils.isEmpty(service.mActionUrl)) {
                actionUrlField.setText(service.mActionUrl);
            }
            final EditText nameField = (EditText) inflate.findViewById(R.id.services_debug_dialog_name);
            if (!TextUtils.isEmpty(service.mName)) {
                nameField.setText(service.mName);
            }
            final EditText titleField = (EditText) inflate.findViewById(R.id.services_debug_dialog_title);
            if (!TextUtils.isEmpty(service.mTitle)) {
                titleField.setText(service.mTitle);
            }
            final EditText orderText = (EditText) inflate.findViewById(R.id.services_debug_dialog_position);
            int order = 0;
            // A service without a server id gets a default order equal to the number of cards in
            // visible rows. For example, two visible rows holding 3 and 2 views give 5. A service
            // with an id keeps its mLayoutOrder.
            if (TextUtils.isEmpty(service.getId())) {
                for (int i = 0; i < mServicesContainer.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) mServicesContainer.getChildAt(i);
                    if (row.getVisibility() == View.VISIBLE) {
                        order += row.getChildCount();
                    }
                }
            } else {
                order = service.mLayoutOrder;
            }
            orderText.setText(String.valueOf(order));
            new AlertDialog.Builder(getActivity()).setView(inflate)
                .setPositiveButton(positiveButtonMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored layout is the checked radio button's visible label, so the
                        // saved layout value follows the dialog's text.
                        int checkedRadioButtonId = layoutGroup.getCheckedRadioButtonId();
                        RadioButton layoutRadio = (RadioButton) layoutGroup.findViewById(checkedRadioButtonId);
                        String layout = layoutRadio.getText().toString();

                        String position = orderText.getText().toString();

                        service.mActionText = actionTextField.getText().toString();
                        service.mActionUrl = actionUrlField.getText().toString();
                        service.mName = nameField.getText().toString();
                        service.mTitle = titleField.getText().toString();
                        service.mLayout = layout;
                        // Empty text gives 0; non-numeric text makes Integer.parseInt throw
                        // NumberFormatException.
                        service.mLayoutOrder = (TextUtils.isEmpty(position) ? 0 : Integer.parseInt(position));
                        // Ties the service to the person id carried in this fragment's URI.
                        service.setPersonLocalId(ModuleUri.getPersonId(getUri()));
                        // The image is an android.resource URI built from the package name and the
                        // drawable's resource id, banner or default icon depending on the chosen
                        // layout.
                        if (service.isLayoutBanner()) {
                            service.mImageUrl = "android.resource://" + getActivity().getPackageName() + "/" +
                                R.drawable.img_basic_service_banner;
                        } else {
                            service.mImageUrl = "android.resource://" + getActivity().getPackageName() + "/" +
                                R.drawable.ic_service_default;
                        }

                        Content.get().edit();
                        // Stores only when no save under DEBUG_SERVICE_SAVER_ID is running, so a
                        // confirmation during a save in flight is dropped.
                        if (!Content.Edit.isRunning(DEBUG_SERVICE_SAVER_ID)) {
                            Content.get().edit().store(DEBUG_SERVICE_SAVER_ID, Service.class, service);
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the service object unchanged.
                        dialog.dismiss();
                    }
                })
                .show();
        }
    }
}
