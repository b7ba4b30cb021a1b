package com.jalrelia.adsdk.core.model;

import android.view.MotionEvent;
import android.view.View;

import com.jalrelia.adsdk.core.interfaces.INativeAdView;

import java.util.List;

/** A native ad handed to the app, which binds its own view to it. */
public class NativeAdData {

    private final AdModel adModel;
    private final OnAdShowListener listener;
    private final OnClickEventListener eventListener = new OnClickEventListener();
    private INativeAdView adView;

    public interface OnAdShowListener {
        void onAdShow();

        void onAdClick();
    }

    public NativeAdData(AdModel adModel, OnAdShowListener listener) {
        this.adModel = adModel;
        this.listener = listener;
    }

    public OnClickEventListener getEventListener() {
        return eventListener;
    }

    public INativeAdView getAdView() {
        return adView;
    }

    public String getImageUrl() {
        AdModel.DataBean.AdsBean adInfo = adModel == null ? null : adModel.getAdInfo();
        return adInfo == null ? null : adInfo.media;
    }

    public List<String> getImages() {
        AdModel.DataBean.AdsBean adInfo = adModel == null ? null : adModel.getAdInfo();
        return adInfo == null ? null : adInfo.nativeImgs;
    }

    /** Keeps the view, listens to its touches and clicks, then reports the show. */
    public void bindAdView(INativeAdView view) {
        this.adView = view;
        View v = (View) view;
        v.setOnTouchListener(eventListener);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                listener.onAdClick();
            }
        });
        listener.onAdShow();
    }

    /** Records where the last down and up happened, relative to the touched view. */
    public static class OnClickEventListener implements View.OnTouchListener {
        public int downX;
        public int downY;
        public int upX;
        public int upY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = (int) event.getX();
                upY = (int) event.getY();
            }
            // Not consumed, so the click still happens.
            return false;
        }
    }
}
