/*
 * Renders a fetched banner ad into a caller's ViewGroup through AdBannerView. Callers configure it
 * with the chained setters (size, parent view, AdModel, listener) and then call loadAd. loadAd
 * builds the view, applies the size and the close-button drawable from the registered resource
 * service, sets the ad's media image when present and shows it. Afterwards buildParams reads touch
 * coordinates and shown size back from that same view, plus latitude and longitude from
 * AdInfosManager's request info. BaseAd reaches the context, model and listener through the
 * protected getters.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;
import android.view.ViewGroup;

import com.jalrelia.ads.olosdk.adview.AdBannerView;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.adsdk.core.interfaces.IBannerAd;
import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.services.Services;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

public class BannerAd extends BaseAd implements IBannerAd, AdView.OnAdShowListener {
    private Context context;
    private ViewGroup parentView;
    private int width;
    private int height;
    /**
     * Must be set before loadAd, which calls getAdModel().getAdInfo() directly.
     */
    private AdModel adModel;
    private AdListener adListener;
    private AdBannerView bannerView;

    @Override
    public Context getContext() {
        return context;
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
    public IBannerAd setAdSize(int width, int height) {
        // Only stored here; loadAd applies them to the view, so call this first. Left unset, both
        // stay 0.
        this.width = width;
        this.height = height;
        return BannerAd.this;
    }

    @Override
    public IBannerAd setAdParentView(ViewGroup parentView) {
        this.parentView = parentView;
        return BannerAd.this;
    }

    @Override
    public IBaseAd setAppId(String appId) {
        return BannerAd.this;
    }

    @Override
    public IBaseAd setAdId(String adId) {
        return BannerAd.this;
    }

    @Override
    public IBaseAd setAdModel(Object o) {
        // Unchecked cast: any object other than an AdModel or null throws ClassCastException here.
        adModel = (AdModel) o;
        return BannerAd.this;
    }

    @Override
    public IBaseAd setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return BannerAd.this;
    }

    public IBaseAd loadAd(Context context) {
        this.context = context;
        bannerView = new AdBannerView(context, parentView);
        bannerView.setAdWidth(width);
        bannerView.setAdHeight(height);
        // Needs a resource service registered beforehand, as FastkenApp.onCreate does.
        bannerView.setDelImageResId(Services.getResourceService().getBannerAdCloseImageResId());
        AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
        // A model without ads info still shows the view, just with no image set.
        if (adInfo != null) {
            bannerView.setAdImage(adInfo.media);
        }
        // This object receives the view's show events as its AdView.OnAdShowListener.
        bannerView.setOnAdShowListener(this);
        bannerView.showAd();
        return BannerAd.this;
    }

    @Override
    public void destory() {
        // Drops the context after unregistering, so getContext returns null from then on.
        unregisterReceiver();
        context = null;
    }

    @Override
    public UrlParams buildParams() {
        // Usable only after loadAd, since every coordinate and size comes from bannerView.
        return UrlParams.newBuilder()
                .withDownX(bannerView.getDownX())
                .withDownY(bannerView.getDownY())
                .withHeight(bannerView.getAdShowHeight())
                .withWidth(bannerView.getAdShowWidth())
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(bannerView.getUpX())
                .withUpY(bannerView.getUpY())
                .build();
    }


}
