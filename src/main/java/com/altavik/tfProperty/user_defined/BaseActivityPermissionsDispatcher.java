/*
 * Guards seven activity actions behind runtime permissions. Each WithCheck method runs its action
 * at once when every permission in its array is held. Otherwise it either hands the activity a
 * request object for its rationale method or asks the system directly under the action's request
 * code. The activity has to forward its permission results to onRequestPermissionsResult, which
 * maps the code back to the action and calls the show, denied or never-ask-again method. Rationale
 * request objects keep only a weak reference to the activity, so a pending rationale does not keep
 * a destroyed activity in memory.
 */
package com.altavik.tfProperty.user_defined;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes each guarded action of BaseActivity through a permission check, so every show
 * method runs only once its whole permission set is granted. Each action has one request code, one
 * permission array and one rationale request class, which must be kept in step when adding an
 * action.
 */
final class BaseActivityPermissionsDispatcher {
  /**
   * Request codes 8 to 14 are distinct so the result switch can tell which action a system
   * callback belongs to. A new action needs a code not already used here.
   */
  private static final int REQUEST_SHOWCAMERA = 8;

  private static final int REQUEST_SHOWSTORAGE = 9;

  private static final int REQUEST_SHOWCONTACTS = 10;

  private static final int REQUEST_SHOWPHONE = 11;

  private static final int REQUEST_SHOWLOCATION = 12;

  private static final int REQUEST_SHOWPHOTO = 13;

  private static final int REQUEST_SHOWAUDIO = 14;

  /**
   * Each array lists every permission its action needs. The checks below treat the set as a whole,
   * so one missing entry blocks the action.
   */
  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_SHOWSTORAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWCONTACTS = new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

  private static final String[] PERMISSION_SHOWPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static final String[] PERMISSION_SHOWLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * The photo action needs the camera permission and both storage permissions together. It can
   * therefore be refused even when the camera action alone would run.
   */
  private static final String[] PERMISSION_SHOWPHOTO = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

  /**
   * Only static methods; no instances are made.
   */
  private BaseActivityPermissionsDispatcher() {
  }

