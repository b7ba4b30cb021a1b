/*
 * Native ad type, with a loadAd overload whose NativeAdListener receives the ad's data.
 */
package com.jalrelia.adsdk.core.interfaces;

import android.content.Context;

import com.jalrelia.adsdk.core.listen.NativeAdListener;

public interface INativeAd extends IBaseAd {
    <T> INativeAd loadAd(Context context, NativeAdListener<T> adListener);
}
