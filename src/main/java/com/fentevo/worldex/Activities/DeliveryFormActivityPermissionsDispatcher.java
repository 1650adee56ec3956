/*
 * Gates the delivery form's captureImage call behind the camera and external-storage write
 * permissions. If both are already held it calls captureImage at once. If the system says a
 * rationale is due, it hands the activity a request object to answer from its own dialog.
 * Otherwise it asks the system directly under request code 1. The activity must forward its
 * permission results to onRequestPermissionsResult, which resumes the capture on grant or picks
 * the never-ask or denied callback.
 */
package com.fentevo.worldex.Activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DeliveryFormActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CAPTUREIMAGE = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_CAPTUREIMAGE = 1;

    private DeliveryFormActivityPermissionsDispatcher() {
    }

    static void captureImageWithPermissionCheck(DeliveryFormActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
            target.showRationaleForCamera(new DeliveryFormActivityCaptureImagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    static void onRequestPermissionsResult(DeliveryFormActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // verifyPermissions needs every entry in grantResults to be granted, so granting
                // the camera but not storage still counts as denied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                } else {
                    // After a refusal, a false rationale flag means the user chose not to be asked
                    // again, so only the settings route is left.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class DeliveryFormActivityCaptureImagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale dialog left open does not keep a finished activity alive. If
         * the activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<DeliveryFormActivity> weakTarget;

        private DeliveryFormActivityCaptureImagePermissionRequest(DeliveryFormActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            DeliveryFormActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }

        public void cancel() {
            DeliveryFormActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForCamera();
            }
        }
    }
}
