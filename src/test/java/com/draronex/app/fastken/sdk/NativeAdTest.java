package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    private final Ads.Rec rec = new Ads.Rec();

    static class Card extends View implements INativeAdView {
        Card(Context context) {
            super(context);
        }
    }

    @Before
    public void canInstall() throws Exception {
        Host.freshFileProvider();
        shadowOf(Host.app().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /**
     * Loads the ad, binds a 200x100 card, waits for the show report, taps the card at (5,6)-(7,8)
     * and answers the install intent that the click's download ends with.
     */
    private Intent showAndTap() throws Exception {
        Ads.reset("");
        NativeAd ad = new NativeAd();
        ad.setAdModel(Ads.fetch(2));
        ad.loadAd(Host.app(), rec);
        assertNotNull(rec.data.getImageUrl());
        Card card = new Card(Host.app());
        card.layout(0, 0, 200, 100);
        rec.data.bindAdView(card);
        assertEquals("load", rec.events.get(0));
        Ads.awaitReport("/report/impression?ad=2&w=200&h=100");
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

    @Test
    public void clickDownloadsInstallsAndOpensTheApp() throws Exception {
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        String pkg = "com.example.demo";
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        Intent install = showAndTap();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Ads.awaitReport("/report/download?ad=2");
        Ads.awaitReport("/report/downloadComplete?ad=2");

        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        Ads.tick(10);
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
        Ads.awaitReport("/report/install?ad=2");
        Ads.awaitReport("/report/open?ad=2");
    }
}
