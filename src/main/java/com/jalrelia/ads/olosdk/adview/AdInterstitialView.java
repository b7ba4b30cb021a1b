package com.jalrelia.ads.olosdk.adview;

import android.content.Context;

public class AdInterstitialView extends AdBannerView {

    public AdInterstitialView(Context context) {
        super(context, null);
    }

    @Override
    public void setAdWidth(int adWidth) {
        // The argument is ignored: always two thirds of the screen width, e.g. 1080 / 3 * 2 = 720.
        int width = SCREEN_WIDTH / 3 * 2;
        super.setAdWidth(width);
    }

    @Override
    public void setAdHeight(int adHeight) {
        int height = SCREEN_HEIGHT / 3 * 2;
        super.setAdHeight(height);
    }
}
