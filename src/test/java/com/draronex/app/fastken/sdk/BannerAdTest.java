/*
 * Checks the banner that MainActivity puts into its ad slot. The first test follows one banner
 * through display, the impression report, and a click that records touch coordinates and opens the
 * landing page in WebVewActivity. It then closes the banner, which fetches the next one ahead. The
 * second test takes the ad service down and checks that the failure is logged and the system
 * picker still works.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.fastken.Host;
import com.draronex.app.fastken.R;
import com.draronex.app.fastken.act.MainActivity;
import com.jalrelia.ads.olosdk.WebVewActivity;
import com.jalrelia.adsdk.core.model.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The banner MainActivity shows through com.jalrelia.adsdk.ads.BannerAd. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    @Test
    public void bannerShowsReportsClicksAndCloses() throws Exception {
        Ads.reset("");
        MainActivity main = Host.launch();
        FrameLayout slot = main.findViewById(R.id.fl_ad_view);
        Host.waitFor(() -> slot.getChildCount() > 0);
        ViewGroup banner = (ViewGroup) slot.getChildAt(0);
        // The banner's first child is the image and its second child is the close button.
        ImageView image = (ImageView) banner.getChildAt(0);
        ImageView close = (ImageView) banner.getChildAt(1);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertNotNull(close.getDrawable());
        Ads.awaitReport("/report/impression?ad=1&w=");

        // The click report must carry the last down point as dx and dy and the up point as ux and
        // uy.
        Ads.touch(image, MotionEvent.ACTION_DOWN, 12, 34);
        Ads.touch(image, MotionEvent.ACTION_UP, 15, 37);
        image.performClick();
        Ads.awaitReport("/report/click?ad=1&dx=12&dy=34&ux=15&uy=37");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebVewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Ads.ADS + "/landing.html", web.getStringExtra("url"));

        int fetched = Ads.count("/ad/fetch?adType=1");
        close.performClick();
        assertEquals(0, slot.getChildCount());
        // Closing fetched the next banner ahead: the next load hands it without fetching again.
        Host.waitFor(() -> Ads.count("/ad/fetch?adType=1") > fetched);
        // The pause lets the answer for the banner fetched ahead arrive, and tick(0) runs it. The
        // load below then finds that banner ready, and the fetch count rises by exactly one.
        Thread.sleep(200);
        Ads.tick(0);
        assertTrue(Ads.load(1) instanceof AdModel);
        assertEquals(fetched + 1, Ads.count("/ad/fetch?adType=1"));
    }

    @Test
    public void adServiceDownIsLoggedAndTheScreenStillWorks() throws Exception {
        Ads.reset("?down");
        try {
            // A banner fetched ahead (closing one does that) would show without the service: let
            // what earlier tests left on the main looper run, then use such banners up.
            Ads.tick(60000);
            // Each AdModel answer uses up one banner fetched ahead, and the loop stops at the
            // first error.
            while (Ads.load(1) instanceof AdModel) {
            }
            MainActivity main = Host.launch();
            Host.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(l -> l.type == Log.ERROR && l.msg.startsWith("OnAdError")));
            assertEquals(0, ((FrameLayout) main.findViewById(R.id.fl_ad_view)).getChildCount());
            TextView sys = main.findViewById(R.id.btn_sys);
            String before = sys.getText().toString();
            // The picker still opens, and choosing its first option changes the button text.
            sys.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_first).performClick();
            assertFalse(before.equals(sys.getText().toString()));
        } finally {
            // Brings the service back so later tests can fetch ads.
            Ads.reset("");
        }
    }
}