  /**
   * There are three outcomes. If all permissions are held, showCamera runs directly. If the
   * rationale check is true for any of them, a ShowCameraPermissionRequest goes to
   * showRationaleForCamera, whose proceed or cancel finishes the flow. Otherwise the system dialog
   * is shown and the answer arrives later through onRequestPermissionsResult with
   * REQUEST_SHOWCAMERA.
   */
  static void showCameraWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      // The rationale path requests nothing by itself; nothing more happens until the activity
      // calls proceed or cancel on the request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
        target.showRationaleForCamera(new ShowCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
      }
    }
  }

  /**
   * Same three-way flow as the camera check, for the two storage permissions under
   * REQUEST_SHOWSTORAGE.
   */
  static void showStorageWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSTORAGE)) {
      target.showStorage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTORAGE)) {
        target.showRationaleForStorage(new ShowStoragePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWSTORAGE, REQUEST_SHOWSTORAGE);
      }
    }
  }

  /**
   * Same flow for contact read and write under REQUEST_SHOWCONTACTS.
   */
  static void showContactsWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTS)) {
      target.showContacts();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
        target.showRationaleForContacts(new ShowContactsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
      }
    }
  }

  /**
   * Same flow for the call permission under REQUEST_SHOWPHONE.
   */
  static void showPhoneWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHONE)) {
      target.showPhone();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONE)) {
        target.showRationaleForPhone(new ShowPhonePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHONE, REQUEST_SHOWPHONE);
      }
    }
  }

  /**
   * Same flow, but fine and coarse location must both be held before showLocation runs.
   */
  static void showLocationWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATION)) {
      target.showLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
        target.showRationaleForLocation(new ShowLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
      }
    }
  }

  /**
   * Same flow for the three-permission photo set under REQUEST_SHOWPHOTO.
   */
  static void showPhotoWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHOTO)) {
      target.showPhoto();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHOTO)) {
        target.showRationaleForPhoto(new ShowPhotoPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHOTO, REQUEST_SHOWPHOTO);
      }
    }
  }

  /**
   * Same flow for audio recording under REQUEST_SHOWAUDIO.
   */
  static void showAudioWithCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWAUDIO)) {
      target.showAudio();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWAUDIO)) {
        target.showRationaleForAudio(new ShowAudioPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWAUDIO, REQUEST_SHOWAUDIO);
      }
    }
  }

  /**
   * Receives forwarded results and matches grantResults to the permission array of the action
   * named by requestCode. If the set was granted, the show method runs. If it was refused while
   * the system still offers a rationale, the denied method runs. If it was refused with no
   * rationale left, the never-ask-again method runs. Example: for REQUEST_SHOWPHOTO with camera
   * granted and storage refused normally, verifyPermissions fails, the rationale check is true for
   * storage, and onPhotoDenied runs.
   */
  static void onRequestPermissionsResult(BaseActivity target, int requestCode,
                                         int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        // For apps targeting API levels below 23, the grant array is not used. The permission
        // state is read again, and a missing permission ends as a plain denial without the
        // never-ask-again check.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA))) {
          target.onCameraDenied();
          return;
        }
        // This succeeds only when every entry is granted, so one refused permission in a
        // multi-permission set sends the flow to the denial branches.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCamera();
        } else {
          // Checked after the refusal; false here means the platform no longer offers a rationale
          // for any permission in the set.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
            target.onCameraNeverAskAgain();
          } else {
            target.onCameraDenied();
          }
        }
        break;
      case REQUEST_SHOWSTORAGE:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSTORAGE))) {
          target.onStorageDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showStorage();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTORAGE)) {
            target.onStorageNeverAskAgain();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      case REQUEST_SHOWCONTACTS:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTS))) {
          target.onContactsDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showContacts();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
            target.onContactsNeverAskAgain();
          } else {
            target.onContactsDenied();
          }
        }
        break;
      case REQUEST_SHOWPHONE:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHONE))) {
          target.onPhoneDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showPhone();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONE)) {
            target.onPhoneNeverAskAgain();
          } else {
            target.onPhoneDenied();
          }
        }
        break;
      case REQUEST_SHOWLOCATION:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATION))) {
          target.onLocationDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showLocation();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
            target.onLocationNeverAskAgain();
          } else {
            target.onLocationDenied();
          }
        }
        break;
      case REQUEST_SHOWPHOTO:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHOTO))) {
          target.onPhotoDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showPhoto();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHOTO)) {
            target.onPhotoNeverAskAgain();
          } else {
            target.onPhotoDenied();
          }
        }
        break;
      case REQUEST_SHOWAUDIO:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWAUDIO))) {
          target.onAudioDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showAudio();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWAUDIO)) {
            target.onAudioNeverAskAgain();
          } else {
            target.onAudioDenied();
          }
        }
        break;
      // Codes not owned by this class fall through silently, so the activity can forward all of
      // its results here.
      default:
        break;
    }
  }

  /**
   * Handed to showRationaleForCamera. proceed re-issues the system request under
   * REQUEST_SHOWCAMERA, so its answer returns through onRequestPermissionsResult. cancel reports a
   * denial without asking the system.
   */
  private static final class ShowCameraPermissionRequest implements PermissionRequest {
    /**
     * Weak so that a rationale dialog outliving the activity does not keep the activity in memory.
     */
    private final WeakReference<BaseActivity> weakTarget;

    private ShowCameraPermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      // The activity may have been collected while the rationale was showing; the call then does
      // nothing.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraDenied();
    }
  }

  /**
   * Storage variant of the same proceed/cancel pair. The request classes below differ only in the
   * array, code and denied callback they use.
   */
  private static final class ShowStoragePermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowStoragePermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWSTORAGE, REQUEST_SHOWSTORAGE);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onStorageDenied();
    }
  }

  private static final class ShowContactsPermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowContactsPermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onContactsDenied();
    }
  }

  private static final class ShowPhonePermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowPhonePermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHONE, REQUEST_SHOWPHONE);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onPhoneDenied();
    }
  }

  private static final class ShowLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowLocationPermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onLocationDenied();
    }
  }

  private static final class ShowPhotoPermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowPhotoPermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHOTO, REQUEST_SHOWPHOTO);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onPhotoDenied();
    }
  }

  private static final class ShowAudioPermissionRequest implements PermissionRequest {
    private final WeakReference<BaseActivity> weakTarget;

    private ShowAudioPermissionRequest(BaseActivity target) {
      this.weakTarget = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWAUDIO, REQUEST_SHOWAUDIO);
    }

    @Override
    public void cancel() {
      BaseActivity target = weakTarget.get();
      if (target == null) return;
      target.onAudioDenied();
    }
  }
}
