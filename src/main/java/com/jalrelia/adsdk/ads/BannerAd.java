/*
 * Builder collects a context, parent view and listener. showAd asks AdInfosManager for a
 * banner-type ad and, on success, hands the returned model to the olosdk BannerAd, which renders
 * it into the parent view. Load failures are wrapped in AdException and passed on when a listener
 * is set. setAdSize is not called, so the renderer keeps its width and height of 0.
 */
package com.jalrelia.adsdk.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.jalrelia.adsdk.core.AdException;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;

/**
 * Entry point for a banner: fetches a banner ad and shows it in the parent view.
 */
public class BannerAd {
    private final Context context;
    private final ViewGroup parentView;
    private final AdListener adListener;

    private BannerAd(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        adListener = builder.adListener;
    }

    /**
     * Returns nothing; results reach the caller only through adListener.
     */
    public static void showAd(final BannerAd ad) {
        AdInfosManager.loadAd(ad.context, AdInfosManager.AD_TYPE_BANNER, new AdInfosManager.OnAdLoadListener() {
            @Override
            public void onAdLoad(AdModel model) {
                // A new renderer for each loaded ad; the instance is not kept anywhere.
                new com.jalrelia.ads.olosdk.BannerAd()
                        .setAdParentView(ad.parentView)
                        .setAdModel(model)
                        .setAdListener(ad.adListener)
                        .loadAd(ad.context);
            }

            @Override
            public void onError(Exception e) {
                // Without a listener the error goes nowhere.
                if (ad.adListener != null) {
                    ad.adListener.onAdError(new AdException(e));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private ViewGroup parentView;
        private AdListener adListener;

        /**
         * Only the context is required; the parent view and listener stay null unless set.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdParentView(ViewGroup parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public BannerAd build() {
            return new BannerAd(this);
        }
    }
}
