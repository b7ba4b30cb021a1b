/*
 * Runs a single HTTP request as a ThreadUtils.Task. doInBackground opens an HttpURLConnection,
 * writes the POST body if there is one, and on a 200 response gives the body stream to the
 * Callback's onProcessData. onSuccess turns a non-200 code into Callback.onError and otherwise
 * forwards the processed data. onFail retries by requeuing this same instance until retryCount
 * runs out. Instances are built through Builder, and newBuilder(request) copies an existing
 * request's settings back into a Builder.
 */
package com.jalrelia.adsdk.core.network.httpimpl;

import android.accounts.NetworkErrorException;
import android.support.annotation.Nullable;

import com.jalrelia.adsdk.core.utils.ThreadUtils;
import com.jalrelia.adsdk.core.utils.Utils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpRequest extends ThreadUtils.Task<Object> {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The current retryCount is copied too, so a request built from one that has already retried
     * gets only the attempts it has left.
     */
    public static Builder newBuilder(DefaultHttpRequest request) {
        Builder builder = new Builder();
        builder.url = request.url;
        builder.method = request.method;
        builder.callback = request.callback;
        builder.params = request.params;
        builder.retryCount = request.retryCount;
        return builder;
    }

    public static final class Builder {
        private String url;
        private String method;
        private Callback callback;
        private String params;
        /**
         * The default of 2 allows up to three runs in total before onError is called.
         */
        private int retryCount = 2;

        private Builder() {
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder withMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withParams(String params) {
            this.params = params;
            return this;
        }

        public Builder withRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public DefaultHttpRequest build() {
            return new DefaultHttpRequest(this);
        }
    }

    private String url;
    private String method;
    private String params;
    private Callback callback;
    private int retryCount;
    /**
     * This is set again on every doInBackground run and used by disconnect and getContentLength,
     * so it always refers to the latest attempt.
     */
    private HttpURLConnection urlConnection;

    private DefaultHttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        callback = builder.callback;
        params = builder.params;
        retryCount = builder.retryCount;
    }


    @Nullable
    @Override
    public Object doInBackground() throws Throwable {
        urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setRequestMethod(method);

        if ("POST".equals(method)) {
            urlConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so params must already be plain
            // single-byte text.
            dos.writeBytes(params);
            dos.flush();
            dos.close();
        }

        urlConnection.connect();
        int responseCode = urlConnection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = urlConnection.getInputStream();
            Object data = callback.onProcessData(this, inputStream);
            Utils.close(inputStream);
            // A null result from onProcessData is replaced by the already closed input stream.
            // This keeps the value non-null, so onSuccess still reaches callback.onSuccess.
            if (data == null) {
                data = inputStream;
            }
            return data;
        } else {
            // Non-200 codes are returned as an Integer rather than thrown, so onFail's retry does
            // not apply to them. onSuccess then turns the code into an error.
            return responseCode;
        }
    }

    @Override
    public void onSuccess(@Nullable Object data) {
        disconnect();
        if (data instanceof Integer) {
            int code = (int) data;
            // Every code other than 200 is reported as an error, with the code as the message.
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onError(this, new NetworkErrorException(String.valueOf(code)));
                return;
            }
        }
        if (data != null) {
            callback.onSuccess(data);
        }
    }

    protected void disconnect() {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    @Override
    public void onFail(Throwable t) {
        disconnect();
        // Traced with the default of 2: the first failure leaves 1 and requeues, the second leaves
        // 0 and requeues, and the third reaches -1 and reports the error wrapped in
        // NetworkErrorException.
        retryCount--;
        if (retryCount < 0) {
            callback.onError(this, new NetworkErrorException(t));
        } else {
            ThreadUtils.executeByCpu(this);
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * This is valid only after doInBackground has opened urlConnection, so it should be called
     * from within onProcessData.
     */
    public long getContentLength() {
        return urlConnection.getContentLength();
    }

    public interface Callback<T> {
        void onSuccess(T data);

        T onProcessData(DefaultHttpRequest request, InputStream inputStream) throws Exception;

        void onError(DefaultHttpRequest request, Exception e);
    }
}
