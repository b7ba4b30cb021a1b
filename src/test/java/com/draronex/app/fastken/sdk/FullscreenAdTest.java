/*
 * Shows each full-screen ad type through AdsActivity. A test fetches a model of the type, sets it
 * and the Rec listener on the ad object, and calls loadAd, which starts AdsActivity.
 * Ads.adsActivity builds that activity; the test then checks layout, drives timers with Ads.tick
 * and compares rec's event order. rec is a field, so the fresh instance JUnit makes for each test
 * gives each test an empty event list.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.fastken.Host;
import com.jalrelia.ads.olosdk.FlowAd;
import com.jalrelia.ads.olosdk.InterstitialAd;
import com.jalrelia.ads.olosdk.SplashAd;
import com.jalrelia.ads.olosdk.VideoAd;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.widget.DotViewPager;
import com.jalrelia.adsdk.core.interfaces.IVideoAd;
import com.jalrelia.adsdk.core.model.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** The ads that AdsActivity shows: interstitial (3), splash (4), flow (7) and video (9). */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
    private final Ads.Rec rec = new Ads.Rec();

    private static View closeOf(AdView ad) {
        // The close button is the AdView's last child.
        return ad.getChildAt(ad.getChildCount() - 1);
    }

    @Test
    public void interstitialShowsAtTwoThirdsAndCloseFetchesTheNext() throws Exception {
        Ads.reset("");
        new InterstitialAd().setAdModel(Ads.fetch(3)).setAdListener(rec).loadAd(Host.app());
        Activity act = Ads.adsActivity();
        AdView ad = Ads.in(act, AdView.class);
        ImageView image = (ImageView) ad.getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        DisplayMetrics screen = act.getResources().getDisplayMetrics();
        // Each side is divided by 3 before doubling, so a 720x1280 screen gives 480x852 rather
        // than 480x853.
        assertEquals(screen.widthPixels / 3 * 2 + "x" + screen.heightPixels / 3 * 2,
                image.getWidth() + "x" + image.getHeight());
        Ads.awaitReport("/report/impression?ad=3");

        int fetched = Ads.count("/ad/fetch?adType=3");
        closeOf(ad).performClick();
        assertTrue(act.isFinishing());
        // Closing reports close before completed.
        assertEquals(Arrays.asList("load", "close", "completed"), rec.events);
        Host.waitFor(() -> Ads.count("/ad/fetch?adType=3") > fetched);
    }

    private Activity showSplash() throws Exception {
        new SplashAd().setAdModel(Ads.fetch(4)).setAdListener(rec).loadAd(Host.app());
        return Ads.adsActivity();
    }

    @Test
    public void splashCountsDownThenCompletes() throws Exception {
        Activity act = showSplash();
        TextView skip = Ads.in(act, TextView.class);
        // Four seconds of ticks: the label shows 3, 2, 1 and 0 while only load has been heard. The
        // tick after 0 ends the countdown with completed and then close.
        for (int s = 3; s >= 0; s--) {
            assertEquals("跳过( " + s + "s )", skip.getText().toString());
            assertEquals(Arrays.asList("load"), rec.events);
            Ads.tick(1000);
        }
        assertEquals(Arrays.asList("load", "completed", "close"), rec.events);
        assertTrue(act.isFinishing());
    }

    @Test
    public void splashSkipClosesAtOnce() throws Exception {
        Activity act = showSplash();
        Ads.in(act, TextView.class).performClick();
        assertTrue(act.isFinishing());
        // Ticking well past the countdown shows that no completed event arrives after a skip.
        Ads.tick(5000);
        assertEquals(Arrays.asList("load", "close"), rec.events);
    }

    /** The mean x of the pure white (current) dot in the pager's lower half, on screen. */
    private static int currentDotX(DotViewPager pager) {
        View root = pager.getRootView();
        // Drawing needs native graphics mode, which flowPagesWithDotsAndCloses turns on; the whole
        // window is drawn so the dots appear as they would on screen.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int sum = 0, n = 0;
        // Only the pager's lower half is scanned, from its middle row to its bottom, in window
        // coordinates. The mean is an integer, so white pixels at x 100 and 103 give 101.
        for (int y = at[1] + pager.getHeight() / 2; y < at[1] + pager.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + pager.getWidth(); x++) {
                if (shot.getPixel(x, y) == Color.WHITE) {
                    sum += x;
                    n++;
                }
            }
        }
        assertTrue("no current dot", n > 0);
        return sum / n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flowPagesWithDotsAndCloses() throws Exception {
        new FlowAd().setAdModel(Ads.fetch(7)).setAdListener(rec).loadAd(Host.app());
        Activity act = Ads.adsActivity();
        DotViewPager pager = Ads.in(act, DotViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        int first = currentDotX(pager);
        pager.setCurrentItem(1);
        // The tick lets the page change settle before the dots are drawn again; the current dot
        // must then sit further right.
        Ads.tick(1000);
        assertEquals(1, pager.getCurrentItem());
        int second = currentDotX(pager);
        assertTrue(first + " -> " + second, second > first);

        closeOf(Ads.in(act, AdView.class)).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadEndsTheFlow() throws Exception {
        AdModel model = Ads.fetch(7);
        // Pointing the first page at a missing image makes that page fail. The event after load
        // must be an error, and the activity finishes.
        model.getAdInfo().nativeImgs.set(0, Ads.ADS + "/media/missing.png");
        new FlowAd().setAdModel(model).setAdListener(rec).loadAd(Host.app());
        Activity act = Ads.adsActivity();
        Host.waitFor(act::isFinishing);
        assertTrue(rec.events.toString(), rec.events.get(1).startsWith("error "));
    }

    @Test
    public void videoStartsThenCompletes() throws Exception {
        AdModel model = Ads.fetch(9);
        // The shadow player needs info registered for a source before playing it; this clip lasts
        // 1000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.getAdInfo().media),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoAd video = new VideoAd();
        // Load and completed reach rec through the wrapper, while these overrides record started
        // and ended.
        video.setVideoAdListener(new IVideoAd.VideoAdListener(rec) {
            @Override
            public void onVideoStarted() {
                rec.events.add("started");
            }

            @Override
            public void onVideoCompleted() {
                rec.events.add("ended");
            }
        });
        video.setAdModel(model).loadAd(Host.app());
        // Playback starts within 10 ms, before AdsActivity is built, and 1500 ms later the 1000 ms
        // clip is over.
        Ads.tick(10);
        assertEquals(Arrays.asList("load", "started"), rec.events);
        Activity act = Ads.adsActivity();
        Ads.tick(1500);
        assertEquals(Arrays.asList("load", "started", "completed", "ended"), rec.events);
        assertTrue(act.isFinishing());
    }
}
