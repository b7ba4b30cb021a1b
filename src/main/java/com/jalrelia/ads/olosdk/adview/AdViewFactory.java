/*
 * Static registry holding one ad view per ad type, used to pass a view to AdsActivity. showAdView
 * stores the view and then starts display for that type. A second view of the same type replaces
 * the first, and entries stay until removeAdView is called.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;

import com.jalrelia.ads.olosdk.AdsActivity;

import java.util.HashMap;

public class AdViewFactory {

    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_FLOW = 7;
    public static final int AD_TYPE_VIDEO = 9;

    private static HashMap<Integer, AdView> adViewHashMap = new HashMap<>();


    public static void showAdView(Context context, int adType, AdView adView) {
        adViewHashMap.put(adType, adView);
        AdsActivity.showAd(context, adType);
    }

    public static AdView getAdView(int type) {
        return adViewHashMap.get(type);
    }

    public static void removeAdView(int type) {
        adViewHashMap.remove(type);
    }
}
