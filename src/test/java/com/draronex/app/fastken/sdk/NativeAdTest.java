/*
 * Robolectric tests drive a type-2 native ad from loading through binding to the caller's own
 * view, the impression report, the click report with touch points, the download, the install and
 * the app launch. Each test calls showAndTap, which sets card and returns the intent started after
 * the click, and canInstall runs before each test. The tests then check report paths, count
 * repeated reports, and check which activity starts after a package-added broadcast.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.draronex.app.fastken.Host;
import com.jalrelia.ads.olosdk.NativeAd;
import com.jalrelia.adsdk.core.interfaces.INativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;


/** A native ad (type 2) bound to the caller's own view; its click downloads and installs an app. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * Collects the ad's loaded data and event names; events are read by position, so "load" must
     * come first and "click" second.
     */
    private final Ads.Rec rec = new Ads.Rec();
    private final NativeAd ad = new NativeAd();
    /**
     * Set by showAndTap; the second-click test taps this same card again.
     */
    private Card card;

    /**
     * A bare View that also implements INativeAdView, so bindAdView accepts it as the ad's view.
     */
    static class Card extends View implements INativeAdView {
        Card(Context context) {
            super(context);
        }
    }

    @Before
    public void canInstall() throws Exception {
        Host.freshFileProvider();
        // Lets the shadow package manager report that install requests are allowed, so the click's
        // download can end in an install intent.
        shadowOf(Host.app().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /**
     * Loads the ad, binds a 200x100 card, waits for the show report, taps the card at (5,6)-(7,8)
     * and answers the install intent that the click's download ends with.
     */
    private Intent showAndTap() throws Exception {
        Ads.reset("");
        ad.setAdModel(Ads.fetch(2));
        ad.loadAd(Host.app(), rec);
        assertNotNull(rec.data.getImageUrl());
        card = new Card(Host.app());
        // The card's size appears in the impression report as w=200 and h=100.
        card.layout(0, 0, 200, 100);
        rec.data.bindAdView(card);
        assertEquals("load", rec.events.get(0));
        Ads.awaitReport("/report/impression?ad=2&w=200&h=100");
        // The down point (5,6) and up point (7,8) come back in the click report as dx, dy, ux and
        // uy.
        Ads.touch(card, MotionEvent.ACTION_DOWN, 5, 6);
        Ads.touch(card, MotionEvent.ACTION_UP, 7, 8);
        card.performClick();
        assertEquals("click", rec.events.get(1));
        return Host.started();
    }

    @Test
    public void showAndClickAreReportedWithTouchPoints() throws Exception {
        showAndTap();
        Ads.awaitReport("/report/click?ad=2&dx=5&dy=6&ux=7&uy=8");
    }

    private static final String PKG = "com.example.demo";
    private static final ComponentName LAUNCHER = new ComponentName(PKG, PKG + ".Main");

    /**
     * Sends the package-added broadcast for PKG, then ticks so the ad can react before anything is
     * asserted.
     */
    private static void installed() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Ads.tick(10);
    }

    @Test
    public void clickDownloadsInstallsAndOpensTheApp() throws Exception {
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        // Registers a MAIN/LAUNCHER activity for PKG, which is the component the test later
        // expects to be launched.
        pm.addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(LAUNCHER, filter);

        Intent install = showAndTap();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Ads.awaitReport("/report/download?ad=2");
        Ads.awaitReport("/report/downloadComplete?ad=2");
        // A second click downloads again, but the app is opened and reported once.
        card.performClick();
        // Takes the second install intent off the queue, so that later only the launcher activity
        // is left to check.
        Host.started();
        Host.waitFor(() -> Ads.count("/report/downloadComplete?ad=2") == 2);

        installed();
        // Two downloads completed, yet exactly one launch follows: the next started activity after
        // it is null.
        assertEquals(LAUNCHER, shadowOf(Host.app()).getNextStartedActivity().getComponent());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Ads.awaitReport("/report/install?ad=2");
        Ads.awaitReport("/report/open?ad=2");
    }

    @Test
    public void aDestroyedAdNoLongerHearsInstalls() throws Exception {
        showAndTap();
        Ads.awaitReport("/report/downloadComplete?ad=2");
        // After destory, the broadcast must start no activity and send no install report.
        ad.destory();
        installed();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(0, Ads.count("/report/install"));
    }
}
