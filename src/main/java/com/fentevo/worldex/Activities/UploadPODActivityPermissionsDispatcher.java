/*
 * Puts permission checks in front of the activity's camera and gallery actions. If the permissions
 * are already held, the action runs at once. If a rationale is due, a PermissionRequest goes to
 * the activity's rationale method. Otherwise the system is asked directly with request code 8
 * (camera) or 9 (gallery). onRequestPermissionsResult maps each code back to the action or to the
 * denied or never-ask-again handler. The gallery call needs its own request code, so it is kept in
 * a static pending request and replayed after a grant.
 */
package com.fentevo.worldex.Activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadPODActivityPermissionsDispatcher {
    /**
     * Codes 8 and 9 only need to differ from each other, because they identify which permission
     * set a system result belongs to.
     */
    private static final int REQUEST_CAPTUREIMAGE = 8;

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};


    private static final int REQUEST_BROWSEPICFROMGALLERY = 9;

    private static final String[] PERMISSION_BROWSEPICFROMGALLERY = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds the deferred gallery call with its request code from the check until the permission
     * result arrives; it is cleared after every gallery result.
     */
    private static GrantableRequest PENDING_BROWSEPICFROMGALLERY;

    private UploadPODActivityPermissionsDispatcher() {
    }

    /**
     * There are three outcomes: act now, show the rationale with a request object, or open the
     * system prompt directly.
     */
    static void CaptureimageWithPermissionCheck(UploadPODActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.Captureimage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
            target.showRationaleForCamera(new UploadPODActivityCaptureimagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    static void browsePicFromGalleryWithPermissionCheck(UploadPODActivity target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEPICFROMGALLERY)) {
            target.browsePicFromGallery(requestCode);
        } else {
            // The request is stored before either branch, so a grant after the rationale or after
            // the direct prompt can both replay browsePicFromGallery with the same code.
            PENDING_BROWSEPICFROMGALLERY = new UploadPODActivityBrowsePicFromGalleryPermissionRequest(target, requestCode);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                target.showRationaleForBrowsePic(PENDING_BROWSEPICFROMGALLERY);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
            }
        }
    }

    static void onRequestPermissionsResult(UploadPODActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // The capture is retried directly, because the camera request object has no grant
                // step to replay.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.Captureimage();
                } else {
                    // After a denial, a false rationale flag means the user chose "never ask
                    // again", which gets the settings dialog instead of a toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {

                        target.showDeniedForCamera();
                    }

                }
                break;
            case REQUEST_BROWSEPICFROMGALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {

                    if (PENDING_BROWSEPICFROMGALLERY != null) {
                        PENDING_BROWSEPICFROMGALLERY.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                        target.showNeverAskForBrowsePic();
                    } else {
                        target.showDeniedForBrowsePic();
                    }

                }
                // The pending request is cleared whether the permission was granted or denied, so
                // a stale request can never replay later.
                PENDING_BROWSEPICFROMGALLERY = null;
                break;
            default:
                break;
        }
    }

    private static final class UploadPODActivityCaptureimagePermissionRequest implements PermissionRequest {
        /**
         * A weak reference lets a dialog holding this request avoid keeping a destroyed activity
         * alive; proceed and cancel do nothing once it is collected.
         */
        private final WeakReference<UploadPODActivity> weakTarget;

        private UploadPODActivityCaptureimagePermissionRequest(UploadPODActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            UploadPODActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }

        }

        public void cancel() {
            UploadPODActivity target = this.weakTarget.get();
            if (target != null) {

                target.showDeniedForCamera();
            }

        }
    }

    private static final class UploadPODActivityBrowsePicFromGalleryPermissionRequest implements GrantableRequest {
        private final WeakReference<UploadPODActivity> weakTarget;
        private final int requestCode;

        private UploadPODActivityBrowsePicFromGalleryPermissionRequest(UploadPODActivity target, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.requestCode = requestCode;
        }

        public void proceed() {
            UploadPODActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
            }

        }

        public void cancel() {
            UploadPODActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForBrowsePic();
            }

        }

        /**
         * Called from onRequestPermissionsResult after a grant; it replays the gallery pick with
         * the stored request code.
         */
        public void grant() {
            UploadPODActivity target = this.weakTarget.get();
            if (target != null) {
                target.browsePicFromGallery(this.requestCode);
            }

        }
    }
}
