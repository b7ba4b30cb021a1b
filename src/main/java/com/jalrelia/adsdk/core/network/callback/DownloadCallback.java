package com.jalrelia.adsdk.core.network.callback;

public interface DownloadCallback {
    /**
     * progress in whole percent; totalSize in bytes (-1 when unknown).
     */
    void donwload(int progress, int totalSize);

    void downloadSuccess();

    void downloadError(Exception e);
}
