/*
 * Callback for handling a tap on a MoreItem; FALLBACK is a do-nothing default.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

interface OnMoreClickListener {
    OnMoreClickListener FALLBACK = new OnMoreClickListener() {
        @Override
        public void onMoreItemClickAsked(MoreItem item) {
        }
    };

    void onMoreItemClickAsked(MoreItem item);
}
