/*
 * Headless retained fragment that performs runtime permission requests for Permissions and reports
 * the outcome to a single PermissionListener. The permissions and listener are set first, and then
 * requestPermissions is called; if the fragment is not attached yet, onAttach issues the stored
 * request instead. Below Android M, or when everything is already granted, the listener hears
 * success at once. Otherwise the system dialog is shown and onRequestPermissionsResult reports the
 * outcome.
 */
package com.jalrelia.adsdk.core.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionsFragment extends Fragment {
    /**
     * This code filters onRequestPermissionsResult so that only results of requests made by this
     * fragment are handled.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private String[] permissions;
    private boolean isAttach;
    private PermissionListener permissionListener;

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, together with its permissions, listener and isAttach
        // flag, across configuration changes of the activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first attach issues a request stored before it. A retained fragment that
        // attaches again after a configuration change has already issued it.
        boolean reattach = isAttach;
        isAttach = true;
        if (permissions != null && !reattach) {
            requestPermissions(permissions);
        }
    }

    public void requestPermissions() {
        requestPermissions(permissions);
    }

    private void requestPermissions(@NonNull String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions do not exist before M, so success is reported with an empty
            // permission name and nothing is checked.
            permissionListener.onResult(true, "");
            return;
        }
        // Not attached yet: onAttach issues the request later
        if (!isAttach) {
            return;
        }
        List<String> needRequestPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isGranted(permissions[i])) {
                needRequestPermissions.add(permissions[i]);
            }
        }
        if (needRequestPermissions.isEmpty()) {
            permissionListener.onResult(true, "");
            return;
        }
        // Only the permissions still missing are requested. For example, asking for camera and
        // storage with camera already granted requests storage alone.
        requestPermissions(needRequestPermissions.toArray(new String[needRequestPermissions.size()]), PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        boolean result = false;
        // Grant state is re-read from the activity rather than taken from grantResults. The first
        // refused permission is reported and ends the loop. If every one is granted, the listener
        // gets true and null; with an empty array the loop never runs, so it gets false and null.
        for (int i = 0; i < permissions.length; i++) {
            result = isGranted(permissions[i]);
            if (!result) {
                permissionListener.onResult(result, permissions[i]);
                return;
            }
        }
        permissionListener.onResult(result, null);

    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
