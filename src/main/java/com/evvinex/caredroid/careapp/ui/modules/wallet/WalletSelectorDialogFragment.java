/*
 * Shows a grid of wallet card types in an alert dialog and reports the user's pick or
 * cancellation. newInstance picks the insurance list, the photo ID list or an empty list from a
 * WalletSelectorType value, and stores that list with the title and cancel-button string resources
 * in the fragment arguments. onCreate reads the arguments back and builds the adapter.
 * onCreateDialog binds the grid, makes this fragment the adapter's listener and adopts the parent
 * fragment as Listener when it implements one. A tapped item's text goes to onCardTypeSelected
 * before the dialog dismisses, while the cancel button or a cancel reaches
 * onCardTypeSelectorCancelled.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;

import java.util.ArrayList;

public class WalletSelectorDialogFragment extends BaseDialogFragment implements WalletSelectorAdapter.Listener
{
    /**
     * The canonical class name is the prefix for the argument keys below, so they don't collide
     * with keys built from other tags.
     */
    public static final String TAG = WalletSelectorDialogFragment.class.getCanonicalName();
    public static final String KEY_ITEMS = Authorities.createKeyConst(TAG, "items");
    public static final String KEY_TITLE = Authorities.createKeyConst(TAG, "title");
    public static final String KEY_CANCEL_BUTTON = Authorities.createKeyConst(TAG, "cancel");

    @BindView(R.id.wallet_selector_list)
    public GridView mCardTypeList;

    /**
     * Built once in the static initializer, and the same list objects are handed to the arguments
     * of every dialog of that type.
     */
    public static final ArrayList<WalletSelectorItem> sInsuranceItems;
    public static final ArrayList<WalletSelectorItem> sPhotoIdItems;
    static
    {
        sInsuranceItems = new ArrayList<>();
        sInsuranceItems.add(new WalletSelectorItem("Health",    R.drawable.ic_insurance_heart));
        sInsuranceItems.add(new WalletSelectorItem("Medicare",  R.drawable.ic_insurance_medicare));
        sInsuranceItems.add(new WalletSelectorItem("Dental",    R.drawable.ic_insurance_tooth));
        sInsuranceItems.add(new WalletSelectorItem("Vision",   R.drawable.ic_insurance_eye));
        sInsuranceItems.add(new WalletSelectorItem("Other",      R.drawable.ic_insurance_other));

        sPhotoIdItems = new ArrayList<>();
        sPhotoIdItems.add(new WalletSelectorItem("Driver's License",    R.drawable.ic_drivers_license));
        sPhotoIdItems.add(new WalletSelectorItem("Photo ID",            R.drawable.ic_photo_id));
    }

    public interface Listener
    {
        /**
         * No-op listener, so mListener can be called without null checks when no parent listens or
         * after the view is destroyed.
         */
        Listener FALLBACK = new Listener()
        {
            @Override
            public void onCardTypeSelected(String cardType) {
            }

            @Override
            public void onCardTypeSelectorCancelled() {
            }
        };

        void onCardTypeSelected(String cardType);

        void onCardTypeSelectorCancelled();
    }

    /**
     * Example: TYPE_INSURANCE yields the five items Health, Medicare, Dental, Vision and Other;
     * any value outside the two known constants yields an empty list, so the dialog shows no
     * choices.
     */
    public static WalletSelectorDialogFragment newInstance(@WalletSelectorType int type,
                                                         @StringRes int titleRes,
                                                         @StringRes int cancelButtonRes)
    {
        WalletSelectorDialogFragment fragment = new WalletSelectorDialogFragment();

        ArrayList<WalletSelectorItem> items;
        switch (type)
        {
            case WalletSelectorType.TYPE_PHOTO_ID:
                items = sPhotoIdItems;
                break;
            case WalletSelectorType.TYPE_INSURANCE:
                items = sInsuranceItems;
                break;
            default:
                items = new ArrayList<>();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_ITEMS, items);
        bundle.putInt(KEY_TITLE, titleRes);
        bundle.putInt(KEY_CANCEL_BUTTON, cancelButtonRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaced in onCreateDialog only when the parent fragment implements Listener, and reset to
     * FALLBACK in onDestroyView.
     */
    public Listener mListener = Listener.FALLBACK;

    public ArrayList<WalletSelectorItem> mItems;
    @StringRes
    public int mTitleRes;
    @StringRes
    public int mCancelButtonRes;
    public WalletSelectorAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        Bundle bundle = getArguments();

        mItems = bundle.getParcelableArrayList(KEY_ITEMS);
        mTitleRes = bundle.getInt(KEY_TITLE);
        mCancelButtonRes = bundle.getInt(KEY_CANCEL_BUTTON);
        mAdapter = new WalletSelectorAdapter(getContext(), mItems);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The view is inflated with no parent because the AlertDialog built below hosts it.
        View view = CareDroidTheme.from(getActivity()).inflate(R.layout.dialog_fragment_insurance_selector, null);
        // Binding fills mCardTypeList, so it must run before the grid is configured below.
        mUnbinder = ButterKnife.bind(this, view);

        // Item taps reach onItemClicked.
        mAdapter.setListener(this);

        // Use the parent fragment as listener when it implements one
        Fragment parent = getParentFragment();
        // A parent that doesn't implement Listener leaves the fallback in place, so picks and
        // cancels are silently ignored.
        if (parent instanceof Listener)
        {
            setListener((Listener) parent);
        }

        // Two columns in landscape, one otherwise. Because this runs each time the dialog is
        // created, a rotation that recreates it picks up the new count.
        int numCols = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        mCardTypeList.setNumColumns(numCols);
        mCardTypeList.setAdapter(mAdapter);

        // Setup our dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(mTitleRes);
        // The cancel button reports a cancellation without going through onCancel.
        builder.setNegativeButton(mCancelButtonRes, (dialog, which) -> mListener.onCardTypeSelectorCancelled());
        builder.setCancelable(true);

        return builder.create();
    }

    private void setListener(@Nullable Listener listener)
    {
        mListener = listener == null ? Listener.FALLBACK : listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Handles cancels other than the cancel button, such as the back key.
        mListener.onCardTypeSelectorCancelled();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Both the adapter's listener and this fragment's listener are cleared, so a late callback
        // can't reach a destroyed view or a stale parent.
        mAdapter.setListener(null);
        setListener(null);
    }

    @Override
    public void onItemClicked(String text)
    {
        // The listener runs before dismiss, while the dialog is still showing.
        mListener.onCardTypeSelected(text);
        dismiss();
    }

    @Override
    public int getLayoutId()
    {
        // The content view comes from onCreateDialog rather than from a layout id.
        return 0;
    }
}
