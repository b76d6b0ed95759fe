// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.geometry;

public class Point {
    private final float mX;
    private final float mY;

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
