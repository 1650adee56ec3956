/*
 * Puts the call button behind a runtime check for CALL_PHONE and READ_PHONE_STATE. When both are
 * held it calls callPhone at once; otherwise it stores a pending request holding the fragment,
 * context and entry, and either shows the fragment's rationale dialog or asks the system under
 * REQUEST_CALLPHONE. onRequestPermissionsResult then grants the stored request or chooses between
 * the never-ask-again and denied handlers, and clears it. Only one pending call exists at a time,
 * since a new tap replaces the stored one.
 */
package com.fentevo.worldex.Fragments;

import android.content.Context;

import com.fentevo.worldex.Models.EntryFormModel;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PendingListFragmentPermissionsDispatcher {

    /**
     * Results under any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CALLPHONE = 6;

    private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE","android.permission.READ_PHONE_STATE"};

    private static GrantableRequest PENDING_CALLPHONE;

    private PendingListFragmentPermissionsDispatcher() {
    }

    static void callPhoneWithPermissionCheck(PendingListFragment target, Context ctx, EntryFormModel info) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CALLPHONE)) {
            target.callPhone(ctx, info);
        } else {
            PENDING_CALLPHONE = new PendingListFragmentCallPhonePermissionRequest(target,ctx, info);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                target.callPhoneOnShowRationale(PENDING_CALLPHONE);
            } else {
                target.requestPermissions(PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
            }
        }
    }

    static void onRequestPermissionsResult(PendingListFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONE:
                // verifyPermissions requires every entry in grantResults to be granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_CALLPHONE != null) {
                        PENDING_CALLPHONE.grant();
                    }
                }else {
                    // After a denial, no rationale to show means the user chose not to be asked
                    // again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
                        target.callPhoneOnNeverAskAgain();
                    } else {
                        target.callPhoneOnPermissionDenied();
                    }
                }
                // Cleared after every result, so a stale request cannot be granted later.
                PENDING_CALLPHONE = null;
                break;
            default:
                break;
        }
    }

    private static final class PendingListFragmentCallPhonePermissionRequest implements GrantableRequest {

        /**
         * Held weakly so a waiting request does not keep the fragment alive; each callback below
         * returns silently once it has been collected.
         */
        private final WeakReference<PendingListFragment> weakTarget;
        private final EntryFormModel info;
        private final Context ctx;

        private PendingListFragmentCallPhonePermissionRequest(PendingListFragment target, Context ctx, EntryFormModel info) {
            this.weakTarget = new WeakReference<PendingListFragment>(target);
            this.ctx = ctx;
            this.info = info;
        }

        @Override
        public void proceed() {
            PendingListFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
        }

        @Override
        public void cancel() {
            PendingListFragment target = weakTarget.get();
            if (target == null) return;
            target.callPhoneOnPermissionDenied();
        }

        @Override
        public void grant() {
            PendingListFragment target = weakTarget.get();
            if (target == null) return;
            target.callPhone(ctx, info);
        }
    }
}
