/*
 * Carries the state of a scan session transfer as an int code, together with the session and a
 * progress value, built only through static factories. The codes are 0 ready, 1 started, 2
 * progress, 3 finished, 4 failed, 5 cancelled and 6 no network. Copies made through clone or copy
 * are shallow, so they share the same ScanSession.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.squareup.otto.Produce;

public class ScanSessionTransfertEvent implements Cloneable {
    
    /**
     * Holds one of the state codes set by the factories. It is public and not final, so a receiver
     * can change it on a shared instance.
     */
    public int state;
    
    public ScanSession session;
    
    private int progress;

    @Override
    public Object clone() {
        // Delegates to copy, so both paths give the same shallow duplicate.
        return copy();
    }

    /**
     * Keeps only state, session and progress. The scanInfo argument is not stored on the event.
     */
    private ScanSessionTransfertEvent(int state, ScanSession session, ScanInfo scanInfo, int progress) {
        this.state = state;
        this.session = session;
        this.progress = progress;
    }
    
    // Always reports the failed state (4), whatever state is passed
    private ScanSessionTransfertEvent(int state, ScanSession session, ScanInfo scanInfo) {
        this(4, session, scanInfo, 0);
    }

    /**
     * Used by the events that carry no progress, which is fixed at 0.
     */
    private ScanSessionTransfertEvent(int state, ScanSession session) {
        this(state, session, null, 0);
    }
    
    @Produce
    public static ScanSessionTransfertEvent ready(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(0, scanSession);
    }
    
    @Produce
    public static ScanSessionTransfertEvent started(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(1, scanSession);
    }
    
    @Produce
    public static ScanSessionTransfertEvent progress(ScanSession scanSession, ScanInfo scanInfo, int progress) {
        // The only factory that sets a progress value, which is passed through without a range
        // check.
        return new ScanSessionTransfertEvent(2, scanSession, scanInfo, progress);
    }

    @Produce
    public static ScanSessionTransfertEvent failed(ScanSession scanSession, ScanInfo scanInfo) {
        // Goes through the three-argument constructor, so progress is 0 here.
        return new ScanSessionTransfertEvent(4, scanSession, scanInfo);
    }

    @Produce
    public static ScanSessionTransfertEvent failed(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(4, scanSession);
    }
    
    @Produce
    public static ScanSessionTransfertEvent finished(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(3, scanSession);
    }

    @Produce
    public static ScanSessionTransfertEvent cancelled(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(5, scanSession);
    }
    
    @Produce
    public static ScanSessionTransfertEvent noNetwork(ScanSession scanSession) {
        return new ScanSessionTransfertEvent(6, scanSession);
    }

    public final ScanSessionTransfertEvent copy() {
        ScanSessionTransfertEvent copiedEvent = null;
        try {
            // Object.clone copies field by field, so session still points to the same object. The
            // class implements Cloneable, so the catch does not fire, and the null return stays
            // only as a fallback.
            copiedEvent = (ScanSessionTransfertEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copiedEvent;
    }
    
    @Override
    public String toString() {
        return "ScanSessionTransfertServiceEvent{"
                + "mState=" + state
                + ", mProgress=" + progress
                + "}";
    }

}
