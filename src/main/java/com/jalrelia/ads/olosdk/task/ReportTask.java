/*
 * Opens an installed app through its launch intent, then sends the ad's open report urls through
 * AdInfosManager.
 */
package com.jalrelia.ads.olosdk.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

import java.util.List;

public class ReportTask {

    /** Opens the installed app, then reports the open urls. */
    public static void reportOpen(Context context, String packageName, List<UrlParams> urls) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch intent, because it is not installed or has no launcher
        // activity, is not opened.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.w("ReportTask", "cannot open " + packageName, e);
            }
        }
        // The report is sent whether or not the app could be opened.
        AdInfosManager.report(urls);
    }
}
