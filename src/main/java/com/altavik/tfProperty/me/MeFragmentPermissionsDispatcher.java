/*
 * Guards a call to MeFragment.onRequestPermissionsResult behind both storage permissions. If they
 * are held, onRequestPermissionsResultWithCheck calls through at once. Otherwise it stores the
 * call as a static pending request, then either shows the fragment's rationale or requests with
 * code 0. When MeFragment forwards a code-0 result here, a grant replays the pending call, and a
 * denial reports never-ask-again or a plain denial. In every branch except the pre-23 one, the
 * pending call is then cleared.
 */
package com.altavik.tfProperty.me;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MeFragmentPermissionsDispatcher {

    /**
     * The request code for requests made from here; MeFragment sends any result whose code is not
     * one of its own to onRequestPermissionsResult below.
     */
    private static final int REQUEST_ONREQUESTPERMISSIONSRESULT = 0;

    private static final String[] PERMISSION_ONREQUESTPERMISSIONSRESULT = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Only one pending call is held at a time: a new check overwrites it, and a code-0 result
     * clears it.
     */
    private static GrantableRequest PENDING_ONREQUESTPERMISSIONSRESULT;

    private MeFragmentPermissionsDispatcher() {
    }

    static void onRequestPermissionsResultWithCheck(MeFragment target, int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONREQUESTPERMISSIONSRESULT)) {
            target.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PENDING_ONREQUESTPERMISSIONSRESULT = new OnRequestPermissionsResultPermissionRequest(target, requestCode, permissions, grantResults);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONREQUESTPERMISSIONSRESULT)) {
                target.showRationaleForMeStorage(PENDING_ONREQUESTPERMISSIONSRESULT);
            } else {
                target.requestPermissions(PERMISSION_ONREQUESTPERMISSIONSRESULT, REQUEST_ONREQUESTPERMISSIONSRESULT);
            }
        }
    }

    static void onRequestPermissionsResult(MeFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONREQUESTPERMISSIONSRESULT:
                // Apps that target below API 23 get their permissions at install, so the actual
                // state decides. Missing permissions count as denied, and the method returns
                // before the pending call is cleared.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONREQUESTPERMISSIONSRESULT)) {
                    target.onMeStorageDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_ONREQUESTPERMISSIONSRESULT != null) {
                        PENDING_ONREQUESTPERMISSIONSRESULT.grant();
                    }

                } else {
                    // After a denial, the absence of a rationale means the user chose not to be
                    // asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONREQUESTPERMISSIONSRESULT)) {
                        target.onMeStorageNeverAskAgain();
                    } else {
                        target.onMeStorageDenied();
                    }

                }
                PENDING_ONREQUESTPERMISSIONSRESULT = null;
                break;
            default:
                break;
        }
    }

    private static final class OnRequestPermissionsResultPermissionRequest implements GrantableRequest {
        /**
         * The pending request is static, so the fragment is held weakly, and each callback does
         * nothing once the fragment has been collected.
         */
        private final WeakReference<MeFragment> weakTarget;

        private final int requestCode;

        private final String[] permissions;

        private final int[] grantResults;

        private OnRequestPermissionsResultPermissionRequest(MeFragment target, int requestCode, String[] permissions, int[] grantResults) {
            this.weakTarget = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        @Override
        public void proceed() {
            MeFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_ONREQUESTPERMISSIONSRESULT, REQUEST_ONREQUESTPERMISSIONSRESULT);
        }

        @Override
        public void cancel() {
            MeFragment target = weakTarget.get();
            if (target == null) return;
            target.onMeStorageDenied();
        }

        @Override
        public void grant() {
            MeFragment target = weakTarget.get();
            if (target == null) return;
            // Replays the stored call with its original code, permissions and results.
            target.onRequestPermissionsResult(this.requestCode, this.permissions, this.grantResults);
        }
    }
}
