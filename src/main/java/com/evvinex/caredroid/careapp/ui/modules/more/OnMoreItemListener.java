/*
 * Callbacks for one More card: one for a tap and one to fill the card's badge while it is built.
 * FALLBACK ignores both and stands in when no listener is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import com.evvinex.caredroid.careapp.ui.view.BadgeView;

public interface OnMoreItemListener {
    public static final OnMoreItemListener FALLBACK = new OnMoreItemListener() {
        @Override
        public void onMoreItemClickAsked(MoreItem moreItem) {
        }

        @Override
        public void onMoreItemBindBadgeAsked(MoreItem moreItem, BadgeView badgeView) {
        }
    };

    public void onMoreItemClickAsked(MoreItem moreItem);

    public void onMoreItemBindBadgeAsked(MoreItem moreItem, BadgeView badgeView);
}
