package com.jalrelia.adsdk.core.utils;

import java.io.Closeable;

public class Utils {
    /**
     * Closes each non-null item, ignoring failures.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
