/*
 * A banner without a parent whose size setters ignore their argument and always use two thirds of
 * the screen.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;

public class AdInterstitialView extends AdBannerView {

    public AdInterstitialView(Context context) {
        super(context, null);
    }

    @Override
    public void setAdWidth(int adWidth) {
        // The division happens first; for example, a 1080-pixel screen gives 360 * 2 = 720.
        super.setAdWidth(SCREEN_WIDTH / 3 * 2);
    }

    @Override
    public void setAdHeight(int adHeight) {
        super.setAdHeight(SCREEN_HEIGHT / 3 * 2);
    }
}
