package com.jalrelia.adsdk.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final ExecutorService CPU_POOL = Executors.newFixedThreadPool(Math.max(2, CPU_COUNT + 1),
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "adsdk-cpu-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * doInBackground runs on the pool; onSuccess or onFail then runs on the main thread.
     */
    public abstract static class Task<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onFail(Throwable t);

        public abstract void onCancel();
    }

    public static void executeByCpu(final Task<?> task) {
        CPU_POOL.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    private static <T> void runTask(final Task<T> task) {
        try {
            final T result = task.doInBackground();
            Deliver.post(new Runnable() {
                @Override
                public void run() {
                    task.onSuccess(result);
                }
            });
        } catch (final Throwable t) {
            Deliver.post(new Runnable() {
                @Override
                public void run() {
                    task.onFail(t);
                }
            });
        }
    }

    public static class Deliver {
        public static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
