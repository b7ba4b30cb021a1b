package com.jalrelia.sdk.datamgr.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.network.IHttp;
import com.jalrelia.adsdk.core.network.callback.DownloadCallback;
import com.jalrelia.adsdk.core.network.callback.HttpCallback;
import com.jalrelia.adsdk.core.network.httpimpl.DefaultHttpImpl;
import com.jalrelia.adsdk.core.services.ISystemService;
import com.jalrelia.adsdk.core.services.Services;
import com.jalrelia.adsdk.core.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches ads from the ad service, keeps one fetched-ahead ad per type, sends reports and
 * downloads advertised apps. Callbacks arrive on the main thread.
 */
public class AdInfosManager {
    public static final String AD_SERVICE = "http://adservice.example";
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_NATIVE = 2;
    private static final String TAG = "AdInfosManager";

    private static final IHttp http = new DefaultHttpImpl();
    private static final Map<Integer, AdModel> nextAds = new ConcurrentHashMap<>();
    private static volatile Context appContext;

    public interface OnAdLoadListener {
        void onAdLoad(AdModel m);

        void onError(Exception e);
    }

    public static void loadAd(Context context, int adType, final OnAdLoadListener l) {
        keepContext(context);
        final AdModel kept = nextAds.remove(adType);
        if (kept == null) {
            fetch(adType, l);
            return;
        }
        ThreadUtils.Deliver.post(new Runnable() {
            @Override
            public void run() {
                l.onAdLoad(kept);
            }
        });
    }

    public static void fetchNextAd(Context context, final int adType) {
        keepContext(context);
        fetch(adType, new OnAdLoadListener() {
            @Override
            public void onAdLoad(AdModel m) {
                nextAds.put(adType, m);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "fetch ahead of type " + adType + " failed", e);
            }
        });
    }

    private static void keepContext(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    private static void fetch(int adType, final OnAdLoadListener l) {
        JSONObject info = getRequestInfo();
        try {
            info.put("adType", adType);
        } catch (JSONException ignored) {
        }
        http.post(AD_SERVICE + "/ad/fetch", info.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                AdModel m;
                try {
                    m = new Gson().fromJson(data, AdModel.class);
                } catch (RuntimeException e) {
                    l.onError(e);
                    return;
                }
                if (m == null || m.code != 0 || m.data == null) {
                    String msg = m == null ? "empty answer" : (m.msg != null ? m.msg : "code " + m.code);
                    l.onError(new Exception(msg));
                    return;
                }
                l.onAdLoad(m);
            }

            @Override
            public void onError(Exception e) {
                l.onError(e);
            }
        });
    }

    public static JSONObject getRequestInfo() {
        JSONObject info = new JSONObject();
        ISystemService system = Services.getSystemService();
        Context context = appContext;
        if (context == null && system != null) context = system.getContext();
        try {
            if (context != null) info.put("packageName", context.getPackageName());
            if (system != null) info.put("sdkVersion", system.getOloSdkVersion());
            info.put("os", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            Location location = lastKnownLocation(context);
            if (location != null) {
                info.put("latitude", location.getLatitude());
                info.put("longitude", location.getLongitude());
            }
        } catch (JSONException ignored) {
        }
        return info;
    }

    /**
     * The newest last known location of any provider, or null when not permitted or none.
     */
    private static Location lastKnownLocation(Context context) {
        if (context == null || !(granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return null;
            Location best = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<UrlParams> urlParams(List<String> urls, UrlParams params) {
        List<UrlParams> list = new ArrayList<>();
        if (urls == null) return list;
        for (String url : urls) {
            list.add(params.withUrl(url));
        }
        return list;
    }

    public static void report(List<UrlParams> urls) {
        if (urls == null) return;
        for (UrlParams p : urls) {
            final String url = p.getUrl();
            if (TextUtils.isEmpty(url)) continue;
            http.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "report failed: " + url, e);
                }
            });
        }
    }

    /**
     * Reports the download, saves the APK into the app's files (or cache) dir, then reports
     * completion and asks the system service to install it.
     */
    public static void downloadAd(Context context, final String url, List<UrlParams> reportUrls,
                                  final List<UrlParams> completeReportUrls) {
        keepContext(context);
        report(reportUrls);
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getCacheDir();
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) name = "ad_" + System.currentTimeMillis() + ".apk";
        final File file = new File(dir, name);
        http.download(url, file, new DownloadCallback() {
            @Override
            public void donwload(int progress, int totalSize) {
            }

            @Override
            public void downloadSuccess() {
                report(completeReportUrls);
                ISystemService system = Services.getSystemService();
                if (system != null) system.installApk(file);
            }

            @Override
            public void downloadError(Exception e) {
                Log.e(TAG, "download failed: " + url, e);
            }
        });
    }
}
