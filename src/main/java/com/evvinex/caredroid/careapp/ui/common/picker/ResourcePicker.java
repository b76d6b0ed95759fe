package com.evvinex.caredroid.careapp.ui.common.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a resource with the system's apps: a photo (taken with the camera or chosen
 * from the gallery) or a contact (by name, or by one of their e-mail addresses). The picked photo
 * is copied into the app's files (with thumbnails or a square crop when asked); the outcome is
 * posted on the event bus as a {@link ResourcePickerEvent} carrying the request's builder, so the
 * screen that asked (its target tag) picks it up.
 */
public class ResourcePicker {

    public static final String TAG = ResourcePicker.class.getSimpleName();

    public enum PickerType {
        IMAGE_CAMERA_OR_GALLERY,
        CONTACT_BY_NAME,
        CONTACT_BY_EMAIL
    }

    /** Request code of the permission request; the activity starts the picker again once granted. */
    public static final int REQUEST_PERMISSION = 10;
    public static final int REQUEST_IMAGE = 0x5201;
    public static final int REQUEST_CONTACT = 0x5202;

    public static final String DIRECTORY = "resource_picker";
    public static final int THUMBNAIL_SIZE = 512;
    public static final int THUMBNAIL_SMALL_SIZE = 128;
    public static final String KEY_PENDING_BUILDER = TAG + ".pendingBuilder";
    public static final String KEY_CAMERA_FILE = TAG + ".cameraFile";

    public final FragmentActivity mActivity;
    public Builder mPendingBuilder;
    public String mCameraFilePath;

