/*
 * Entry point for runtime permission requests from an Activity, backed by a headless
 * PermissionsFragment stored in the activity's FragmentManager under the tag "Permissions". Each
 * get call builds a new Permissions that looks that fragment up by tag and adds one only when none
 * is found, so repeated calls reuse the same fragment. request passes the listener and permissions
 * to the fragment and asks it to start.
 */
package com.jalrelia.adsdk.core.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.annotation.NonNull;

import java.lang.ref.SoftReference;

public class Permissions {
    static final String TAG = "Permissions";

    SoftReference<PermissionsFragment> mPermissionsFragment;

    private Permissions(@NonNull final Activity activity) {
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }

    public static Permissions get(Activity activity) {
        return new Permissions(activity);
    }

    @NonNull
    private SoftReference<PermissionsFragment> getLazySingleton(@NonNull final FragmentManager fragmentManager) {
        return new SoftReference<>(getPermissionsFragment(fragmentManager));
    }

    private PermissionsFragment getPermissionsFragment(@NonNull final FragmentManager fragmentManager) {
        PermissionsFragment permissionsFragment = findPermissionsFragment(fragmentManager);
        boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionsFragment();
            // commitAllowingStateLoss does not run the transaction immediately, so a fresh
            // fragment may not be attached yet when request is called. In that case the fragment
            // waits and issues the stored request from onAttach.
            fragmentManager
                    .beginTransaction()
                    .add(permissionsFragment, TAG)
                    .commitAllowingStateLoss();
        }
        return permissionsFragment;
    }

    private PermissionsFragment findPermissionsFragment(@NonNull final FragmentManager fragmentManager) {
        return (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
    }

    public void request(PermissionListener listener, String... permissions) {
        PermissionsFragment fragment = mPermissionsFragment.get();
        fragment.setPermissionListener(listener);
        fragment.setPermissions(permissions);
        fragment.requestPermissions();
    }
}
