/*
 * Shows a flow-format ad: loadAd builds an AdFlowView, sizes it from the model's width and height
 * strings, gives it the images and close icon, listens to it and shows it. When the view reports
 * that it is shown, the base class reports the impression and the view is handed to AdViewFactory
 * as AD_TYPE_FLOW. setAdModel must come before loadAd, which dereferences the model at once. The
 * app and ad ids are ignored.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalrelia.ads.olosdk.adview.AdFlowView;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.adview.AdViewFactory;
import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.interfaces.IFlowAd;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.services.Services;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

public class FlowAd extends BaseAd implements IFlowAd, AdView.OnAdShowListener {

    private Context context;
    private AdModel adModel;
    private AdListener adListener;
    private AdFlowView flowView;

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
        return this;
    }

    @Override
    public IBaseAd setAppId(String s) {
        return this;
    }

    @Override
    public IBaseAd setAdId(String s) {
        return this;
    }

    @Override
    public IBaseAd setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    @Override
    public IBaseAd loadAd(Context context) {
        this.context = context;
        flowView = new AdFlowView(context);
        AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
        // Without ad info the view keeps its default size and gets no images, but it is still
        // shown.
        if (adInfo != null) {
            flowView.setAdWidth(str2Int(adInfo.width));
            flowView.setAdHeight(str2Int(adInfo.height));
            // With no images the view is sized but gets no listener and is not shown, so no
            // impression follows.
            if (adInfo.nativeImgs == null) {
                return FlowAd.this;
            }
            flowView.setFlowImages(adInfo.nativeImgs);
        }
        flowView.setDelImageResId(Services.getResourceService().getBannerAdCloseImageResId());
        flowView.setOnAdShowListener(this);
        flowView.showAd();
        return FlowAd.this;
    }

    @Override
    public void destory() {
        unregisterReceiver();
        // The context is cleared only after unregisterReceiver, which still needs it.
        context = null;
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        AdViewFactory.showAdView(context, AdViewFactory.AD_TYPE_FLOW, flowView);
    }

    @Override
    public UrlParams buildParams() {
        // Requires loadAd to have created flowView; the touch points and shown size come from that
        // view.
        return UrlParams.newBuilder()
                .withDownX(flowView.getDownX())
                .withDownY(flowView.getDownY())
                .withHeight(flowView.getAdShowHeight())
                .withWidth(flowView.getAdShowWidth())
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(flowView.getUpX())
                .withUpY(flowView.getUpY())
                .build();
    }

    private int str2Int(String str) {
        // Empty or null gives 0 and "320" gives 320; a non-numeric string throws
        // NumberFormatException.
        return TextUtils.isEmpty(str) ? 0 : Integer.valueOf(str);
    }
}
