/*
 * Holds a mutable list of Activity objects behind a public static instance field.
 */
package app.storage.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    public static ActivityTracker instance;

    public final List<Activity> activities = new ArrayList<>();
}
