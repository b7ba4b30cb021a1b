/*
 * Flow ad type; adds nothing to the IBaseAd setup.
 */
package com.jalrelia.adsdk.core.interfaces;

public interface IFlowAd extends IBaseAd {
}
