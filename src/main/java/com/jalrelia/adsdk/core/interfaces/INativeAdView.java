package com.jalrelia.adsdk.core.interfaces;

/**
 * Marker for the caller's View that shows a native ad.
 */
public interface INativeAdView {
}
