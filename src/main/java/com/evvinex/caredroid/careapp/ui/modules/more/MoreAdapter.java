/*
 * Holds the themed inflater and a weakly held item listener for the More cards.
 * OnMoreClickListenerWrapper binds one item to that shared reference and forwards a card tap only
 * while the listener is still alive. A null listener is replaced by the no-op FALLBACK.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvinex.caredroid.CareDroidTheme;

import java.lang.ref.WeakReference;

public class MoreAdapter {
    public final LayoutInflater mInflater;

    public final WeakReference<OnMoreItemListener> mListener;

    public MoreAdapter(Context context, OnMoreItemListener listener) {
        mInflater = CareDroidTheme.from(context);
        // Weak so that the fragment passed as listener is not kept alive by the cards' click
        // handlers.
        mListener = new WeakReference<>(listener != null ? listener : OnMoreItemListener.FALLBACK);
    }

    public static class OnMoreClickListenerWrapper implements View.OnClickListener {

        public final WeakReference<OnMoreItemListener> mListener;
        public final MoreItem mMoreItem;

        public OnMoreClickListenerWrapper(MoreItem moreItem, WeakReference<OnMoreItemListener> listener) {
            mMoreItem = moreItem;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            final OnMoreItemListener listener = mListener.get();
            if (null != listener) {
                listener.onMoreItemClickAsked(mMoreItem);
            }
        }
    }
}
