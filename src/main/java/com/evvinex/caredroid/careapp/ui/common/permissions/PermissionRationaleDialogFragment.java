package com.evvinex.caredroid.careapp.ui.common.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog fragment showing users why a particular permission is needed to continue. This calls
 * back to the possible {@link Listener} passed in to inform of their action.
 */
public class PermissionRationaleDialogFragment extends PatchedDialogFragment {

    /**
     * Type values are the keys of DIALOG_REGISTRY; INVALID has no entry, so showing a dialog with
     * it fails in onCreateDialog.
     */
    public @interface Type {
        int INVALID = 0;

        // Medication scan
        int MEDICATION_SCAN = 1;

        // Card scan
        int CARD_SCAN = 2;

        // 'Order Insurance' feature
        int ORDER_INSURANCE = 3;

        // 'Order Driver's License' feature
        int ORDER_DRIVERS_LICENSE = 4;

        // Camera permission permanently denied
        int CAMERA_PERMISSION_PERMANENTLY_DENIED = 5;

        // Email autofill feature pre-prompt.
        int AUTO_FILL_EMAIL_PRE_PROMPT = 6;

        // Email autofill feature post-prompt.
        int AUTO_FILL_EMAIL_POST_PROMPT = 7;

        // Tracker report print
        int TRACKER_PRINT = 8;
    }

    /**
     * TAG that identifies this class.
     */
    public static final String TAG = PermissionRationaleDialogFragment.class.getCanonicalName();

    /**
     * Results are delivered only through the two button handlers; the dialog is made
     * non-cancelable, so back press and outside touch never reach either method.
     */
    public interface Listener {
        /**
         * Method called whenever the Dialog is closed by pressing the positive button.
         *
         * @param keyLocalUri This is the same {@code keyLocalUri} that was used when creating the
         *                    dialog. This usually represents the local photo URI a user wants to
         *                    scan.
         */
        void onPermissionRationaleAccepted(Uri keyLocalUri);

        /**
         * Method called whenever the Dialog is closed by pressing the negative button.
         *
         * @param keyLocalUri This is the same {@code keyLocalUri} that was used when creating the
         *                    dialog. This usually represents the local photo URI a user wants to
         *                    scan.
         */
        void onPermissionRationaleDenied(Uri keyLocalUri);

        /**
         * Listener fallback. This is used whenever no listener is either set, or has been
         * detached from the fragment, therefore always giving an instance of the listener.
         * This should avoid having to assume it's not null all the time here.
         */
        Listener FALLBACK = new Listener() {
            @Override
            public void onPermissionRationaleAccepted(@Nullable Uri localUri) {
            }

            @Override
            public void onPermissionRationaleDenied(@Nullable Uri localUri) {
            }
        };
    }

    /**
     * Key for the current type of operation.
     */
    public static final String KEY_RATIONALE_TYPE = Authorities.createKeyConst(TAG, "rationaleType");

    /**
     * Key for a local uri (usually a medication photo).
     */
    public static final String KEY_URI = Authorities.createKeyConst(TAG, "key_uri");

    /**
     * Holds resource ids for one dialog layout. A zero button text hides that button.
     */
    public static class DialogInfo {
        /**
         * String resource to be displayed in dialog.
         */
        public final int mRationaleText;

        /**
         * String resource to be displayed in dialog as a title.
         */
        public final int mRationaleTitle;

        /**
         * String resource to be displayed in dialog as the positive button, or 0 for none.
         */
        public final int mPositiveText;

        /**
         * String resource to be displayed in dialog as the negative button, or 0 for none.
         */
        public final int mNegativeText;

        /**
         * Drawable resource icon.
         */
        public final int mIcon;

        /**
         * The negative text comes before the positive text here, while the fields are declared the
         * other way round; registry entries must pass them in this order.
         */
        public DialogInfo(int rationaleText, int rationaleTitle, int negativeText, int positiveText, int icon) {
            mRationaleText = rationaleText;
            mRationaleTitle = rationaleTitle;
            mPositiveText = positiveText;
            mNegativeText = negativeText;
            mIcon = icon;
        }
    }

    /**
     * Registry of dialogs, keyed by type.
     */
    public static final Map<Integer, DialogInfo> DIALOG_REGISTRY = Collections.unmodifiableMap(populateDialogRegistry());

