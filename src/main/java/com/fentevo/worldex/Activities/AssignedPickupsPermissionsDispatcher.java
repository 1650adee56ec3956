/*
 * Decides whether a call from the pickup list can go ahead now or must wait for CALL_PHONE and
 * READ_PHONE_STATE. callPhoneWithPermissionCheck either calls AssignedPickups.callPhone directly,
 * or parks the call in PENDING_CALLPHONE and shows the rationale or the system prompt.
 * onRequestPermissionsResult, fed by the activity, then completes the parked call or routes to the
 * denied or never-ask-again handler, and empties the slot.
 */
package com.fentevo.worldex.Activities;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.fentevo.worldex.Models.AssignedPickupsInfo;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Helper class to put all permission-request-methods in one place, and allows the Activity to just call the
 * permissions-dispatcher methods.
 */
final class AssignedPickupsPermissionsDispatcher {
    /**
     * A single static slot: a second tap before a result replaces the parked call, and every
     * result for REQUEST_CALLPHONE clears it.
     */
    private static GrantableRequest PENDING_CALLPHONE;
    /**
     * The same code is used by both request paths, and the result handler acts only on this code.
     */
    private static final int REQUEST_CALLPHONE = 0;
    private static final String[] PERMISSION_CALLPHONE;

    static {
        PERMISSION_CALLPHONE = new String[]{
            "android.permission.CALL_PHONE",
            "android.permission.READ_PHONE_STATE"
        };
    }

    private AssignedPickupsPermissionsDispatcher() {
    }

    /**
     * Both permissions must be held to call at once; if either is missing, the parked request
     * carries the context and item until a result arrives.
     */
    static void callPhoneWithPermissionCheck(AssignedPickups target, Context context, AssignedPickupsInfo info) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
            target.callPhone(context, info);
        } else {
            PENDING_CALLPHONE = new AssignedPickupsCallPhonePermissionRequest(target, context, info);
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                target.callPhoneOnShowRationale(PENDING_CALLPHONE);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
            }
        }
    }

    static void onRequestPermissionsResult(AssignedPickups target, int requestCode, int[] grantResults) {
        switch
                (requestCode) {
            case REQUEST_CALLPHONE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALLPHONE != null) {
                        PENDING_CALLPHONE.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                    target.callPhoneOnNeverAskAgain();
                } else {
                    target.callPhoneOnPermissionDenied();
                }
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly. proceed, cancel and grant each do nothing if the activity has
     * already been collected.
     */
    private static final class AssignedPickupsCallPhonePermissionRequest implements GrantableRequest {
        private final WeakReference<AssignedPickups> weakTarget;

        private final Context context;
        private final AssignedPickupsInfo info;

        private AssignedPickupsCallPhonePermissionRequest(AssignedPickups target, Context context, AssignedPickupsInfo info) {
            this.weakTarget = new WeakReference<>(target);
            this.context = context;
            this.info = info;
        }

        @Override
        public void proceed() {
            AssignedPickups target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void cancel() {
            AssignedPickups target = weakTarget.get();
            if (target == null) return;
            target.callPhoneOnPermissionDenied();
        }

        @Override
        public void grant() {
            AssignedPickups target = weakTarget.get();
            if (target == null) return;
            target.callPhone(context, info);
        }
    }
}
