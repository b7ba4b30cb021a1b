/*
 * A single test covers Permissions.get(activity).request, whose callback gets a result flag and a
 * permission name. With both permissions granted, it reports "true " once. Recreating the activity
 * does not replay that result. After location is denied, a new request asks only for location and
 * reports the denial with its name.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.draronex.app.fastken.Host;
import com.jalrelia.adsdk.core.permission.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Permissions.get(activity).request(...) through its headless fragment. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Test
    public void reportsGrantedOnceThenTheFirstDenied() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<String> results = new ArrayList<>();
        String camera = Manifest.permission.CAMERA, location = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(Host.app()).grantPermissions(camera, location);
        // When all permissions are granted, the callback gets true and an empty name, as the "true
        // " check shows.
        Permissions.get(controller.get()).request((ok, p) -> results.add(ok + " " + p), camera, location);
        // Ticks so the request can finish before results are read.
        Ads.tick(0);
        assertEquals("true ", results.get(0));

        // A rotation attaches the retained fragment again: nothing is asked or reported again.
        Activity activity = controller.recreate().get();
        Ads.tick(0);
        assertEquals(1, results.size());

        shadowOf(Host.app()).denyPermissions(location);
        Permissions.get(activity).request((ok, p) -> results.add(ok + " " + p), camera, location);
        Ads.tick(0);
        // Only location appears in the system request; camera is still granted and is skipped.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(location, String.join(",", names));
        // Answers the system dialog with a denial for each requested name, which the callback
        // reports as false with the name.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("false " + location, results.get(1));
    }
}
