/*
 * Feeds a RecyclerView grid whose first two cells are fixed action tiles, followed by every file
 * found under the given directories, newest first. Fixed tiles are looked up by adapter position
 * in mConstantViews, and file positions are shifted by that map's size to index mFiles. Binding
 * tags each cell view with its holder and, for photos, its File. The single shared onClick reads
 * those tags back and forwards the click to a weakly held listener.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CameraRollAdapter extends RecyclerView.Adapter<CameraRollAdapter.CameraRollItem> implements View.OnClickListener {

    //region Class
    public final static String TAG = CameraRollAdapter.class.getCanonicalName();
    //endregion

    //region Types
    public final static int VIEW_TYPE_CONSTANT = 1;
    /**
     * View types tell fixed tiles from photo cells; onCreateViewHolder stores the type in the
     * holder.
     */
    public final static int VIEW_TYPE_FILE = 2;

    /**
     * Subtypes of the fixed tiles, read by the click receiver to choose an action.
     */
    public final static int ITEM_CAMERA_PICK = 1;
    public final static int ITEM_PHOTO_PICK = 2;

    //endregion

    //region Inner types
    public static final class CameraRollItem extends RecyclerView.ViewHolder {
        //region Member variables
        public int mViewType;
        /**
         * Set during binding, and only for fixed tiles, from the first value of the matching
         * mConstantViews entry.
         */
        public int mSubType;
        public ImageView mImageView;
        //endregion

        //region Constructor
        public CameraRollItem(View itemView, int type) {
            super(itemView);
            mViewType = type;
            mImageView = (ImageView) ViewUtils.findById(itemView, R.id.list_item_camera_roll_img);
        }
        //endregion
    }

    /**
     * For a fixed tile, file is null.
     */
    public interface OnItemClickListener {
        void onItemClick(CameraRollItem item, File file);
    }

    //endregion

    //region Member variables
    @NonNull
    public final HashMap<Integer, PairCompat<Integer, Integer>> mConstantViews;
    @NonNull
    public final DisplayMetrics mMetrics;
    /**
     * A 100 dp edge converted to pixels, e.g. 200 px at density 2.0.
     */
    public final int mImageSize;
    @NonNull
    public final List<File> mFiles;
    public final LayoutInflater mInflater;
    /**
     * Held weakly, so a listener that has been garbage collected just stops getting clicks.
     */
    public WeakReference<OnItemClickListener> mOnItemClickListener;
    //endregion

    //region Constructor
    public CameraRollAdapter(Context context, File... directories) {
        super();
        mConstantViews = new HashMap<>();
        // Position 0 opens the camera and position 1 opens the photo picker; both use the same
        // icon.
        mConstantViews.put(0, new PairCompat<Integer, Integer>(ITEM_CAMERA_PICK, R.drawable.content_camera));
        mConstantViews.put(ITEM_CAMERA_PICK, new PairCompat<Integer, Integer>(ITEM_PHOTO_PICK, R.drawable.content_camera));
        mMetrics = context.getResources().getDisplayMetrics();
        mImageSize = (int) (100 * mMetrics.density);

        mInflater = CareDroidTheme.from(context);

        mFiles = new LinkedList<File>();
        if (directories != null) {
            // Every directory's files are added to the one list, which is then sorted as a whole.
            for (File bd : directories) {
                FileUtilsExt.listFiles(bd, mFiles, ".");
            }
            // Most recently modified first.
            Collections.sort(mFiles, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    // Passing rhs first reverses the order, so newer lastModified times come
                    // first; boxing to Long avoids the overflow that subtracting the times could
                    // cause.
                    return ((Long) rhs.lastModified()).compareTo(lhs.lastModified());
                }
            });
        }
    }
    //endregion

    //region Public API
    @Override
    public int getItemCount() {
        // Fixed tiles plus files, e.g. 2 + 10 = 12 cells.
        return mFiles.size() + mConstantViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mConstantViews.containsKey(position) ? VIEW_TYPE_CONSTANT : VIEW_TYPE_FILE;
    }

    @Override
    public CameraRollItem onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_camera_roll, viewGroup, false);
        return new CameraRollItem(view, viewType);
    }

    @Override
    public void onClick(View view) {
        // Throws if no listener was ever set, because the reference field is still null.
        OnItemClickListener listener = mOnItemClickListener.get();
        if (listener != null) {
            CameraRollItem item = (CameraRollItem) view.getTag(R.id.list_item_holder);
            if (item != null) {
                File f = (File) view.getTag(R.id.list_item_value);
                // Constant items carry no file.
                if (f != null || item.mViewType == VIEW_TYPE_CONSTANT) {
                    listener.onItemClick(item, f);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(CameraRollItem item, int position) {
        if (item.mViewType == VIEW_TYPE_FILE) {
            // Fixed tiles take the first positions, so position 5 maps to mFiles index 3.
            File file = mFiles.get(position - mConstantViews.size());
            // Picasso loads the image asynchronously, scaled down to fit the cell and centred.
            RequestCreator creator = CareDroidPicasso.getRequestCreator(file.getAbsolutePath());
            creator.fit();
            creator.centerInside();
            creator.into(item.mImageView);
            item.itemView.setTag(R.id.list_item_value, file);
        } else if (item.mViewType == VIEW_TYPE_CONSTANT) {
            item.mSubType = mConstantViews.get(position).first;
            item.mImageView.setImageResource(mConstantViews.get(position).second);
        }
        // The holder tag and the click listener are set for both cell kinds, so onClick can always
        // find the holder.
        item.itemView.setTag(R.id.list_item_holder, item);
        item.itemView.setOnClickListener(this);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = new WeakReference<OnItemClickListener>(listener);
    }
    //endregion

}
