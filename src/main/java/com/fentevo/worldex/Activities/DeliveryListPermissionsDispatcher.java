/*
 * Gates DeliveryList.CheckGPS behind fine and coarse location access. If both are held it calls
 * CheckGPS at once. If a rationale is due, the activity gets a request object whose proceed asks
 * the system and whose cancel reports a denial. Otherwise it asks the system directly under
 * request code 2. DeliveryList forwards its permission results to onRequestPermissionsResult,
 * which reruns CheckGPS on grant or picks the never-ask or denied callback.
 */
package com.fentevo.worldex.Activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DeliveryListPermissionsDispatcher {
    private static final String[] PERMISSION_CHECKGPS = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_CHECKGPS = 2;

    private DeliveryListPermissionsDispatcher() {
    }

    static void CheckGPSWithPermissionCheck(DeliveryList target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKGPS)) {
            target.CheckGPS();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKGPS)) {
            target.callPhoneOnShowRationale(new DeliveryListCheckGPSPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKGPS, REQUEST_CHECKGPS);
        }
    }

    static void onRequestPermissionsResult(DeliveryList target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKGPS:
                // Every requested permission must be granted. Coarse alone, without fine, goes
                // down the denial path.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.CheckGPS();
                } else {
                    // A refusal with no rationale due means "don't ask again" was chosen, so the
                    // settings dialog is shown instead of the short denial toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKGPS)) {
                        target.callPhoneOnNeverAskAgain();
                    } else {
                        target.callPhoneOnPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class DeliveryListCheckGPSPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending rationale dialog does not hold a destroyed activity. Both
         * proceed and cancel skip their work once it has been collected.
         */
        private final WeakReference<DeliveryList> weakTarget;

        private DeliveryListCheckGPSPermissionRequest(DeliveryList target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            DeliveryList target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKGPS, REQUEST_CHECKGPS);
            }
        }

        public void cancel() {
            DeliveryList target = this.weakTarget.get();
            if (target != null) {
                target.callPhoneOnPermissionDenied();
            }
        }
    }
}
