/*
 * Shows an interstitial ad: loadAd builds an AdInterstitialView from the model's size and image,
 * sets its close icon, listens to it and asks it to show. The view's show callback runs the base
 * impression report and then passes the view to AdViewFactory as AD_TYPE_INTERSTITIAL. Clicks,
 * completion and errors go through the handlers inherited from BaseAd. setAdModel has to precede
 * loadAd, and the id setters keep nothing.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalrelia.ads.olosdk.adview.AdInterstitialView;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.adview.AdViewFactory;
import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.interfaces.IInterstitialAd;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.services.Services;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

public class InterstitialAd extends BaseAd implements IInterstitialAd, AdView.OnAdShowListener {
    private AdModel adModel;
    private AdListener adListener;
    /**
     * Created by loadAd and read by buildParams for touch points and shown size, so reports need
     * loadAd to run first.
     */
    private AdInterstitialView interstitialView;
    private Context context;


    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected AdListener getAdListener() {
        return adListener;
    }

    @Override
    protected AdModel getAdModel() {
        return adModel;
    }

    @Override
    public IBaseAd setAdModel(Object o) {
        this.adModel = (AdModel) o;
        return InterstitialAd.this;
    }

    @Override
    public IBaseAd setAppId(String s) {
        return InterstitialAd.this;
    }

    @Override
    public IBaseAd setAdId(String s) {
        return InterstitialAd.this;
    }

    @Override
    public IBaseAd setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return InterstitialAd.this;
    }

    @Override
    public IBaseAd loadAd(Context context) {
        this.context = context;
        interstitialView = new AdInterstitialView(context);
        AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
        // When ad info is missing the view is still shown, with no size or image set from the
        // model.
        if (adInfo != null) {
            interstitialView.setAdWidth(str2Int(adInfo.width));
            interstitialView.setAdHeight(str2Int(adInfo.height));
            interstitialView.setAdImage(adInfo.media);
        }
        // The close icon id comes from the resource service's banner close image.
        interstitialView.setDelImageResId(Services.getResourceService().getBannerAdCloseImageResId());
        interstitialView.setOnAdShowListener(this);
        interstitialView.showAd();
        return InterstitialAd.this;
    }

    @Override
    public void destory() {
        unregisterReceiver();
        // Cleared after unregisterReceiver, which uses the context to unregister.
        context = null;
    }

    @Override
    public void onAdShow() {
        // The impression is reported before the view is handed to the factory.
        super.onAdShow();
        AdViewFactory.showAdView(context, AdViewFactory.AD_TYPE_INTERSTITIAL, interstitialView);
    }

    @Override
    public UrlParams buildParams() {
        return UrlParams.newBuilder()
                .withDownX(interstitialView.getDownX())
                .withDownY(interstitialView.getDownY())
                .withHeight(interstitialView.getAdShowHeight())
                .withWidth(interstitialView.getAdShowWidth())
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(interstitialView.getUpX())
                .withUpY(interstitialView.getUpY())
                .build();
    }

    private int str2Int(String str) {
        // Blank or null width and height become 0 and "480" becomes 480; non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(str) ? 0 : Integer.valueOf(str);
    }
}
