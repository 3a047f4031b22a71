/*
 * register and unregister, which the base screens call in onCreate and onDestroy, keep a static
 * list of live activities. navigateTo starts from the newest of them, and finishActivity matches
 * them by exact class. startActivity, launch and navigate all make the same call.
 */
package com.dortera.starvideo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are alive, in the order they were created, so that a screen can be closed
 * or returned to by its class from anywhere.
 */
public class ActivityNavigator {
    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Activity activity) {
        activities.add(activity);
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }

    public static void startActivity(Activity from, Class<?> target, Intent intent) {
        // setClass replaces any component the intent already had and changes the caller's intent
        // object.
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    public static void launch(Activity from, Class<?> target, Intent intent) {
        startActivity(from, target, intent);
    }

    public static void navigate(Activity from, Class<?> target, Intent intent) {
        startActivity(from, target, intent);
    }

    /**
     * Brings the screen of that class to the front, closing the screens above it.
     */
    public static void navigateTo(Class<?> target) {
        Context context = activities.isEmpty() ? WSApplication.getContext() : activities.get(activities.size() - 1);
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting an activity from the application context needs NEW_TASK; from an activity,
            // CLEAR_TOP and SINGLE_TOP reuse a live instance of the target.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes every live screen of that class.
     */
    public static void finishActivity(Class<?> target) {
        // The loop runs over a copy, so an unregister during it can't disturb the iteration;
        // subclasses of target aren't matched.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == target) {
                activity.finish();
            }
        }
    }
}
