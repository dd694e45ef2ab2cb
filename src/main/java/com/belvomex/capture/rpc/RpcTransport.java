/*
 * Callback answers a single send, with either the raw response text or onError. Listener gets each
 * polling answer as raw text, or a connection failure. CaptureClient implements Listener.
 */
package com.belvomex.capture.rpc;

/**
 * Carries rendered requests to the Capture service. subscribe starts a loop that sends the
 * generator's polling requests and hands each answer to the listener.
 */
public interface RpcTransport {
    void send(String request, Callback callback);

    void subscribe(RpcPollingRequestGenerator requestGenerator, Listener listener);

    void unsubscribe();

    interface Callback {
        void onError();

        void onResponse(String response);
    }

    interface Listener {
        void transportConnectionFailure();

        void transportReceivedNotification(String notification);
    }
}
