// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.geometry;

public class Quadrilateral {
    private final Point mUpperLeft;
    private final Point mUpperRight;
    private final Point mLowerRight;

    public Quadrilateral(Point upperLeft, Point upperRight, Point lowerRight) {
        mUpperLeft = upperLeft;
        mUpperRight = upperRight;
        mLowerRight = lowerRight;
    }

    public Point getUpperLeft() {
        return mUpperLeft;
    }

    public Point getUpperRight() {
        return mUpperRight;
    }

    public Point getLowerRight() {
        return mLowerRight;
    }
}
