package com.draronex.app.fastken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronex.app.fastken.act.MainActivity;
import com.draronex.app.fastken.act.SetActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What a phone does for the tests and the start: its launcher, the clock, and the stand-ins of stubs/. */
public final class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Takes the manifest's launcher intent, starts that activity and waits out the splash. */
    @SuppressWarnings("unchecked")
    public static MainActivity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity index = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        if (!index.isFinishing()) throw new AssertionError("splash still showing");
        return next(index, MainActivity.class);
    }

    /** From the launcher to the settings screen, through the settings icon. */
    public static SetActivity settings() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.iv_right).performClick();
        return next(main, SetActivity.class);
    }

    /** Starts, as the system would, the activity that [from] asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Empties the support FileProvider's static cache of roots: each test gets new app folders, a phone keeps one. */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits for the next activity that the app starts, and takes it off the list. */
    public static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until done holds, while network threads answer. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clears the stand-in's reports; with "?down=" + a path, POSTs to that path fail until the next reset. */
    public static final String RESET = "http://www.search.example/stub/reset";

    /** Reads a stand-in's page, e.g. the reports it has recorded. */
    public static String stub(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts a user sees under v. */
    public static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
