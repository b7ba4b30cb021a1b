/*
 * Shared helpers for the ad SDK tests. reset and count reach the ad service's stub endpoints
 * through Host.stub; recorded reports can include other tests' reports, so counts are compared
 * before and after rather than read as totals. load wraps AdInfosManager.loadAd and blocks until
 * either callback fires, and tick moves the main looper's clock. find walks the view tree,
 * adsActivity builds the activity an ad started, and Rec records listener calls in order.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draronex.app.fastken.Host;
import com.google.gson.Gson;
import com.jalrelia.ads.olosdk.AdsActivity;
import com.jalrelia.adsdk.core.AdException;
import com.jalrelia.adsdk.core.listen.NativeAdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.model.NativeAdData;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the SDK tests share: the ad stand-in's reports, fetching ads, and finding what an ad shows. */
final class Ads {
    static final String ADS = AdInfosManager.AD_SERVICE;

    /** Clears the reports; "?down" also stops the ad service until the next reset. */
    static void reset(String query) throws Exception {
        Host.stub(ADS + "/stub/reset" + query);
    }

    /** How many recorded reports start with prefix (others' reports may be there too). */
    static int count(String prefix) {
        try {
            // The reports come as a JSON array of strings; checked exceptions are wrapped so that
            // count can sit inside waitFor lambdas.
            String[] all = new Gson().fromJson(Host.stub(ADS + "/stub/reports"), String[].class);
            return (int) Arrays.stream(all).filter(r -> r.startsWith(prefix)).count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void awaitReport(String prefix) throws InterruptedException {
        Host.waitFor(() -> count(prefix) > 0);
    }

    /** What AdInfosManager.loadAd answers: an AdModel or an Exception. */
    static Object load(int type) throws InterruptedException {
        // Whichever callback fires first is returned, and only the caller's instanceof or cast
        // tells a model from an error.
        List<Object> got = new ArrayList<>();
        AdInfosManager.loadAd(Host.app(), type, new AdInfosManager.OnAdLoadListener() {
            @Override
            public void onAdLoad(AdModel m) {
                got.add(m);
            }

            @Override
            public void onError(Exception e) {
                got.add(e);
            }
        });
        Host.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    static AdModel fetch(int type) throws InterruptedException {
        // An error answer makes this cast throw a ClassCastException.
        return (AdModel) load(type);
    }

    static void tick(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; tick(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        // The down time, event time and meta state are all 0, and the pooled event is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The first view of that type under root, depth first. */
    static <T> T find(View root, Class<T> type) {
        // The root is checked before its children, so a matching root wins; null comes back when
        // nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T> T in(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /** Starts the AdsActivity the ad asked for, as the system would. */
    static Activity adsActivity() throws InterruptedException {
        Intent intent = Host.started();
        assertEquals(AdsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(AdsActivity.class, intent).setup().get();
    }

    /** A caller's listener that writes down what it hears. */
    static class Rec implements NativeAdListener<Object> {
        final List<String> events = new ArrayList<>();
        /**
         * Set by the onAdLoad that carries data, which adds no event; only the no-argument
         * onAdLoad records load.
         */
        NativeAdData data;

        @Override
        public void onAdLoad(NativeAdData data) {
            this.data = data;
        }

        @Override
        public void onAdLoad() {
            events.add("load");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdCompleted() {
            events.add("completed");
        }

        @Override
        public void onAdError(AdException e) {
            events.add("error " + e.getErrorMsg());
        }
    }
}
