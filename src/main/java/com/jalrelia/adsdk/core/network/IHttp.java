package com.jalrelia.adsdk.core.network;

import com.jalrelia.adsdk.core.network.callback.DownloadCallback;
import com.jalrelia.adsdk.core.network.callback.HttpCallback;

import java.io.File;
import java.io.OutputStream;

public interface IHttp {
    void get(String url, HttpCallback callback);

    void post(String url, String params, HttpCallback callback);

    void download(String url, File file, DownloadCallback callback);

    void download(String url, OutputStream os, DownloadCallback callback);
}
