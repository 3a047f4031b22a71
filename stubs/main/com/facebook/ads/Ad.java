package com.facebook.ads;

/** A stand-in for the Facebook Audience Network ad type, not that SDK. */
public interface Ad {
}
