/*
 * Shows a 3-column grid of photos from the public DCIM and Pictures directories, headed by camera
 * and gallery tiles. Taps reach onItemClick through CameraRollAdapter and are routed to the photo
 * Callback. It holds two callback slots, both defaulting to Fallback instances so calls never need
 * null checks. The ModuleCallback slot follows the parent fragment across attach and detach; the
 * photo callback changes only through setCameraRollCallback. The list starts locked against
 * scrolling, and callers use lockScroll and canScroll to control it.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;

import java.io.File;

/**
 * Camera roll fragment listing the photos of the public camera and picture directories to the user.
 */
public class CameraRollFragment extends BaseFragment implements CameraRollAdapter.OnItemClickListener {

    //region Class
    public static final String TAG = CameraRollFragment.class.getCanonicalName();
    //endregion

    //region Interfaces
    public interface Callback {
        /**
         * Well known fallback implementation, this is very very handy.
         */
        class Fallback implements Callback {
            /**
             * A shared no-op instance that stands in when no real callback is set.
             */
            public static final Callback INSTANCE = new Fallback();

            @Override
            public void onCameraPickerAsked() {
            }

            @Override
            public void onGalleryPickerAsked() {
            }

            @Override
            public void onCameraRollPhotoSelected(@NonNull File selectedFile) {
            }
        }

        /**
         * Asks for the camera picker.
         */
        void onCameraPickerAsked();

        /**
         * Asks for the gallery picker.
         */
        void onGalleryPickerAsked();

        /**
         * Selects a photo.
         *
         * @param selectedFile The photo selected.
         */
        void onCameraRollPhotoSelected(@NonNull File selectedFile);
    }
    //endregion

    //region Injected
    @BindView(R.id.camera_roll_list_view)
    public ExtRecyclerView mCameraRollList;
    //endregion

    //region Member variables
    public CameraRollAdapter mCameraRollAdapter;
    //endregion

    ////region callbacks
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Unlike mCallback, it is not reset on detach.
     */
    public Callback mPhotoCallback = Callback.Fallback.INSTANCE;
    //endregion

    //region Constructor
    public static CameraRollFragment newInstance(@Nullable Uri realUri) {
        CameraRollFragment fragment = new CameraRollFragment();
        Bundle args = new Bundle();
        // Stores the URI under the key inherited from the base fragment; a null URI is stored as
        // null.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, realUri);
        fragment.setArguments(args);
        // The instance is retained across configuration changes; the parent callback is
        // set again on each attach.
        fragment.setRetainInstance(true);
        return fragment;
    }
    //endregion

    //region Public API
    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera_roll;
    }

    public boolean canScroll(int value) {
        // False when there is no view or no bound list, so it is safe to call before the view
        // exists or after it is gone.
        return ensureView() && null != mCameraRollList && mCameraRollList.canScrollVertically(value);
    }

    public void lockScroll(boolean lock) {
        if (ensureView() && null != mCameraRollList) {
            mCameraRollList.setLocked(lock);
        }
    }

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment must implement ModuleCallback, or the cast throws; with no parent,
        // the null becomes the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps in the fallback, so calls made after detach reach no stale parent.
        setCallback(null);
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound list field is used right after this call, so the base class must have inflated
        // and bound the views by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mCameraRollList.setHasFixedSize(true);
        mCameraRollList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter is rebuilt on every view creation, so each new view lists the directories'
        // current contents.
        mCameraRollAdapter = new CameraRollAdapter(getActivity(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        mCameraRollAdapter.setOnItemClickListener(this);
        mCameraRollList.setAdapter(mCameraRollAdapter);
        // Scrolling starts locked; lockScroll(false) releases it.
        mCameraRollList.setLocked(true);

        return view;
    }

    @Override
    public void onItemClick(CameraRollAdapter.CameraRollItem item, File file) {
        switch (item.mViewType) {
            case CameraRollAdapter.VIEW_TYPE_CONSTANT:
                // Values 1 and 2 match the adapter's ITEM_CAMERA_PICK and ITEM_PHOTO_PICK
                // subtypes; any other subtype does nothing.
                switch (item.mSubType) {
                    case 1:
                        mPhotoCallback.onCameraPickerAsked();
                        break;
                    case 2:
                        mPhotoCallback.onGalleryPickerAsked();
                        break;
                }
                break;
            case CameraRollAdapter.VIEW_TYPE_FILE:
                // The adapter only forwards a photo click once a file is set, so a non-null file
                // reaches the callback.
                mPhotoCallback.onCameraRollPhotoSelected(file);
                break;
        }
    }

    public void setCallback(@Nullable ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    public void setCameraRollCallback(@Nullable Callback callback) {
        // Null resets to the no-op fallback.
        mPhotoCallback = (callback == null) ? Callback.Fallback.INSTANCE : callback;
    }

    public void smoothScrollTo(int position) {
        if (ensureView() && null != mCameraRollList) {
            mCameraRollList.smoothScrollToPosition(0);
        }
    }
    //endregion
}
