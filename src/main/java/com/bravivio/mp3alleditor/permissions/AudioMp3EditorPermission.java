/*
 * Holds at most one pending permission request in static state. askForPermission stores the
 * callback and asks with a fixed request code. onRequestPermissionsResult, forwarded by the
 * activity, hands the outcome to that callback exactly once. init must run before
 * checkAppPermission, because the check uses the stored context.
 */
package com.bravivio.mp3alleditor.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for runtime permissions. The application hands it its context at start, so a
 * check needs no context; the answer to a request reaches the callback given with it once the
 * activity passes on its onRequestPermissionsResult.
 */
public class AudioMp3EditorPermission {

    private static final int PERMISSION_REQUEST_CODE = 100;

    private static Context context;
    /**
     * Only one callback is held. A second ask before the first answer arrives replaces the first
     * callback, which then never fires.
     */
    private static PermissionCallback permissionCallback;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static boolean checkAppPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    /* Granted only when every permission asked for is granted */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        // Cleared before the call, so the callback can start a new request and a repeated result
        // is ignored.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        // Starts false when the result array is empty, which Android reports when a request is
        // cancelled, so that case counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
