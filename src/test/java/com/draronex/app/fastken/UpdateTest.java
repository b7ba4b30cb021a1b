/*
 * Covers the version check behind SetActivity's version row. checkVersion sets the installed
 * version name, makes package installs need permission, registers the given market apps for the
 * market details intent, then opens settings and taps the row; set keeps that activity for later
 * checks. Installed versions 1.1.0 and 0.9 count as older than the answered version, and 1.2.0
 * counts as current. An older app with no market goes through AndroidOPermissionActivity to a
 * download and an install intent. One market opens directly, several are listed in a popup, and a
 * current app shows a HintDialog.
 */
package com.draronex.app.fastken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draronex.app.fastken.act.AndroidOPermissionActivity;
import com.draronex.app.fastken.act.SetActivity;
import com.draronex.app.fastken.widgets.HintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Settings, version row, and each answer of the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Only intents equal to this one resolve to the registered markets, so the number of markets
     * passed decides which path the app takes.
     */
    private static final String MARKET_PAGE = "market://details?id=com.draronex.app.fastken";
    private SetActivity set;

    private void checkVersion(String installed, String... markets) throws Exception {
        PackageManager pm = Host.app().getPackageManager();
        Host.freshFileProvider();
        // Without install permission, the download path must first start
        // AndroidOPermissionActivity.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        shadowOf(pm).getInternalMutablePackageInfo(Host.app().getPackageName()).versionName = installed;
        List<ResolveInfo> found = new ArrayList<>();
        for (String market : markets) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = market;
            info.activityInfo.name = market + ".Details";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = market;
            found.add(info);
        }
        // With no markets nothing is registered, so the details intent resolves to no app.
        if (markets.length > 0) shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PAGE)), found);
        set = Host.settings();
        set.findViewById(R.id.ll_version).performClick();
    }

    @Test
    public void newerVersionWithoutMarketDownloadsAndInstallsOnceAllowed() throws Exception {
        checkVersion("1.1.0");
        Intent ask = Host.started();
        assertEquals(AndroidOPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Robolectric only records started intents, so the permission activity is built by hand
        // from the recorded one.
        AndroidOPermissionActivity permission = org.robolectric.Robolectric.buildActivity(AndroidOPermissionActivity.class, ask).setup().get();
        permission.onRequestPermissionsResult(1, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
        Intent install = Host.started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(set.getExternalFilesDir(null), "Fastken.apk").toPath());
        // An APK is a ZIP archive, and ZIP files begin with the bytes PK.
        assertEquals("PK", new String(apk, 0, 2));
    }

    @Test
    public void refusedInstallPermissionStopsTheUpdate() throws Exception {
        checkVersion("1.1.0");
        AndroidOPermissionActivity permission = org.robolectric.Robolectric.buildActivity(AndroidOPermissionActivity.class, Host.started()).setup().get();
        permission.onRequestPermissionsResult(1, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // A denied request opens the unknown-sources settings screen, and coming back from it
        // cancelled must finish the permission activity.
        shadowOf(permission).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(permission.isFinishing());
        // The pause lets an update that wrongly went on reach the point of starting an install; no
        // intent started from settings may be a VIEW intent.
        Thread.sleep(300);
        Host.waitFor(() -> true);
        for (Intent next; (next = shadowOf(set).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void upToDateShowsTheHint() throws Exception {
        checkVersion("1.2.0");
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneMarketOpensItsDetailPage() throws Exception {
        checkVersion("0.9", "com.market.one");
        Intent detail = Host.started();
        assertEquals("com.market.one", detail.getPackage());
        assertEquals(MARKET_PAGE, detail.getDataString());
    }

    @Test
    public void severalMarketsAreListedAndBackClosesTheListFirst() throws Exception {
        checkVersion("1.1.0", "com.market.one", "com.market.two");
        Host.waitFor(() -> shadowOf(Host.app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        ListView markets = popup.getContentView().findViewById(R.id.lv_pkg);
        assertEquals(2, markets.getAdapter().getCount());
        // Position 1 is the second registered market. The first back press must close only the
        // popup, and the second must finish settings.
        markets.performItemClick(null, 1, 1);
        assertEquals("com.market.two", Host.started().getPackage());
        set.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(set.isFinishing());
        set.onBackPressed();
        assertTrue(set.isFinishing());
    }

    @Test
    public void unreadableVersionOrNoAnswerToastsTheMessage() throws Exception {
        checkVersion("abc");
        Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("unreadable version 'abc'", ShadowToast.getTextOfLatestToast());
        // Downing the version info path until the next reset makes the second tap fail with a
        // second toast; the finally block resets it for later tests.
        Host.stub(Host.RESET + "?down=/data/version/info");
        try {
            set.findViewById(R.id.ll_version).performClick();
            Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            Host.stub(Host.RESET);
        }
    }
}
