/*
 * Holds the behaviour shared by the ad formats: subclasses supply the context, model, listener and
 * touch parameters, and this class reports impression, click, install and open URLs through
 * AdInfosManager. It also acts on clicks and watches for installs after a download. The public
 * onAd* methods are the callbacks the formats forward from their views; each one reports where
 * relevant and then notifies the AdListener. The installReceiver field is shared by
 * registerReceiver, its own callback and unregisterReceiver.
 */
package com.jalrelia.ads.olosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.jalrelia.ads.olosdk.task.ReportTask;
import com.jalrelia.adsdk.core.AdException;
import com.jalrelia.adsdk.core.listen.AdListener;
import com.jalrelia.adsdk.core.model.AdModel;
import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd {

    protected abstract Context getContext();

    protected abstract AdModel getAdModel();

    protected abstract AdListener getAdListener();

    /**
     * Called once per report list, so each report carries the touch coordinates and shown size
     * current at that moment.
     */
    public abstract UrlParams buildParams();

    protected void click() {
        AdModel.DataBean eventDataBean = getAdModel().getEventDataBean();
        if (eventDataBean == null) return;
        AdModel.DataBean.EventBean eventBean = eventDataBean.event;
        if (eventBean == null) return;
        // The click is reported for every event key; keys other than 1 and 2 stop here.
        reportClick();
        // event key 1 opens a web page, 2 starts an app download
        if (1 == eventBean.eventKey) {
            WebVewActivity.go(getContext(), eventBean.eventValue, new ArrayList<>(eventDataBean.impression));
        } else if (2 == eventBean.eventKey) {
            Toast.makeText(getContext(), "开始下载，请稍后", Toast.LENGTH_SHORT).show();
            // buildParams is called separately for the start list and the completion list.
            List<UrlParams> reportUrls = AdInfosManager.urlParams(eventDataBean.getDownloadReportUrls(), buildParams());
            List<UrlParams> completeReportUrls = AdInfosManager.urlParams(eventDataBean.getDownloadCompleteReportUrls(), buildParams());
            AdInfosManager.downloadAd(getContext(), eventBean.eventValue, reportUrls, completeReportUrls);
            // Registered after the download starts, so the following install triggers the install
            // and open reports.
            registerReceiver();
        }
    }

    // One receiver per ad, however often it is clicked; destory unregisters it.
    private BroadcastReceiver installReceiver;

    protected void registerReceiver() {
        if (installReceiver != null) return;
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any package install fires this while it is registered; the intent data is a
                // package: URI, so getSchemeSpecificPart gives the installed package name.
                if (getAdModel() != null) {
                    AdModel.DataBean.AdsBean adInfo = getAdModel().getAdInfo();
                    if (adInfo != null) {
                        reportInstall();
                        reportInstallOpen(intent.getData().getSchemeSpecificPart());
                        // Unregistering after the first handled install keeps the reports to one
                        // per download.
                        unregisterReceiver();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered on the current context; unregisterReceiver calls getContext() again, so the
        // context must stay set until then.
        getContext().registerReceiver(br, filter);
        installReceiver = br;
    }

    protected void unregisterReceiver() {
        // Does nothing when no receiver is registered, so destory can call it whether or not a
        // download happened.
        if (installReceiver != null) {
            getContext().unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    protected void reportInstall() {
        if (getAdModel() != null) {
            AdModel.DataBean dataBean = getAdModel().getEventDataBean();
            if (dataBean != null) {
                AdInfosManager.report(AdInfosManager.urlParams(dataBean.install, buildParams()));
            }
        }
    }

    protected void reportInstallOpen(String packageName) {
        if (getAdModel() != null) {
            AdModel.DataBean dataBean = getAdModel().getEventDataBean();
            // Skipped when the model has no open URLs; ReportTask receives the package name along
            // with them.
            if (dataBean != null && dataBean.open != null) {
                ReportTask.reportOpen(getContext(), packageName, AdInfosManager.urlParams(dataBean.open, buildParams()));
            }
        }
    }

    protected void reportShow() {
        if (getAdModel() != null) {
            AdModel.DataBean dataBean = getAdModel().getEventDataBean();
            if (dataBean != null) {
                AdInfosManager.report(AdInfosManager.urlParams(dataBean.impression, buildParams()));
            }
        }
    }

    protected void reportClick() {
        if (getAdModel() != null) {
            AdModel.DataBean dataBean = getAdModel().getEventDataBean();
            if (dataBean != null) {
                AdInfosManager.report(AdInfosManager.urlParams(dataBean.click, buildParams()));
            }
        }
    }

    public void onAdShow() {
        // The impression is reported before the listener hears of it, and the listener is told
        // through onAdLoad.
        reportShow();
        if (getAdListener() != null) {
            getAdListener().onAdLoad();
        }
    }

    public void onAdClose() {
        if (getAdListener() != null) {
            getAdListener().onAdClose();
        }
    }

    public void onAdClick() {
        click();
        if (getAdListener() != null) {
            getAdListener().onAdClick();
        }
    }

    public void onAdComplete() {
        if (getAdListener() != null) {
            getAdListener().onAdCompleted();
        }
        // Assumes a non-null model and ad info; the model's ad type chooses which ad
        // AdInfosManager fetches next.
        AdInfosManager.fetchNextAd(getContext(), getAdModel().getAdInfo().adType);
    }

    public void onAdError(Exception e) {
        if (getAdListener() != null) {
            // The cause is wrapped in AdException before it reaches the listener.
            getAdListener().onAdError(new AdException(e));
        }
    }
}
