/*
 * Event object that pairs a shaking flag with a speed value. notShaking sets the flag to false and
 * shakeEvent sets it to true, and both pass the speed through unchanged.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class ShakeEvent {

    /**
     * Both fields are final, so a ShakeEvent cannot change after it is built, unlike the
     * document's other scanner events.
     */
    public final boolean mShaking;
    public final float mSpeed;

    public ShakeEvent(boolean shaking, float speed) {
        mShaking = shaking;
        mSpeed = speed;
    }

    @Produce
    public static ShakeEvent notShaking(float speed) {
        return new ShakeEvent(false, speed);
    }

    @Produce
    public static ShakeEvent shakeEvent(float speed) {
        return new ShakeEvent(true, speed);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShakeEvent{");
        sb.append("mShaking=").append(mShaking);
        sb.append(", mSpeed=").append(mSpeed);
        sb.append('}');
        return sb.toString();
    }
}
