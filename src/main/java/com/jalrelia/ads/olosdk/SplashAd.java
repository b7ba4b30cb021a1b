/*
 * Shows a splash ad: loadAd creates an AdSplashView with the model's image, listens to it and
 * shows it. When the view reports that it is shown, the base class reports the impression before
 * the view is handed to AdViewFactory as AD_TYPE_SPLASH. Unlike the other view formats, no size is
 * taken from the model. setAdModel must be called before loadAd.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;

import com.jalrelia.ads.olosdk.adview.AdSplashView;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.adview.AdViewFactory;
import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.interfaces.ISplashAd;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

public class SplashAd extends BaseAd implements ISplashAd, AdView.OnAdShowListener {
    /**
     * Set only when loadAd finds ad info.
     */
    private AdSplashView adSplashView;
    private AdModel adModel;
    private AdListener adListener;
    private Context context;

    @Override
    public IBaseAd setAdModel(Object o) {
        this.adModel = (AdModel) o;
        return SplashAd.this;
    }

    @Override
    public IBaseAd setAppId(String s) {
        return SplashAd.this;
    }

    @Override
    public IBaseAd setAdId(String s) {
        return SplashAd.this;
    }

    @Override
    public IBaseAd setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return SplashAd.this;
    }

    @Override
    public IBaseAd loadAd(Context context) {
        this.context = context;
        AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
        // Without ad info no view is created, nothing is shown and adSplashView stays null.
        if (adInfo != null) {
            adSplashView = new AdSplashView(context);
            adSplashView.setAdImage(adInfo.media);
            adSplashView.setOnAdShowListener(this);
            adSplashView.showAd();
        }
        return SplashAd.this;
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        AdViewFactory.showAdView(context, AdViewFactory.AD_TYPE_SPLASH, adSplashView);
    }

    @Override
    public void destory() {
        unregisterReceiver();
        // Cleared only after unregisterReceiver, which still reads it.
        context = null;
    }

    @Override
    protected AdModel getAdModel() {
        return adModel;
    }

    @Override
    protected AdListener getAdListener() {
        return adListener;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public UrlParams buildParams() {
        // Needs the view from loadAd; its recorded touch points and shown size go into each
        // report.
        return UrlParams.newBuilder()
                .withDownX(adSplashView.getDownX())
                .withDownY(adSplashView.getDownY())
                .withHeight(adSplashView.getAdShowHeight())
                .withWidth(adSplashView.getAdShowWidth())
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(adSplashView.getUpX())
                .withUpY(adSplashView.getUpY())
                .build();
    }
}
