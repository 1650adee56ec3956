/*
 * Gates EntryFormActivity.captureImage behind the camera and external-storage write permissions.
 * captureImageWithPermissionCheck runs the capture at once when both are already held; otherwise
 * it either shows the activity's rationale or asks the system directly. The system's answer comes
 * back through onRequestPermissionsResult, which the activity has to forward, and request code 3
 * ties the request to that answer.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EntryFormActivityPermissionsDispatcher {

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored.
     */
    private static final int REQUEST_CAPTUREIMAGE = 3;

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EntryFormActivityPermissionsDispatcher() {

    }

    static void captureImageWithPermissionCheck(@NonNull EntryFormActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                target.showRationaleForCamera(new EntryFormActivityCaptureImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull EntryFormActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                } else {
                    // After a denial, if the system no longer suggests a rationale, the user has
                    // chosen not to be asked again, so the activity shows its never-ask message
                    // rather than the plain denied message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
        }
    }

    /**
     * Holds the activity weakly so that a pending rationale dialog does not keep a destroyed
     * activity alive; proceed and cancel do nothing once it has been collected.
     */
    private static final class EntryFormActivityCaptureImagePermissionRequest implements PermissionRequest {
        private final WeakReference<EntryFormActivity> weakTarget;

        private EntryFormActivityCaptureImagePermissionRequest(EntryFormActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            EntryFormActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
