/*
 * Static entry points for analytics events that keep no shared state. The one-argument trackEvent
 * passes a null parameter map to trackEventWithParams, while the two-argument trackEvent and
 * logEvent both forward to trackEventWithValue.
 */
package com.cydalin.filmorago.analytics;

import android.content.Context;
import android.location.Criteria;

import java.util.Map;

public final class trackerpro {
    public static void trackEvent(String event) {
        trackEventWithParams(event, (Map) null);
    }

    public static void init(Context context) {
        new Criteria();
    }

    public static void trackEventWithValue(String event, String value) {
    }

    public static void trackEvent(String event, String value) {
        trackEventWithValue(event, value);
    }

    public static void logEvent(String event, String value) {
        trackEventWithValue(event, value);
    }

    private static void trackEventWithParams(String event, Map params) {
    }

    public static void reset(Context context) {
    }
}
