package com.evvinex.caredroid.careapp.ui.common;

import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;

/**
 * Allow to easily change the status (displayed error, color) of
 * any list row
 */
public class StatusUIHelper {


    /**
     * Update the status row in caller
     *
     * @param rowStatus the UI element representing the UI row status
     * @param cachedModel a webservice-cached model
     */
    public static void updateStatus(View rowStatus, BaseCachedModel cachedModel) {
        // Without an error text view only the status strip is updated.
        updateStatus(null, rowStatus, cachedModel);
    }

    /**
     * Update the status row in caller
     *
     * @param errorText the text displaying the error
     * @param rowStatus the UI element representing the UI row status
     * @param cachedModel a webservice-cached model to reduce to a status
     */
    public static void updateStatus(TextView errorText, View rowStatus, BaseCachedModel cachedModel) {
        final int errorColor = CareDroidTheme.getInstance().getColorReport();
        RestStatus status = cachedModel.getRestStatus();
        // Only new or dirty models, which are not yet synced, show a status; any other model hides
        // it.
        boolean isConflict = cachedModel.isNew() || cachedModel.isDirty();

        if (isConflict) {
            if (errorText != null) {
                errorText.setVisibility(View.GONE);
            }

            // With no RestStatus the strip is neutral grey; with one it turns the report colour
            // and shows the errors.
            if (status == null) {
                if (rowStatus != null) {
                   rowStatus.setBackgroundResource(R.color.grey_500);
                }
            } else {
                if (errorText != null) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(status.getErrorsAsString());
                }
                if (rowStatus != null) {
                    rowStatus.setBackgroundColor(errorColor);
                }
            }

            if (rowStatus != null) {
                rowStatus.setVisibility(View.VISIBLE);
            }

        } else {

            if (errorText != null) {
                errorText.setVisibility(View.GONE);
            }
            if (rowStatus != null) {
                    // INVISIBLE rather than GONE, so the strip still takes its space and rows line
                    // up.
                    rowStatus.setVisibility(View.INVISIBLE);
                }
        }
    }
}
