/*
 * Receives the single outcome of one permission request.
 */
package com.bravivio.mp3alleditor.permissions;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
