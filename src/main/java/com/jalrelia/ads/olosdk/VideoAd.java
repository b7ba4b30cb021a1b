/*
 * Runs a video ad. loadAd builds an AdVideoView from the ad model and listens to it, and when the
 * view reports that it is showing, the view is registered with AdViewFactory under the video type
 * so an activity can display it. setAdModel must run before loadAd, and loadAd must run before
 * buildParams or onAdShow, because both read the view. destory drops the context and the view.
 * Listener events reach the caller through a wrapper that also raises video start and completion.
 */
package com.jalrelia.ads.olosdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalrelia.ads.olosdk.adview.AdVideoView;
import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.adview.AdViewFactory;
import com.jalrelia.adsdk.core.interfaces.IBaseAd;
import com.jalrelia.adsdk.core.interfaces.IVideoAd;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.adsdk.core.services.Services;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

/**
 * 视频广告
 *
 */

public class VideoAd extends BaseAd implements IVideoAd, AdView.OnAdShowListener {


    private AdVideoView videoView;
    private VideoAdListener videoAdListener;
    private Context context;

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected AdListener getAdListener() {
        return videoAdListener;
    }

    /**
     * Combines the last press and release points recorded on the view with its shown size, where a
     * MATCH_PARENT width is reported as the screen width, and adds the location from the request
     * info.
     */
    @Override
    public UrlParams buildParams() {
        return UrlParams.newBuilder().withDownX(videoView.getDownX())
                .withDownY(videoView.getDownY())
                .withHeight(videoView.getAdShowHeight()).withWidth(videoView.getAdShowWidth())
                .withLat(AdInfosManager.getRequestInfo().optDouble("latitude"))
                .withLon(AdInfosManager.getRequestInfo().optDouble("longitude"))
                .withUpX(videoView.getUpX())
                .withUpY(videoView.getUpY())
                .build();
    }

    private AdModel adModel;

    @Override
    protected AdModel getAdModel() {
        return adModel;
    }

    /**
     * Called when the video view notifies its listeners that it is showing; the view is then
     * stored in the factory and display is started for the video type.
     */
    @Override
    public void onAdShow() {
        super.onAdShow();
        AdViewFactory.showAdView(context, AdViewFactory.AD_TYPE_VIDEO, videoView);
    }


    /**
     * Null or empty text gives 0, which the size setters treat as unset; non-numeric text makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int str2Int(String num) {
        return TextUtils.isEmpty(num) ? 0 : Integer.valueOf(num);
    }

    @Override
    public IBaseAd setAdModel(Object adModel) {
        this.adModel = (AdModel) adModel;
        return this;
    }

    @Override
    public IBaseAd setAppId(String appId) {
        return this;
    }

    @Override
    public IBaseAd setAdId(String adId) {
        return this;
    }

    @Override
    public IBaseAd setAdListener(final AdListener adListener) {
        return this;
    }


    /**
     * Reads the model's ad info, so setAdModel must come first. The height set here is replaced
     * inside setVideoUrl by half the screen height, for example 960 on a 1920-pixel screen, and
     * the width setter ignores its argument. Without ad info the URL stays null and showAd adds
     * nothing.
     */
    @Override
    public IBaseAd loadAd(Context context) {
        this.context = context;
        videoView = new AdVideoView(context);
        AdModel.DataBean.AdsBean ad = getAdModel().getAdInfo();
        if (ad != null) {
            videoView.setAdWidth(str2Int(ad.width));
            videoView.setAdHeight(str2Int(ad.height));
            videoView.setVideoUrl(ad.media);
        }
        videoView.setDelImageResId(Services.getResourceService().getBannerAdCloseImageResId());
        videoView.setOnAdShowListener(this);
        videoView.showAd();
        return this;
    }

    @Override
    public void destory() {
        unregisterReceiver();
        context = null;
        videoView = null;
    }

    @Override
    public IVideoAd setVideoAdListener(final VideoAdListener listener) {
        // The base class gets this wrapper through getAdListener, not the caller's object. Load
        // and completion events run the superclass handling and then also fire onVideoStarted and
        // onVideoCompleted on the caller's listener.
        videoAdListener = new VideoAdListener(listener) {
            @Override
            public void onAdCompleted() {
                super.onAdCompleted();
                onVideoCompleted();
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
            }

            @Override
            public void onAdLoad() {
                super.onAdLoad();
                onVideoStarted();
            }

            @Override
            public void onVideoStarted() {
                listener.onVideoStarted();
            }

            @Override
            public void onVideoCompleted() {
                listener.onVideoCompleted();
            }
        };
        return this;
    }
}
