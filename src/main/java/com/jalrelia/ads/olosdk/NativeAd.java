/*
 * Provides a native ad whose view belongs to the caller: the two-argument loadAd stores the
 * context and listener, wraps the model in NativeAdData with this object as its show listener, and
 * hands that data to the listener's onAdLoad. When NativeAdData reports the ad shown, onAdShow
 * caches its view before the base impression report. buildParams then reads touch points from the
 * data's click listener and the size from that view. The single-argument loadAd and setAdListener
 * store nothing.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;
import android.view.View;

import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.interfaces.INativeAd;
import com.jalrelia.adsdk.core.interfaces.INativeAdView;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.listen.NativeAdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.model.NativeAdData;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

public class NativeAd extends BaseAd implements INativeAd, NativeAdData.OnAdShowListener {

    private Context context;
    private AdModel adModel;
    /**
     * Also serves as the AdListener that the base class notifies.
     */
    private NativeAdListener<?> adListener;
    private NativeAdData nativeAdData;
    private INativeAdView adView;


    @Override
    protected AdModel getAdModel() {
        return adModel;
    }

    @Override
    public UrlParams buildParams() {
        NativeAdData.OnClickEventListener onClickEventListener = nativeAdData.getEventListener();
        // The ad view must be an Android View; its width and height are 0 until it has been laid
        // out.
        int width = ((View) adView).getWidth();
        int height = ((View) adView).getHeight();
        return UrlParams.newBuilder()
                .withDownX(onClickEventListener.downX)
                .withDownY(onClickEventListener.downY)
                .withHeight(height)
                .withWidth(width)
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(onClickEventListener.upX)
                .withUpY(onClickEventListener.upY)
                .build();
    }

    @Override
    public void onAdShow() {
        // Must come before super.onAdShow, whose impression report calls buildParams and reads
        // adView.
        adView = nativeAdData.getAdView();
        super.onAdShow();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    protected AdListener getAdListener() {
        return adListener;
    }

    @Override
    public IBaseAd setAdModel(Object o) {
        adModel = (AdModel) o;
        return NativeAd.this;
    }

    @Override
    public IBaseAd setAppId(String s) {
        return NativeAd.this;
    }

    @Override
    public IBaseAd setAdId(String s) {
        return NativeAd.this;
    }

    @Override
    public IBaseAd setAdListener(AdListener adListener) {
        return NativeAd.this;
    }

    @Override
    public IBaseAd loadAd(Context context) {
        return NativeAd.this;
    }

    @Override
    public void destory() {
        unregisterReceiver();
        // Cleared after unregisterReceiver, which still needs the context.
        context = null;
    }

    @Override
    public <T> INativeAd loadAd(Context context, NativeAdListener<T> adListener) {
        this.context = context;
        this.adListener = adListener;
        AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
        // Without ad info no NativeAdData is built and the listener is never called.
        if (adInfo != null) {
            nativeAdData = new NativeAdData(getAdModel(), this);
            adListener.onAdLoad(nativeAdData);
        }
        return NativeAd.this;
    }
}
