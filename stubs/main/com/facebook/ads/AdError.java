package com.facebook.ads;

/** A stand-in for the Facebook Audience Network error, not that SDK: only "no fill" is ever told. */
public class AdError {
    /**
     * Carries no error code or message, unlike the SDK's AdError.
     */
    public static final AdError NO_FILL = new AdError();
}
