/*
 * Contextual action mode for a selected sample, offering edit and delete with an undo snackbar.
 * The delete and undo flow comes from EntityUndeleteActionMode, while a SampleUndoAction built
 * from the sample URI does the work. Edit is passed to that action. Once the snackbar is
 * dismissed, a sync is requested for the person read from the URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.app.Activity;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityUndeleteActionMode;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class SampleActionMode extends EntityUndeleteActionMode<Sample> {

    public SampleActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new SampleUndoAction(activity, uri, callback));
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_mode_edit_delete;
    }

    @Override
    public String getSnackBarUndoMessage() {
        return getActivity().getString(R.string.module_tracking_viewer_undo_delete);
    }

    @Override
    public boolean onEntityActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_mode_module_edit) {
            ((SampleUndoAction) getEntityAction()).onEditSampleAsked();
            actionMode.finish();
            return true;
        } else {
            return super.onEntityActionItemClicked(actionMode, menuItem);
        }
    }

    @Override
    public void onSnackBarDismissed() {
        // The activity can be gone when the snackbar is dismissed; the sync is then skipped.
        if (getActivity() != null){
            long personId = ModuleUri.getPersonId(getEntityAction().getUri());
            UiUtils.sync(getActivity(), personId, new Integer[]{42});
        }

    }
}
