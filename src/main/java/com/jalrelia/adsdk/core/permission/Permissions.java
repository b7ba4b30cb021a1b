package com.jalrelia.adsdk.core.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.SoftReference;

/**
 * Each get builds a new wrapper, but all of them share one headless fragment per FragmentManager,
 * found by TAG.
 */
public class Permissions {
    static final String TAG = "Permissions";

    SoftReference<PermissionsFragment> mRxPermissionsFragment;

    private Permissions(@NonNull final Activity activity) {
        mRxPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }

    public static Permissions get(Activity activity) {
        return new Permissions(activity);
    }

    @NonNull
    private SoftReference<PermissionsFragment> getLazySingleton(@NonNull final android.app.FragmentManager fragmentManager) {
        return new SoftReference<>(getRxPermissionsFragment(fragmentManager));
    }

    private PermissionsFragment getRxPermissionsFragment(@NonNull final android.app.FragmentManager fragmentManager) {
        PermissionsFragment permissionsFragment = findRxPermissionsFragment(fragmentManager);
        boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionsFragment();
            // commitAllowingStateLoss lets this run after the activity saved its state. The commit
            // is asynchronous, so a new fragment is not attached when request runs, and onAttach
            // issues the stored request.
            fragmentManager
                    .beginTransaction()
                    .add(permissionsFragment, TAG)
                    .commitAllowingStateLoss();
        }
        return permissionsFragment;
    }

    private PermissionsFragment findRxPermissionsFragment(@NonNull final android.app.FragmentManager fragmentManager) {
        return (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * Replaces the listener and permissions on the shared fragment, so a second call made before
     * the first answer takes over its result.
     */
    public void request(PermissionListener listener, String... permissions) {
        PermissionsFragment fragment = mRxPermissionsFragment.get();
        fragment.setPermissionListener(listener);
        fragment.setPermissions(permissions);
        fragment.requestPermissions();
    }
}
