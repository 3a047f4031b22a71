package com.startapp.android.publish.adsCommon;

/**
 * A stand-in for the StartApp SDK's ad base class, not that SDK: no ad service is rebuilt here.
 * It carries the error message that a failed load reports.
 */
public abstract class Ad {
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
