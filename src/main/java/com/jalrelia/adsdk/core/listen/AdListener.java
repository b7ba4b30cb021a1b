/*
 * Callbacks for an ad's lifecycle: loaded, clicked, closed, completed, or failed with an
 * AdException.
 */
package com.jalrelia.adsdk.core.listen;

import com.jalrelia.adsdk.core.AdException;

public interface AdListener {
    void onAdLoad();

    void onAdClick();

    void onAdClose();

    void onAdCompleted();

    void onAdError(AdException e);
}
