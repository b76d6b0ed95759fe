/*
 * A ciuri resolver failure that also carries an int reason, limited by the Reason IntDef to no
 * person or unauthorized.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import androidx.annotation.IntDef;

import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InsuranceFlowResolverException extends CiuriResolverException {

    /**
     * With SOURCE retention the limit is checked only by build-time tooling; at runtime mReason is
     * a plain int and any value can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Reason.NO_PERSON, Reason.UNAUTHORIZED})
    public @interface Reason {
        int NO_PERSON = 0;
        int UNAUTHORIZED = 1;
    }

    @InsuranceFlowResolverException.Reason
    public final int mReason;

    public InsuranceFlowResolverException(String detailMessage, @Reason int reason) {
        super(detailMessage);
        mReason = reason;
    }

    @Reason
    public int getReason() {
        return mReason;
    }

    public InsuranceFlowResolverException(String detailMessage, Throwable throwable, @Reason int reason) {
        super(detailMessage, throwable);
        mReason = reason;
    }
}