    /**
     * Built once into the static DIALOG_REGISTRY. Each Type should appear at most once, since a
     * later put silently replaces an earlier entry for the same key.
     */
    @NonNull
    public static Map<Integer, DialogInfo> populateDialogRegistry() {
        Map<Integer, DialogInfo> registry = new HashMap<>();
        registry.put(Type.MEDICATION_SCAN, new DialogInfo(R.string.dialog_permission_rationale_med_scan,
                R.string.dialog_permission_rationale_med_scan_title, R.string.dialog_permission_rationale_med_scan_negative_btn,
                R.string.dialog_permission_rationale_med_scan_positive_btn, R.drawable.ic_camera));
        registry.put(Type.CARD_SCAN, new DialogInfo(R.string.dialog_permission_rationale_card_scan,
                R.string.dialog_permission_rationale_are_you_sure, R.string.dialog_permission_rationale_card_scan_negative_btn,
                R.string.dialog_permission_rationale_try_again, R.drawable.ic_camera));
        registry.put(Type.ORDER_INSURANCE, new DialogInfo(R.string.dialog_permission_rationale_order_insurance_scan,
                R.string.dialog_permission_rationale_are_you_sure, R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_try_again, R.drawable.ic_camera));
        registry.put(Type.ORDER_DRIVERS_LICENSE, new DialogInfo(R.string.dialog_permission_rationale_order_drivers_license_scan,
                R.string.dialog_permission_rationale_oops_try_again, R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_try_again, R.drawable.ic_camera));
        registry.put(Type.CAMERA_PERMISSION_PERMANENTLY_DENIED, new DialogInfo(R.string.dialog_permission_rationale_cam_permission_permanently_denied_message,
                R.string.dialog_permission_rationale_cam_permission_permanently_denied_title,
                R.string.dialog_permission_rationale_cancel, R.string.dialog_permission_rationale_try_again,
                R.drawable.ic_camera_unavailable));
        // The pre-prompt passes 0 as its negative text, so it shows only the positive button and
        // can be closed only by accepting.
        registry.put(Type.AUTO_FILL_EMAIL_PRE_PROMPT, new DialogInfo(R.string.dialog_pre_permission_rationale_autofill_email_message,
                R.string.dialog_pre_permission_rationale_autofill_email_title, 0,
                R.string.dialog_permission_rationale_got_it, R.drawable.ic_owl_icon));
        registry.put(Type.AUTO_FILL_EMAIL_POST_PROMPT, new DialogInfo(R.string.dialog_post_permission_rationale_autofill_email_message,
                R.string.dialog_post_permission_rationale_autofill_email_title,
                R.string.dialog_permission_rationale_cancel, R.string.dialog_permission_rationale_try_again,
                R.drawable.ic_owl_icon));
        registry.put(Type.TRACKER_PRINT, new DialogInfo(R.string.dialog_permission_rationale_tracker_print,
                R.string.dialog_permission_rationale_are_you_sure, R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_try_again, R.drawable.ic_tracker));

        return registry;
    }

    /**
     * Listener interested in the dialog's result. This is reset to the {@link Listener#FALLBACK} when
     * detaching the fragment.
     */
    public Listener mCallback = Listener.FALLBACK;

    /**
     * Retrieve a local Uri argument if any.
     *
     * @return The Uri object if defined in the argument. If not this will return
     * {@link android.net.Uri#EMPTY}.
     */
    @NonNull
    private Uri getKeyLocalUri() {
        // Uri.EMPTY is returned only when the key is missing. newInstance always stores the key,
        // so a null Uri passed there comes back as null, not EMPTY.
        Uri keyLocalUri = Uri.EMPTY;
        if (getArguments().containsKey(KEY_URI)) {
            keyLocalUri = getArguments().getParcelable(KEY_URI);
        }
        return keyLocalUri;
    }

    /**
     * OnClickListener for the dialog's negative button.
     */
    public DialogInterface.OnClickListener mNegativeClickListener = (dialog, which) -> {
        // The callback runs before dismiss, so the listener sees the choice while the dialog is
        // still attached.
        mCallback.onPermissionRationaleDenied(getKeyLocalUri());
        dialog.dismiss();
    };

    /**
     * OnClickListener for the dialog's positive button.
     */
    public DialogInterface.OnClickListener mPositiveClickListener = (dialog, which) -> {
        mCallback.onPermissionRationaleAccepted(getKeyLocalUri());
        dialog.dismiss();
    };

    /**
     * The type is read back in onCreateDialog and must have a registry entry, or building the
     * dialog throws a NullPointerException.
     */
    public static PermissionRationaleDialogFragment newInstance(@Type int type, @Nullable Uri keyLocalUri) {
        PermissionRationaleDialogFragment fragment = new PermissionRationaleDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_RATIONALE_TYPE, type);
        arguments.putParcelable(KEY_URI, keyLocalUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Try fetching callback if none was sent.
        if (context instanceof Listener && mCallback == Listener.FALLBACK) {
            mCallback = (Listener) context;
        }
    }

    /**
     * Create the dialog that will be at the core of this fragment.
     *
     * @param savedInstanceState The last saved instance state of the fragment,
     *                           or null if this is a freshly created fragment.
     * @return Dialog that will be shown to the caller.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing type key reads as 0, which is INVALID and has no registry entry.
        int type = getArguments().getInt(KEY_RATIONALE_TYPE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.Theme_CZ_Dialog_Alert);
        DialogInfo info = DIALOG_REGISTRY.get(type);
        builder.setMessage(info.mRationaleText);
        builder.setTitle(info.mRationaleTitle);

        // Set buttons' text and listener, if they are visible.
        if(info.mPositiveText != 0) {
            builder.setPositiveButton(info.mPositiveText, mPositiveClickListener);
        }
        if(info.mNegativeText != 0) {
            builder.setNegativeButton(info.mNegativeText, mNegativeClickListener);
        }
        builder.setIcon(info.mIcon);
        // Non-cancelable, so a button press is the only way out and one of the listener methods
        // always fires.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Detach the listener to the fragment as well.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the callback to FALLBACK on detach, so button events never reach a detached host.
        setCallback(null);
    }

    /**
     * Set the listener for the dialog's result. In case there isn't a valid listener,
     * {@link Listener#FALLBACK} will be set instead.
     *
     * @param callback Listener to notify of the user's choice.
     *                 This is safe to call with {@code null}.
     */
    public void setCallback(@Nullable Listener callback) {
        mCallback = callback == null ? Listener.FALLBACK : callback;
    }

    /**
     * Show this dialog. This will add and commit a transaction to the given fragment manager.
     *
     * @param fragmentManager The fragment manager interested in committing this fragment
     *                        to the activity.
     */
    public void show(@NonNull FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, TAG);
        // Allowing state loss lets the dialog be shown after the host has saved its state, at the
        // cost of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();
    }
}
