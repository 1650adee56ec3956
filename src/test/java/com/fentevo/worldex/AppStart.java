/*
 * main runs the Launch class through JUnitCore and turns its outcome into the process exit code.
 * launch follows two screens: it starts the launcher activity, waits until that activity is
 * finishing, then builds whichever activity it started next and prints both. print walks each
 * window's view tree depth-first through texts, which skips hidden branches and prints each
 * visible TextView's text, or its hint in brackets when the text is empty.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, not a test: Robolectric launches the manifest's launcher activity as
 * the phone's launcher would, against the stand-in server, with location permission granted and
 * location on, then prints each screen the app reaches and the texts it shows.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        // Exit code 0 when launch passed and 1 otherwise, so a shell can test the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            System.out.println("server: " + TestServer.fresh().baseUrl());
            Application app = RuntimeEnvironment.getApplication();
            // Permission and GPS are set before any activity exists, so the first screen finds
            // both already in place.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            // setPackage limits resolution to this app's own launcher entry.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            // setup drives the activity through create, start, resume and visible before it is
            // printed.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            print(activity);
            final Activity splash = activity;
            // Waits only on the first screen finishing; its started intent is read after that.
            TestServer.waitFor(() -> splash.isFinishing());
            // The intent the first screen passed to startActivity; its explicit component names
            // the class to build next.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(activity);
        }

        private static void print(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            texts(activity.getWindow().getDecorView());
        }

        private static void texts(View view) {
            // A hidden view ends the walk for its whole subtree, so no child of a gone or
            // invisible parent is printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Edit fields and buttons are TextViews too, so they print as well; a missing hint
                // prints as "[null]".
                String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
                System.out.println("  " + shown);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
