/*
 * Banner-only setters for size and parent view, chained like IBaseAd's.
 */
package com.jalrelia.adsdk.core.interfaces;

import android.view.ViewGroup;

public interface IBannerAd extends IBaseAd {
    IBannerAd setAdSize(int width, int height);

    IBannerAd setAdParentView(ViewGroup parentView);
}
