package com.jalrelia.adsdk.core.network.callback;

public interface HttpCallback {
    void onSuccess(String data);

    void onError(Exception e);
}
