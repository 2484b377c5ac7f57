/*
 * Static pass-through that sends a non-empty event name to FlurryAgent.logEvent with no
 * parameters; the private constructor prevents instances.
 */
package tracking;

import com.flurry.android.FlurryAgent;

/**
 * Records named usage events with the analytics service set up by the application.
 */
public class EventLogger {

    private EventLogger() {
    }

    /**
     * Logs the event by name; a null or empty name is skipped.
     */
    public static void log(String event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        FlurryAgent.logEvent(event);
    }
}
