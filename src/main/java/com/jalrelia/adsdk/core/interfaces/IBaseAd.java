/*
 * Setup shared by the ad interfaces here: setters return the ad for chaining, loadAd starts it
 * with a context and destory releases it.
 */
package com.jalrelia.adsdk.core.interfaces;

import android.content.Context;

import com.jalrelia.adsdk.core.listen.AdListener;

public interface IBaseAd {
    IBaseAd setAdModel(Object o);

    IBaseAd setAppId(String appId);

    IBaseAd setAdId(String adId);

    IBaseAd setAdListener(AdListener adListener);

    IBaseAd loadAd(Context context);

    void destory();
}
