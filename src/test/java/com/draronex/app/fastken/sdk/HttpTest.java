/*
 * Runs DefaultHttpImpl against the ad service, with the test itself as both callback types. Every
 * callback goes through hear, which tags the entry main or other by the current looper. Assertions
 * therefore check the answer and the thread it came on at once. answer waits for the first entry
 * and returns it.
 */
package com.draronex.app.fastken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.draronex.app.fastken.Host;
import com.jalrelia.adsdk.core.network.IHttp;
import com.jalrelia.adsdk.core.network.callback.DownloadCallback;
import com.jalrelia.adsdk.core.network.callback.HttpCallback;
import com.jalrelia.adsdk.core.network.httpimpl.DefaultHttpImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** DefaultHttpImpl against the ad stand-in: every answer comes on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest implements HttpCallback, DownloadCallback {
    private final IHttp http = new DefaultHttpImpl();
    private final List<String> heard = new ArrayList<>();

    private void hear(String what) {
        // A thread without a looper has a null myLooper and counts as other.
        heard.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:") + what);
    }

    @Override
    public void onSuccess(String data) {
        hear(data);
    }

    @Override
    public void onError(Exception e) {
        hear("error");
    }

    @Override
    public void donwload(int progress, int totalSize) {
        hear(progress + "/" + totalSize);
    }

    @Override
    public void downloadSuccess() {
        hear("done");
    }

    @Override
    public void downloadError(Exception e) {
        hear("error");
    }

    private String answer() throws InterruptedException {
        Host.waitFor(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void getAndPostAnswerOnMain() throws Exception {
        http.get(Ads.ADS + "/landing.html", this);
        assertTrue(answer(), answer().startsWith("main:<html><body><h1>Demo ad landing page"));
        heard.clear();
        http.post(Ads.ADS + "/ad/fetch", "{\"adType\":1}", this);
        // answer returns the same first entry each time it is called.
        assertTrue(answer(), answer().startsWith("main:{\"code\": 0") && answer().contains("banner.png"));
    }

    @Test
    public void downloadReportsProgressTo100() throws Exception {
        File file = new File(Host.app().getCacheDir(), "banner.png");
        http.download(Ads.ADS + "/media/banner.png", file, this);
        Host.waitFor(() -> heard.contains("main:done") || heard.contains("main:error"));
        // The last two entries are the final progress, 100 over the file's byte count, and then
        // done; every entry must also have come on main.
        assertEquals("main:100/" + file.length(), heard.get(heard.size() - 2));
        assertEquals("main:done", heard.get(heard.size() - 1));
        for (String h : heard) assertTrue(heard.toString(), h.startsWith("main:"));
    }

    @Test
    public void serverErrorIsReportedAsAnError() throws Exception {
        // A 503 status counts as a failure and reaches onError.
        http.get(Ads.ADS + "/stub/status/503", this);
        assertEquals("main:error", answer());
    }

    @Test
    public void failureIsTriedThreeTimesThenReported() throws Exception {
        Ads.reset("");
        // The JVM's HttpURLConnection quietly repeats a dropped GET once: count one plain try first.
        try {
            Host.stub(Ads.ADS + "/stub/drop");
        } catch (IOException expected) {
        }
        // The drop ends the plain call in an IOException. perTry is how many requests the service
        // logged for that one call, for instance 2 when the JVM repeats it.
        int perTry = Ads.count("/stub/drop");
        http.get(Ads.ADS + "/stub/drop", this);
        assertEquals("main:error", answer());
        // The client makes four attempts before reporting, so with perTry at 2 the service logs 8
        // drops.
        assertEquals(4 * perTry, Ads.count("/stub/drop"));
    }
}
