/*
 * Stand-in for GreenDroid's GDApplication (library not served): the Application type that
 * action bar activities hand out through getGDApplication(). The app's own Application extends it.
 */
package greendroid.app;

import android.app.Application;

/**
 * Empty here, unlike GreenDroid's GDApplication, which also offers getHomeActivityClass() and
 * getImageCache().
 */
public class GDApplication extends Application {
}
