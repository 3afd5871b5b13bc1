/*
 * Requests the app's fixed permission list and reacts to the answer. requestPermissions asks for
 * the whole list when any entry is not granted; above API 27 it leaves the two storage permissions
 * out of that check. onPermissionResult handles only the matching request code, and any denial
 * there shows a message and finishes the activity four seconds later.
 */
package app.schedule.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.weekplan.schoolplan.lt.R;

public class Permissions {
    //---------- permission check and request ----------
    final static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK
    };

    //-- check permissions --
    public static int onPermissionResult(final Activity act, final Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        // Returns 1 when the activity is being closed because of a denial, otherwise 0, which
        // includes results for other request codes.
        int backOff = 0;
        if (requestCode == 3892) { // request code used by requestPermissions
            boolean anyDenied = false;

            // An empty result array, as when the request is interrupted, counts as no denial.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    anyDenied = true;
                }
            }

            if (anyDenied) {
                ThemeHelper.showMessage(act, act.getString(R.string.text_PermissionRequired));
                // The delay leaves the message on screen before the activity finishes.
                handler.postDelayed(new Runnable() { public void run() { act.finish(); } }, 4000);
                backOff = 1;
            } else {
                backOff = 0;
            }
        }
        return backOff;
    }

    public static boolean requestPermissions(final Activity act, final Handler handler, int delayMS) {
        boolean anyMissing = false; boolean showRationale = false;

        for (int j = 0; j < Permissions.REQUIRED_PERMISSIONS.length; j++) {
            if (Build.VERSION.SDK_INT > 27) { //storage permissions are not checked above API 27
                if (Permissions.REQUIRED_PERMISSIONS[j].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) { continue; }
                if (Permissions.REQUIRED_PERMISSIONS[j].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { continue; }
            }
            if (ContextCompat.checkSelfPermission(act, Permissions.REQUIRED_PERMISSIONS[j]) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(act, Permissions.REQUIRED_PERMISSIONS[j])) {
                    showRationale = true;
                }
                // Any missing permission triggers the request; the rationale flag can only be set
                // when one is missing, so it adds no case of its own.
                anyMissing = true;
            }
        }
        if (showRationale || anyMissing ) {
            // The full list is requested, including entries already granted.
            ActivityCompat.requestPermissions(act, Permissions.REQUIRED_PERMISSIONS, 3892); // request code checked in onPermissionResult
        }
        // The result tells whether a request was sent, not whether the permissions were granted.
        return anyMissing;
    }
} //class
