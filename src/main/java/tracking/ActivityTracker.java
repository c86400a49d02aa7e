package tracking;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity in the foreground, as BaseActivity reports it on create and resume (and
 * clears it on destroy). Kept through a weak reference so a finished activity is not retained.
 */
public class ActivityTracker {

    /**
     * One instance shared by the whole process.
     */
    public static final ActivityTracker instance = new ActivityTracker();

    /**
     * Starts empty, so getCurrent returns null rather than throwing.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public Activity getCurrent() {
        // Null once the activity has been cleared or collected.
        return current.get();
    }

    public void setCurrent(Activity activity) {
        // setCurrent(null) clears the current activity.
        current = new WeakReference<>(activity);
    }
}
