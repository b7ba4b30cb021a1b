/*
 * An AdListener that also receives the native ad's content as NativeAdData.
 */
package com.jalrelia.adsdk.core.listen;

import com.jalrelia.adsdk.core.model.NativeAdData;

public interface NativeAdListener<T> extends AdListener {
    void onAdLoad(NativeAdData data);
}
