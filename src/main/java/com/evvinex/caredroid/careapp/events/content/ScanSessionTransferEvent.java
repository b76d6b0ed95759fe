package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.squareup.otto.Produce;

/**
 * Event describing the state of a ScanSession transfer.
 */
public class ScanSessionTransferEvent implements Cloneable {

    /**
     * Transfer states; they are plain ints, so a new state needs a value not already used here.
     */
    public final static int READY = 0;
    public final static int STARTED = 1;
    public final static int PROGRESS = 2;
    public final static int FINISHED = 3;
    public final static int FAILED = 4;
    public final static int CANCELLED = 5;
    public final static int NETWORK_ERROR = 6;

    public int mState;
    public ScanSession mScanSession;
    public ScanInfo mScanInfo;
    public int mProgress;

    /**
     * Constructs a new ScanSessionTransfer event.
     *
     * @param state       The ScanSession state (see static final int
     *                    constants)
     * @param scanSession The ScanSession associated with the state.
     */
    public ScanSessionTransferEvent(int state, ScanSession scanSession) {
        // Without scan info or progress, both default: mScanInfo to null and mProgress to 0.
        mState = state;
        mScanSession = scanSession;
        mScanInfo = null;
        mProgress = 0;
    }

    /**
     * Constructs a new ScanSessionTransfer event.
     *
     * @param state       The ScanSession state (see static final int
     *                    constants)
     * @param scanSession The ScanSession associated with the state.
     * @param scanInfo    The ScanInfo of the ScanSession associate with th state
     */
    public ScanSessionTransferEvent(int state, ScanSession scanSession,
                                    ScanInfo scanInfo) {
        mState = state;
        mScanSession = scanSession;
        mScanInfo = scanInfo;
        mProgress = 0;
    }

    /**
     * Constructs a new ScanSessionTransfer event.
     *
     * @param state       The ScanSession state (see static final int
     *                    constants)
     * @param scanSession The ScanSession associated with the state.
     * @param scanInfo    The ScanInfo of the ScanSession associate with th state
     * @param progress    The current progress of the ScanSession transfer
     */
    public ScanSessionTransferEvent(int state, ScanSession scanSession,
                                    ScanInfo scanInfo, int progress) {
        mState = state;
        mScanSession = scanSession;
        mScanInfo = scanInfo;
        mProgress = progress;
    }

    /**
     * Only the progress factory sets mProgress; every other state reports 0.
     */
    @Produce
    public static ScanSessionTransferEvent cancelled(ScanSession scanSession) {
        return new ScanSessionTransferEvent(CANCELLED, scanSession);
    }

    /**
     * Two failed overloads exist: this one carries the scan info, the one-argument form leaves it
     * null.
     */
    @Produce
    public static ScanSessionTransferEvent failed(ScanSession scanSession, ScanInfo scanInfo) {
        return new ScanSessionTransferEvent(FAILED, scanSession, scanInfo);
    }

    @Produce
    public static ScanSessionTransferEvent finished(ScanSession scanSession) {
        return new ScanSessionTransferEvent(FINISHED, scanSession);
    }

    @Produce
    public static ScanSessionTransferEvent noNetwork(ScanSession scanSession) {
        return new ScanSessionTransferEvent(NETWORK_ERROR, scanSession);
    }

    @Produce
    public static ScanSessionTransferEvent progress(ScanSession scanSession, ScanInfo scanInfo,
                                                    int progress) {
        return new ScanSessionTransferEvent(PROGRESS, scanSession, scanInfo, progress);
    }

    @Produce
    public static ScanSessionTransferEvent ready(ScanSession scanSession) {
        return new ScanSessionTransferEvent(READY, scanSession);
    }

    @Produce
    public static ScanSessionTransferEvent started(ScanSession scanSession) {
        return new ScanSessionTransferEvent(STARTED, scanSession);
    }

    /**
     * @param scanSession The ScanSession associated to the transfer.
     * @return Returns a failed Transfer event.
     */
    @Produce
    public static ScanSessionTransferEvent failed(ScanSession scanSession) {
        return new ScanSessionTransferEvent(FAILED, scanSession);
    }

    /**
     * The copy is shallow: mScanSession and mScanInfo are shared with the original, so changing
     * them through the clone changes them for both.
     */
    @Override
    public ScanSessionTransferEvent clone() {
        ScanSessionTransferEvent scanTrEvent = null;
        try {
            // If cloning throws, the exception is printed and null is returned rather than
            // rethrown.
            scanTrEvent = (ScanSessionTransferEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return scanTrEvent;
    }

    /**
     * Only state and progress are printed; the session and scan info are left out.
     */
    @Override
    public String toString() {
        return "ScanSessionTransfertServiceEvent{" +
                "mState=" + mState +
                ", mProgress=" + mProgress +
                '}';
    }
}
