/*
 * Implements the IHttp calls by building one DefaultHttpRequest per call and handing it to
 * ThreadUtils.executeByCpu, so each method returns before the request runs. The request opens the
 * connection and passes the response body to an anonymous Callback. For get and post, that
 * Callback reads the body into one string. For download, it copies the body into an output stream
 * and reports progress as it goes. Results and errors are then forwarded to the caller's
 * HttpCallback or DownloadCallback, which only ever see the final string, the progress updates, or
 * the exception.
 */
package com.jalrelia.adsdk.core.network.httpimpl;

import com.jalrelia.adsdk.core.network.IHttp;
import com.jalrelia.adsdk.core.network.callback.DownloadCallback;
import com.jalrelia.adsdk.core.network.callback.HttpCallback;
import com.jalrelia.adsdk.core.utils.ThreadUtils;
import com.jalrelia.adsdk.core.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DefaultHttpImpl implements IHttp {
    @Override
    public void get(final String url, final HttpCallback callback) {
        // Nothing is fetched on the calling thread here: the request is only queued, and the
        // callback hears about the result later.
        ThreadUtils.executeByCpu(
                DefaultHttpRequest
                        .newBuilder()
                        .withUrl(url)
                        .withMethod("GET")
                        .withCallback(new DefaultHttpRequest.Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public String onProcessData(DefaultHttpRequest request, InputStream inputStream) throws Exception {
                                // readLine drops line terminators, so a body of "a\nb" arrives as
                                // "ab". The reader also decodes with the platform default charset
                                // rather than one taken from the response.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                String line;
                                StringBuffer data = new StringBuffer();
                                while ((line = bufferedReader.readLine()) != null) {
                                    data.append(line);
                                }
                                return data.toString();
                            }

                            @Override
                            public void onError(DefaultHttpRequest request, Exception e) {
                                callback.onError(e);
                            }
                        })
                        .build());
    }

    @Override
    public void post(final String url, String params, final HttpCallback callback) {
        ThreadUtils.executeByCpu(
                DefaultHttpRequest
                        .newBuilder()
                        .withUrl(url)
                        .withParams(params)
                        .withMethod("POST")
                        .withCallback(new DefaultHttpRequest.Callback<String>() {
                            @Override
                            public String onProcessData(DefaultHttpRequest request, InputStream inputStream) throws Exception {
                                // The same line-joining as in get applies, so a multi-line
                                // response is flattened into a single line with no separators.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                String line;
                                StringBuffer data = new StringBuffer();
                                while ((line = bufferedReader.readLine()) != null) {
                                    data.append(line);
                                }
                                return data.toString();
                            }

                            @Override
                            public void onSuccess(String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onError(DefaultHttpRequest request, Exception e) {
                                callback.onError(e);
                            }
                        })
                        .build()
        );
    }

    @Override
    public void download(String url, File file, DownloadCallback callback) {
        // If the file cannot be opened, the stack trace is printed and downloadError is called.
        try {
            // The FileOutputStream is opened on the calling thread, creating or truncating the
            // file before the request is even queued. The stream-based overload then owns it and
            // closes it when the request ends.
            download(url, new FileOutputStream(file), callback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.downloadError(e);
        }
    }

    @Override
    public void download(String url, final OutputStream os, final DownloadCallback callback) {
        ThreadUtils.executeByCpu(
                DefaultHttpRequest
                        .newBuilder()
                        .withUrl(url)
                        .withMethod("GET")
                        .withCallback(new DefaultHttpRequest.Callback<Object>() {
                            @Override
                            public Object onProcessData(DefaultHttpRequest request, InputStream inputStream) throws Exception {
                                // The body is copied in 2048-byte chunks straight into os, so the
                                // whole download is never held in memory.
                                byte[] data = new byte[2048];
                                long total = 0;
                                int progress = 0;
                                // This reads the Content-Length of the open connection, which is
                                // valid here because onProcessData runs after the connection is
                                // made. It is the denominator for the percentage.
                                long contentLength = request.getContentLength();
                                int len;
                                while ((len = inputStream.read(data)) != -1) {
                                    os.write(data, 0, len);
                                    total += len;
                                    // Float division gives the whole percent. For example, with
                                    // contentLength 10000, after the first chunk total is 2048, so
                                    // 2048 / 10000 * 100 = 20.48, truncated to 20. After the
                                    // second chunk it is 40.
                                    int curr = (int) (total * 1f / contentLength * 100);
                                    // The new whole percent is posted only when it changes, not
                                    // for every 2 KB chunk; with a known length the last post is 100.
                                    if (curr != progress) {
                                        publishProgress(curr, (int) contentLength);
                                    }
                                    progress = curr;
                                }
                                os.flush();
                                // Returning null makes DefaultHttpRequest pass the input stream
                                // itself on to onSuccess, so onSuccess still runs; the value is
                                // ignored there.
                                return null;
                            }

                            // The stream is closed once the download ends, either way.
                            @Override
                            public void onSuccess(Object data) {
                                Utils.close(os);
                                callback.downloadSuccess();
                            }

                            // This is not part of Callback. Each update is posted through
                            // ThreadUtils.Deliver instead of calling the DownloadCallback directly
                            // from inside the copy loop.
                            public void publishProgress(final int progress, final int totalSize) {
                                ThreadUtils.Deliver.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.donwload(progress, totalSize);
                                    }
                                });
                            }

                            @Override
                            public void onError(DefaultHttpRequest request, Exception e) {
                                Utils.close(os);
                                callback.downloadError(e);
                            }
                        })
                        .build()
        );
    }
}