    public ResourcePicker(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * The picker of the activity, with the request it was waiting for restored from the saved
     * state.
     */
    public static ResourcePicker getInstance(FragmentActivity activity, Bundle savedInstanceState) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        final ResourcePicker picker = new ResourcePicker(activity);
        final Bundle state = fragment.mRestoredState != null ? fragment.mRestoredState : savedInstanceState;
        if (state != null) {
            picker.mPendingBuilder = state.getParcelable(KEY_PENDING_BUILDER);
            picker.mCameraFilePath = state.getString(KEY_CAMERA_FILE);
        }
        fragment.mPicker = picker;
        return picker;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_PENDING_BUILDER, mPendingBuilder);
        outState.putString(KEY_CAMERA_FILE, mCameraFilePath);
    }

    public ResultFragment getResultFragment() {
        return (ResultFragment) mActivity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public static String[] requiredPermissions(Builder builder) {
        return builder.getType() == Resource.Type.CONTACT
                ? new String[]{Manifest.permission.READ_CONTACTS}
                : new String[]{Manifest.permission.CAMERA};
    }

    public boolean hasPermissions(Builder builder) {
        for (String permission : requiredPermissions(builder)) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system picker for the request. Without the permission it needs, the permission is
     * asked first when askPermission is set (the activity starts the picker again once granted);
     * otherwise a photo is picked from the gallery only, and a contact pick fails.
     */
    public void start(Builder builder, boolean askPermission) {
        if (builder == null) {
            return;
        }
        final boolean granted = hasPermissions(builder);
        if (!granted && askPermission) {
            ActivityCompat.requestPermissions(mActivity, requiredPermissions(builder), REQUEST_PERMISSION);
            return;
        }
        mPendingBuilder = builder;
        final Intent intent;
        final int requestCode;
        if (builder.getType() == Resource.Type.CONTACT) {
            if (!granted) {
                post(ResourcePickerEvent.failed(builder));
                return;
            }
            intent = builder.getPickerType() == PickerType.CONTACT_BY_EMAIL
                    ? new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE)
                    : new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            requestCode = REQUEST_CONTACT;
        } else {
            final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent = Intent.createChooser(gallery, null);
            if (granted) {
                final File file = newFile(mActivity, "IMG_" + System.currentTimeMillis() + ".jpg");
                mCameraFilePath = file.getAbsolutePath();
                final Uri output = PlatformUtils.getShareUri(mActivity, file);
                final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } else {
                mCameraFilePath = null;
            }
            requestCode = REQUEST_IMAGE;
        }
        ResultFragment fragment = getResultFragment();
        if (fragment == null) {
            // The activity gets its picker before its fragments attach, when the fragment can't be added yet.
            fragment = new ResultFragment();
            mActivity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.mPicker = this;
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Turns the result of the system picker into the resource and posts the outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMAGE && requestCode != REQUEST_CONTACT) {
            return;
        }
        final Builder builder = mPendingBuilder;
        mPendingBuilder = null;
        if (builder == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            post(ResourcePickerEvent.cancel(builder));
            return;
        }
        post(ResourcePickerEvent.processing(builder, 0));
        final Resource resource = requestCode == REQUEST_CONTACT
                ? readContact(data)
                : readImage(builder, data);
        post(resource != null ? ResourcePickerEvent.processed(builder, resource) : ResourcePickerEvent.failed(builder));
    }

    public Resource readContact(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return ResourceContact.getContactFromUri(mActivity, data.getData());
    }

    /**
     * Copies the chosen picture (or takes the camera's file) into the app's files and makes the
     * asked thumbnails or crop; null when there is no readable picture.
     */
    public ResourceMediaImage readImage(Builder builder, Intent data) {
        try {
            final File original;
            if (data != null && data.getData() != null) {
                original = newFile(mActivity, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(original)) {
                    if (in == null) {
                        return null;
                    }
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } else if (mCameraFilePath != null && new File(mCameraFilePath).length() > 0) {
                original = new File(mCameraFilePath);
            } else {
                return null;
            }
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            final ResourceMediaImage media = new ResourceMediaImage();
            media.setFilePathOriginal(original.getAbsolutePath());
            if (builder.mGenerateThumbnail) {
                media.setFileThumbnail(scaledCopy(original, "_thumb", THUMBNAIL_SIZE, false));
                media.setFileThumbnailSmall(scaledCopy(original, "_thumb_small", THUMBNAIL_SMALL_SIZE, false));
            }
            if (builder.mCropImage) {
                media.setFileCropped(scaledCopy(original, "_cropped", Math.min(bounds.outWidth, bounds.outHeight), true));
            }
            return media;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Writes a JPEG copy of the picture next to it, its longer side at most maxSize (or, for a
     * square, the centre square of that side); gives its path.
     */
    public static String scaledCopy(File original, String suffix, int maxSize, boolean square) throws IOException {
        final Bitmap source = BitmapFactory.decodeFile(original.getAbsolutePath());
        if (source == null) {
            throw new IOException("Unreadable picture " + original);
        }
        Bitmap bitmap = source;
        if (square) {
            final int side = Math.min(source.getWidth(), source.getHeight());
            bitmap = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        }
        final float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        final String name = original.getName().replaceFirst("\\.[^.]*$", "") + suffix + ".jpg";
        final File file = new File(original.getParentFile(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    public static File newFile(Context context, String name) {
        final File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Unable to create " + directory);
        }
        return new File(directory, name);
    }

    public static void post(ResourcePickerEvent event) {
        EventProvider.BUS.post(event);
    }

    /**
     * Receives the results of the system pickers for the activity's picker, and keeps its
     * waiting request across a recreation.
     */
    public static class ResultFragment extends Fragment {
        public ResourcePicker mPicker;
        public Bundle mRestoredState;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mRestoredState = savedInstanceState;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mPicker != null) {
                mPicker.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (mPicker != null) {
                mPicker.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * What to pick and for whom: the kind of resource, the way to pick it, the tag of the screen
     * waiting for it, and for photos whether to make thumbnails or a square crop. It travels in
     * module uris as its action parameter.
     */
    public static class Builder implements Parcelable {
        public Resource.Type mType;
        public PickerType mPickerType;
        public String mTargetTag;
        public boolean mCropImage;
        public boolean mGenerateThumbnail;

        public Builder() {
        }

        public static Builder create(Resource.Type type, PickerType pickerType) {
            final Builder builder = new Builder();
            builder.mType = type;
            builder.mPickerType = pickerType;
            return builder;
        }

        public static Builder fromActionParameters(String actionParameter) {
            // Action parameters come back from the module uri still encoded, as its other readers decode them.
            return new Gson().fromJson(Uri.decode(actionParameter), Builder.class);
        }

        public String toActionParameter() {
            return new Gson().toJson(this);
        }

        public Builder withTarget(String targetTag) {
            mTargetTag = targetTag;
            return this;
        }

        public Builder cropImage() {
            mCropImage = true;
            return this;
        }

        public Builder generateThumbnail() {
            mGenerateThumbnail = true;
            return this;
        }

        public Resource.Type getType() {
            return mType;
        }

        public PickerType getPickerType() {
            return mPickerType;
        }

        public String getTargetTag() {
            return mTargetTag;
        }

        protected Builder(Parcel in) {
            final String type = in.readString();
            final String pickerType = in.readString();
            mType = type == null ? null : Resource.Type.valueOf(type);
            mPickerType = pickerType == null ? null : PickerType.valueOf(pickerType);
            mTargetTag = in.readString();
            mCropImage = in.readInt() != 0;
            mGenerateThumbnail = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mType == null ? null : mType.name());
            dest.writeString(mPickerType == null ? null : mPickerType.name());
            dest.writeString(mTargetTag);
            dest.writeInt(mCropImage ? 1 : 0);
            dest.writeInt(mGenerateThumbnail ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }
}
