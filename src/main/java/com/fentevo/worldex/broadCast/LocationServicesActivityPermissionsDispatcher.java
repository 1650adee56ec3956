/*
 * Runs the runtime location permission flow for LocationServicesActivity. It checks current
 * grants, then either shows the rationale or requests both permissions, and maps the system result
 * back to the activity's granted, denied or never-ask-again callback. The request code links
 * requestPermissions to onRequestPermissionsResult. The inner request object holds the activity
 * weakly, so a choice made after the screen is gone is ignored.
 */
package com.fentevo.worldex.broadCast;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationServicesActivityPermissionsDispatcher {
  /**
   * Results that carry any other code go to the default branch and are ignored.
   */
  private static final int REQUEST_LOCATIONPERMISSION = 4;
  private static final String[] PERMISSION_LOCATIONPERMISSION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private LocationServicesActivityPermissionsDispatcher() {
  }

  static void locationPermissionWithPermissionCheck(@NonNull LocationServicesActivity target) {
    // Three cases: if both permissions are already granted, the action runs at once; if the user
    // refused before, the rationale comes first; otherwise the system dialog is shown directly.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONPERMISSION)) {
      target.locationPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSION)) {
      target.showPermissionRationale(new LocationServicesActivityLocationPermissionPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSION, REQUEST_LOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull LocationServicesActivity target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATIONPERMISSION:
        // Passes only when every entry in grantResults is granted, so a single refused permission
        // takes the failure branch.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.locationPermission();
        } else {
          // After a refusal, a false rationale flag means the user chose never ask again, so that
          // path is taken instead of plain denial.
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

  private static final class LocationServicesActivityLocationPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending dialog choice does not keep a destroyed activity alive; proceed and
     * cancel do nothing once it is collected.
     */
    private final WeakReference<LocationServicesActivity> weakTarget;

    private LocationServicesActivityLocationPermissionPermissionRequest(LocationServicesActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      LocationServicesActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSION, REQUEST_LOCATIONPERMISSION);
    }

    @Override
    public void cancel() {
      LocationServicesActivity target = weakTarget.get();
      if (target == null) return;
      target.locationPermissionDenied();
    }
  }
}
