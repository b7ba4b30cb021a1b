/*
 * Video ad type that adds setVideoAdListener. Its listener class forwards the standard AdListener
 * calls to an optional wrapped listener and leaves the video start and completion events to
 * subclasses.
 */
package com.jalrelia.adsdk.core.interfaces;

import com.jalrelia.adsdk.core.AdException;
import com.jalrelia.adsdk.core.listen.AdListener;

public interface IVideoAd extends IBaseAd {
    IVideoAd setVideoAdListener(VideoAdListener listener);

    /**
     * Forwards the AdListener calls to the delegate (when not null) and adds the video events.
     */
    abstract class VideoAdListener implements AdListener {
        /**
         * May be null; each forwarded call checks it, so a VideoAdListener also works without a
         * delegate.
         */
        private final AdListener delegate;

        public VideoAdListener(AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdLoad() {
            if (delegate != null) delegate.onAdLoad();
        }

        @Override
        public void onAdClick() {
            if (delegate != null) delegate.onAdClick();
        }

        @Override
        public void onAdClose() {
            if (delegate != null) delegate.onAdClose();
        }

        @Override
        public void onAdCompleted() {
            if (delegate != null) delegate.onAdCompleted();
        }

        @Override
        public void onAdError(AdException e) {
            if (delegate != null) delegate.onAdError(e);
        }

        /**
         * Not forwarded: subclasses implement both video events themselves.
         */
        public abstract void onVideoStarted();

        public abstract void onVideoCompleted();
    }
}
