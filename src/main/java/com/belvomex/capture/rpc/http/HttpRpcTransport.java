/*
 * Sends JSON RPC requests by HTTP POST to one endpoint, and runs a background poll that posts
 * requests from a generator and forwards each reply. One-shot send() uses its own OkHttp client
 * and reports to the caller's callback. subscribe() starts a Consumer whose Wait task runs on a
 * single-thread scheduler, with a 50 ms delay between runs. Each poll result goes through Consumer
 * to the current RpcTransport.Listener. unsubscribe() clears that listener, cancels the polling
 * calls and stops the schedule. Instances come only from Builder, which falls back to the default
 * endpoint.
 */
package com.belvomex.capture.rpc.http;

import com.belvomex.capture.rpc.RpcPollingRequestGenerator;
import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.utils.LogExceptionRunnable;
import com.belvomex.utils.StringUtils;
import com.belvomex.utils.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public final class HttpRpcTransport implements RpcTransport {
    private static final Logger log = Logger.getLogger(HttpRpcTransport.class.getName());
    /**
     * Built once at class load; if the literal were malformed, makeUrl would throw and the class
     * would fail to initialise.
     */
    private static final URL DEFAULT_API_ENDPOINT = makeUrl("http://localhost:18481/capture/v1/api");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A request may wait up to 60 s for its reply, but connecting must succeed within 600 ms.
     */
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int CONNECTION_TIMEOUT_MS = 600;

    private final URL apiEndpoint;
    private final OkHttpClient okClient;
    private final Consumer consumer;

    private static URL makeUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid DEFAULT_API_ENDPOINT");
        }
    }

    private HttpRpcTransport(URL apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
        // Client for send(): connection failures are not retried, so one failed connect goes
        // straight to the callback's onError.
        okClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        // Separate polling client whose dispatcher has one thread; Consumer.stop() cancels every
        // call on this dispatcher without touching calls made by send().
        OkHttpClient client = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        consumer = new Consumer(apiEndpoint, client);
    }

    @Override
    public void send(@Nonnull String request, @Nonnull Callback callback) {
        log.finer(StringUtils.format("▶︎ REQ: %s", request));
        okClient.newCall(new Request.Builder()
                .url(apiEndpoint)
                .post(RequestBody.create(JSON, request))
                .build())
        .enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                callback.onError();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status with a non-empty body counts as a reply. An error status, a
                // missing or unreadable body (read as "") and a network failure all end in
                // onError.
                if (response.isSuccessful()) {
                    String responseText = Ok.readResponseBody(response);
                    log.finer(StringUtils.format("◀︎ RES: %s", responseText));
                    if (!TextUtils.isEmpty(responseText)){
                        callback.onResponse(responseText);
                        return;
                    }
                }
                callback.onError();
            }
        });
    }

    @Override
    public void subscribe(@Nonnull RpcPollingRequestGenerator requestGenerator, @Nonnull Listener listener) {
        log.finer("subscribe() called with: RequestGenerator listener = [" + listener + "]");
        // A second subscribe while polling keeps the first generator and listener; the new ones
        // are dropped.
        if (!consumer.isRunning()) {
            consumer.start(requestGenerator, listener);
        }
    }

    @Override
    public void unsubscribe() {
        log.finer("unsubscribe() called");
        consumer.stop();
    }

    /**
     * thread is non-null exactly while the schedule is active. listener and requestGenerator are
     * set by start() and read on the polling thread for every run.
     */
    private static class Consumer implements Wait.Listener, HttpCallGenerator {
        private final URL endpoint;
        private final OkHttpClient okClient;
        private ScheduledFuture<?> thread;
        private RpcTransport.Listener listener;
        private RpcPollingRequestGenerator requestGenerator;

        Consumer(URL endpoint, OkHttpClient okClient) {
            this.endpoint = endpoint;
            this.okClient = okClient;
        }

        @Override
        public void onError() {
            // Reads the field once, so the null check and the call see the same value even if
            // stop() clears it in between.
            RpcTransport.Listener listener = this.listener;
            if (null != listener) {
                listener.transportConnectionFailure();
            }
        }

        @Override
        public void onResponse(String responseText) {
            RpcTransport.Listener listener = this.listener;
            if (null != listener) {
                listener.transportReceivedNotification(responseText);
            }
        }

        boolean isRunning() {
            return thread != null;
        }

        @Override
        public Call getNextCall() {
            RpcPollingRequestGenerator requestGenerator = this.requestGenerator;
            if (null != requestGenerator) {
                final String pollingRequest = requestGenerator.getPollingRequest();
                if (pollingRequest != null) {
                    return okClient.newCall(new Request.Builder()
                            .url(endpoint)
                            .post(RequestBody.create(JSON, pollingRequest))
                            .build());
                }
            }
            return null;
        }

        void start(RpcPollingRequestGenerator requestGenerator, RpcTransport.Listener listener) {
            if (isRunning()) return;
            this.listener = listener;
            this.requestGenerator = requestGenerator;
            // The first poll starts at once, and each later one starts 50 ms after the previous
            // run returns, so a long request holds back the next poll until it ends.
            this.thread = Executors.newSingleThreadScheduledExecutor()
                    .scheduleWithFixedDelay(new LogExceptionRunnable(new Wait(this, this)), 0, 50, TimeUnit.MILLISECONDS);
        }

        void stop() {
            // The listener is cleared before cancelling, so results from calls still finishing are
            // dropped by the null checks in onError and onResponse.
            listener = null;
            // Cancels queued and running calls on the polling client, including the synchronous
            // call Wait may be blocked in.
            okClient.dispatcher().cancelAll();
            if (isRunning()) {
                // Passing true lets the running poll be interrupted.
                thread.cancel(true);
                thread = null;
            }
        }
    }

    /**
     * Turns bodies into text without throwing: a missing body or an IOException gives "".
     */
    private static class Ok {
        static String readResponseBody(Response response) {
            ResponseBody responseBody = response.body();
            if (null != responseBody) {
                try {
                    return responseBody.string();
                } catch (IOException e) {
                    // ignored
                }
            }
            return "";
        }

        static String readRequestBody(Call call) {
            Buffer buffer = new Buffer();
            try {
                final RequestBody requestBody = call.request().body();
                if (null != requestBody) {
                    // Copies the request body into an okio Buffer so it can be logged as UTF-8
                    // text.
                    requestBody.writeTo(buffer);
                    return buffer.readUtf8();
                }
            } catch (IOException e) {
                // ignored
            }
            return "";
        }
    }

    /**
     * One polling step: builds the next call, runs it synchronously on the scheduler thread, and
     * reports exactly one onResponse or onError per run.
     */
    private static class Wait implements Runnable {
        private final Listener listener;
        private final HttpCallGenerator callGenerator;

        Wait(HttpCallGenerator callGenerator, Listener listener) {
            this.listener = listener;
            this.callGenerator = callGenerator;
        }

        @Override
        public void run() {
            final Call call = callGenerator != null ? callGenerator.getNextCall() : null;
            if (call != null) {
                final String requestText = Ok.readRequestBody(call);
                try {
                    log.finest(StringUtils.format("▸ REQ: %s", requestText));
                    // Executes a clone, leaving the generated call itself unexecuted, since an
                    // OkHttp call can run only once.
                    final Response response = call.clone().execute();
                    if (response.isSuccessful()) {
                        final String responseText = Ok.readResponseBody(response);
                        log.finest(StringUtils.format("◂ RES: %s", responseText));
                        if (!TextUtils.isEmpty(responseText)) {
                            listener.onResponse(responseText);
                            return;
                        }
                    }
                    // Reached for an error status or an empty body; the response is closed before
                    // falling through to onError.
                    response.close();
                } catch (IOException e) {
                    // connection failure is handled in the listener events below
                }
            }
            // Also reached when there is no call at all, so an idle generator produces an onError
            // on every run, roughly every 50 ms.
            listener.onError();
        }

        interface Listener {
            void onError();
            void onResponse(String responseText);
        }
    }

    protected interface HttpCallGenerator {
        Call getNextCall();
    }

    public static class Builder {
        private URL endpoint;
        public Builder(){}

        @SuppressWarnings("UnusedReturnValue")
        public Builder setEndpoint(URL value) {
            endpoint = value;
            return this;
        }

        public HttpRpcTransport build() {
            if (null == endpoint) {
                endpoint = DEFAULT_API_ENDPOINT;
            }
            return new HttpRpcTransport(endpoint);
        }
    }
}
