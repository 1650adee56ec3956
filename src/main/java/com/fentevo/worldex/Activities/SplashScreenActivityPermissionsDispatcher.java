/*
 * Routes the splash screen's location-permission request to the matching annotated callback. It
 * checks whether the permissions are held, then whether a rationale is due, and only then asks the
 * system. The system's answer arrives back through onRequestPermissionsResult, which picks between
 * the granted, plain-denied and never-ask-again callbacks.
 */
package com.fentevo.worldex.Activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
final class SplashScreenActivityPermissionsDispatcher {

    /**
     * Matches the system's answer back to this permission request.
     */
    private static final int REQUEST_LOCATIONPERMISSION = 7;

    private static final String[] PERMISSION_LOCATIONPERMISSION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private SplashScreenActivityPermissionsDispatcher() {
    }

    /**
     * Both permissions must already be held to skip the prompt. Otherwise a rationale dialog comes
     * first when due, or the system prompt at once.
     */
    static void locationPermissionWithPermissionCheck(SplashScreenActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONPERMISSION)) {
            target.locationPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSION)) {
                target.showPermissionRationale(new SplashScreenActivityLocationPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSION, REQUEST_LOCATIONPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(SplashScreenActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.locationPermission();
                } else {
                    // After a refusal, a system that no longer wants a rationale means the user
                    // chose never ask again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSION)) {
                        target.locationNeverAskAgain();
                    } else {
                        target.locationPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a pending dialog cannot keep a destroyed screen alive. proceed
     * and cancel do nothing if it is gone.
     */
    private static final class SplashScreenActivityLocationPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<SplashScreenActivity> weakTarget;

        private SplashScreenActivityLocationPermissionPermissionRequest(SplashScreenActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SplashScreenActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSION, REQUEST_LOCATIONPERMISSION);
            }

        }

        @Override
        public void cancel() {
            SplashScreenActivity target = this.weakTarget.get();
            if (target != null) {
                target.locationPermissionDenied();
            }

        }
    }
}
