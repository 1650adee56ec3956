/*
 * Checks the app's launch path: it resolves the package's MAIN/LAUNCHER intent through the package
 * manager and builds the activity it names with that same intent. It then asserts that the
 * activity is the splash screen, runs in the ApplicationClass instance, and is not finishing right
 * after setup.
 */
package com.fentevo.worldex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The manifest's launcher entry starts the splash screen in the app's own Application. */
    @Test
    public void launcherStartsSplashScreen() throws Exception {
        TestServer.fresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no launcher entry matches, and the assertion below turns
        // that into a clear failure.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull(launcher);

        // The class is loaded from the resolved name rather than written in, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();

        assertSame(ApplicationClass.getInstance(), activity.getApplication());
        assertEquals(SplashScreenActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
    }
}
