package com.draronex.app.fastken.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.util.Log

object UpdateVersionHelper {

    /** Installed apps that can open this app's market detail page. */
    fun filterInstalledMarketList(context: Context): List<ApplicationInfo> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // Entries without activity info are dropped, and several activities of one store collapse
        // to a single entry by package name.
        return context.packageManager.queryIntentActivities(intent, 0)
                .mapNotNull { it.activityInfo?.applicationInfo }
                .distinctBy { it.packageName }
    }

    fun launchAppDetail(context: Context, appPackage: String, marketPackage: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
        // setPackage limits the intent to that store; if the store has no matching activity, the
        // failure is only logged.
        intent.setPackage(marketPackage)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("UpdateVersionHelper", "no market activity in $marketPackage", e)
        }
    }
}
