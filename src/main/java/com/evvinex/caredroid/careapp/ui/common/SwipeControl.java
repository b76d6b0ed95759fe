package com.evvinex.caredroid.careapp.ui.common;

public class SwipeControl {

    public static int DIRECTION_LEFT  = 0;
    public static int DIRECTION_RIGHT = 1;
    public static int DIRECTION_BOTH  = 2;


    /**
     * Computes whether swiping in the given direction is allowed for the given off set
     *
     * @param offset the offset set
     * @param allowedSwipeDirection direction allowed to swipe (left, right or both)
     * @return true if we are allowed to swipe in the given direction, false otherwise
     */
    public static boolean allowSwipe(float offset, int allowedSwipeDirection) {
        // BOTH allows any offset, even 0; LEFT needs offset below 0 and RIGHT above 0, so an
        // offset of 0 is refused for a single direction.
        return (allowedSwipeDirection == DIRECTION_BOTH) ||
               (offset < 0 && allowedSwipeDirection == DIRECTION_LEFT) ||
               (offset > 0 && allowedSwipeDirection == DIRECTION_RIGHT);
    }
}
