/*
 * Comment adapter whose rows come from a loader result; swapResult replaces the backing list
 * mResults with a copy of the result's raw list and tells the views whether to redraw or
 * invalidate.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;

import java.util.ArrayList;
import java.util.List;

public class BasePostProcessedCommentAdapter<COMMENT> extends BasePostCommentAdapter<COMMENT> {

    public BasePostProcessedCommentAdapter(Context context,
                                           ViewCallback viewCallback) {
        super(context, viewCallback);
    }

    public LoaderResult<COMMENT> getResult() {
        return null;
    }

    public void swapResult(LoaderResult<COMMENT> result) {
        // The previous list is emptied before being replaced, so anything else still holding that
        // list object sees it empty.
        if (mResults != null) {
            mResults.clear();
        }
        // A null result leaves no data at all, so observers are told the data set is invalid
        // rather than changed.
        if (result == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            // A copy of the loader's list becomes the backing list, so the loader's own list is untouched.
            mResults = new ArrayList((List) result.mRaw);
            notifyDataSetChanged();
        }
    }

}
