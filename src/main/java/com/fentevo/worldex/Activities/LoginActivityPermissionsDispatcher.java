/*
 * Connects LoginActivity's credential request to the phone permissions it needs.
 * getCredentialsOnBehalfOfIMEINoWithPermissionCheck runs the request at once when both permissions
 * are held. Otherwise it shows the activity's rationale or asks the system directly. The activity
 * forwards the system's answer to onRequestPermissionsResult, which runs the request or picks the
 * denied or never-ask handler.
 */
package com.fentevo.worldex.Activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class LoginActivityPermissionsDispatcher {
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult, so
     * answers to other permission requests fall through to the default branch.
     */
    private static final int REQUEST_GETCREDENTIALSONBEHALFOFIMEINO = 5;
    private static final String[] PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO = new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

    private LoginActivityPermissionsDispatcher() {
    }

    static void getCredentialsOnBehalfOfIMEINoWithPermissionCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
            target.getCredentialsOnBehalfOfIMEINo();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
                target.callPhoneOnShowRationale(new LoginActivityGetCredentialsOnBehalfOfIMEINoPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO, REQUEST_GETCREDENTIALSONBEHALFOFIMEINO);
            }
        }
    }

    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETCREDENTIALSONBEHALFOFIMEINO:
                // Succeeds only when every entry in grantResults is granted; denying either
                // permission takes the else branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getCredentialsOnBehalfOfIMEINo();
                } else {
                    // After a denial, a missing rationale flag is taken to mean the user chose
                    // "never ask again".
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO)) {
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

    /**
     * Handed to the activity's rationale dialog. It holds the activity only weakly, so a pending
     * dialog does not keep a destroyed activity alive. Both methods do nothing once the activity
     * has been collected.
     */
    private static final class LoginActivityGetCredentialsOnBehalfOfIMEINoPermissionRequest implements PermissionRequest {
        private final WeakReference<LoginActivity> weakTarget;

        private LoginActivityGetCredentialsOnBehalfOfIMEINoPermissionRequest(LoginActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, LoginActivityPermissionsDispatcher.PERMISSION_GETCREDENTIALSONBEHALFOFIMEINO, REQUEST_GETCREDENTIALSONBEHALFOFIMEINO);
            }

        }

        @Override
        public void cancel() {
            LoginActivity target = this.weakTarget.get();
            if (target != null) {
                target.callPhoneOnPermissionDenied();
            }

        }
    }
}
