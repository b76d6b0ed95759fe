/*
 * Event object that carries one ambient light reading in lux. It is built with the constructor or
 * the static factory ambientLightChanged, and toString prints the reading.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class AmbientLightEvent {

    /**
     * Public and not final, so a receiver can change the reading after the event is posted.
     */
    public float mAmbientLightLux;



    public AmbientLightEvent(float ambientLightLux) {
        this.mAmbientLightLux = ambientLightLux;
    }

    @Produce
    public static AmbientLightEvent ambientLightChanged(float ambientLightLux) {
        return new AmbientLightEvent(ambientLightLux);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AmbientLightEvent{");
        sb.append("mAmbientLightLux=").append(mAmbientLightLux);
        sb.append('}');
        return sb.toString();
    }

}
