/*
 * Receives the outcome of a permission request: whether it succeeded and, when one was refused,
 * which permission it was.
 */
package com.jalrelia.adsdk.core.permission;

public interface PermissionListener {
    void onResult(boolean isSuccess, String permission);
}
