package core.common.app;

import android.app.Application;

/**
 * Common base of the app's Application classes; adds nothing to Application.
 */
public class BaseApplication extends Application {
}
