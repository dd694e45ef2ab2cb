// Stand-in (stubs/): the Capture service (scanner service); see the class comment and the README.
package com.belvomex.capture.service;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Capture service (the scanner service the Companion app runs): a JSON-RPC 2.0
 * server at http://127.0.0.1:PORT/capture/v1/api (default port 18481). It keeps the handles of
 * clients, reverse clients (extensions) and their devices, and routes between them:
 * <ul>
 * <li>getproperty/setproperty on a device handle, or on a property a reverse client serves (its
 * propertyIDs), become troyget/troysetpropertyrequests polled by that reverse client
 * (troywaitforrequest); its troyget/troysetpropertyresponse answers the caller;</li>
 * <li>a device opened by a reverse client (troyopendevice) reaches the clients as a device arrival
 * event, its close (troyclose) as a removal, its troynotifyevent events as they are, all polled by
 * the clients (waitforevent).</li>
 * </ul>
 * troyopenreverseclient answers -93 unless the app key is one of the registered ones; an unknown
 * handle is -11; a poll with nothing to answer within POLL_MS is error 1.
 */
public class CaptureService {
    public static final int DEFAULT_PORT = 18481;
    static final long POLL_MS = 2000;
    static final long ANSWER_MS = 10000;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "CaptureService");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<String> mAppKeys = new HashSet<>();
    private final Map<Integer, Peer> mPeers = new HashMap<>();
    private final Map<Integer, Queue<CompletableFuture<JSONObject>>> mPending = new HashMap<>();
    private int mLastHandle;

    /** A client (owner 0), a reverse client (owner: its client) or a device (owner: its reverse client). */
    private static class Peer {
        final int owner;
        final JSONObject info;
        final LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

        Peer(int owner, JSONObject info) {
            this.owner = owner;
            this.info = info;
        }
    }

    public CaptureService(int port, AppKey... appKeys) throws IOException {
        for (AppKey appKey : appKeys) {
            mAppKeys.add(appKey.toJsonObject().toString());
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/capture/v1/api", this::handle);
        mServer.setExecutor(mExecutor);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject response = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            response.put("jsonrpc", "2.0").put("id", request.opt("id"));
            try {
                response.put("result", answer(request.getString("method"), request.optJSONObject("params")));
            } catch (RpcException e) {
                response.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
            }
        } catch (JSONException | InterruptedException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String method, JSONObject params) throws JSONException, RpcException, InterruptedException {
        int handle = params == null ? 0 : params.optInt("handle");
        switch (method) {
            case "openclient":
                return new JSONObject().put("handle", openClient());
            case "troyopenreverseclient":
                return new JSONObject().put("handle", openReverseClient(params));
            case "waitforevent":
            case "troywaitforrequest":
                JSONObject next = peer(handle).queue.poll(POLL_MS, TimeUnit.MILLISECONDS);
                if (next == null || next.length() == 0) throw new RpcException(1, "Nothing to answer");
                return next;
            case "troyopendevice":
                return new JSONObject().put("handle", openDevice(handle, params));
            case "troyclose":
            case "close":
                close(handle);
                return new JSONObject();
            case "getproperty":
            case "setproperty":
                return awaitAnswer(handle, askReverseClient(method, handle, params.getJSONObject("property")));
            case "troygetpropertyresponse":
            case "troysetpropertyresponse":
                answerPropertyRequest(handle, params);
                return new JSONObject();
            case "troynotifyevent":
                notifyClients(handle, params.getJSONObject("event"));
                return new JSONObject();
            default:
                throw new RpcException(-32601, "Method not found: " + method);
        }
    }

    private synchronized int openClient() throws JSONException {
        int handle = add(0, null);
        for (Map.Entry<Integer, Peer> device : mPeers.entrySet()) {
            if (device.getValue().info != null && device.getValue().info.has("guid")) {
                mPeers.get(handle).queue.add(deviceEvent(Event.DEVICE_ARRIVAL, device.getKey(), device.getValue().info));
            }
        }
        return handle;
    }

    private synchronized int openReverseClient(JSONObject params) throws JSONException, RpcException {
        AppKey appKey = new AppKey(params.optString("appkey"), params.optString("appid"), params.optString("developerid"));
        if (!mAppKeys.contains(appKey.toJsonObject().toString())) {
            throw new RpcException(-93, "The application key does not match the application");
        }
        Peer client = peer(params.optInt("capturehandle"));
        if (client.owner != 0 || client.info != null) {
            throw new RpcException(-11, "Not a client handle");
        }
        return add(params.optInt("capturehandle"), new JSONObject().put("propertyIDs", params.optJSONArray("propertyIDs")));
    }

    private synchronized int openDevice(int reverseClient, JSONObject params) throws JSONException, RpcException {
        peer(reverseClient);
        JSONObject info = new JSONObject().put("guid", params.getString("guid")).put("name", params.optString("name"))
                .put("type", params.optInt("type"));
        int handle = add(reverseClient, info);
        notifyClients(handle, deviceEvent(Event.DEVICE_ARRIVAL, handle, info));
        return handle;
    }

    /** Closes a handle and what it owns; a closed device reaches the clients as a removal. */
    private synchronized void close(int handle) throws JSONException, RpcException {
        Peer peer = peer(handle);
        for (Integer owned : mPeers.keySet().toArray(new Integer[0])) {
            if (mPeers.containsKey(owned) && mPeers.get(owned).owner == handle) {
                close(owned);
            }
        }
        if (peer.info != null && peer.info.has("guid")) {
            notifyClients(handle, deviceEvent(Event.DEVICE_REMOVAL, handle, peer.info));
        }
        mPeers.remove(handle);
        peer.queue.add(new JSONObject()); // ends a pending poll
    }

    private synchronized CompletableFuture<JSONObject> askReverseClient(String method, int handle, JSONObject property)
            throws JSONException, RpcException {
        Peer peer = peer(handle);
        int target = peer.info != null && peer.info.has("guid") ? peer.owner : 0;
        for (Map.Entry<Integer, Peer> entry : mPeers.entrySet()) {
            JSONArray ids = entry.getValue().info == null ? null : entry.getValue().info.optJSONArray("propertyIDs");
            for (int i = 0; target == 0 && ids != null && i < ids.length(); i++) {
                if (ids.getInt(i) == property.getInt("id")) target = entry.getKey();
            }
        }
        if (target == 0) throw new RpcException(-15, "Property not supported");
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        mPending.computeIfAbsent(handle, h -> new ArrayDeque<>()).add(answer);
        mPeers.get(target).queue.add(new JSONObject().put("method", "troy" + method + "request")
                .put("params", new JSONObject().put("handle", handle).put("property", property)));
        return answer;
    }

    /** The reverse client's answer: the property, or its error as the caller's error. */
    private JSONObject awaitAnswer(int handle, CompletableFuture<JSONObject> pending)
            throws JSONException, RpcException, InterruptedException {
        JSONObject answer;
        try {
            answer = pending.get(ANSWER_MS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | TimeoutException e) {
            synchronized (this) {
                mPending.get(handle).remove(pending);
            }
            throw new RpcException(-32000, "No answer from the extension");
        }
        JSONObject error = answer.optJSONObject("error");
        if (error != null) throw new RpcException(error.optInt("code"), error.optString("message"));
        return new JSONObject().put("handle", handle).put("property", answer.get("property"));
    }

    private synchronized void answerPropertyRequest(int handle, JSONObject params) throws RpcException {
        Queue<CompletableFuture<JSONObject>> pending = mPending.get(handle);
        if (pending == null || pending.isEmpty()) throw new RpcException(-11, "No request pending for this handle");
        pending.remove().complete(params);
    }

    private synchronized void notifyClients(int device, JSONObject event) throws JSONException {
        for (Peer peer : mPeers.values()) {
            if (peer.owner == 0) {
                peer.queue.add(new JSONObject(event.toString()).put("handle", device));
            }
        }
    }

    private static JSONObject deviceEvent(int id, int handle, JSONObject info) throws JSONException {
        return new JSONObject().put("id", id).put("handle", handle).put("value", info);
    }

    private int add(int owner, JSONObject info) {
        mPeers.put(++mLastHandle, new Peer(owner, info));
        return mLastHandle;
    }

    private synchronized Peer peer(int handle) throws RpcException {
        Peer peer = mPeers.get(handle);
        if (peer == null) throw new RpcException(-11, "Invalid handle " + handle);
        return peer;
    }

    static class RpcException extends Exception {
        final int code;

        RpcException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Runs the service: [port [appKey appId developerId]...]. */
    public static void main(String[] args) throws IOException {
        AppKey[] appKeys = new AppKey[Math.max(0, (args.length - 1) / 3)];
        for (int i = 0; i < appKeys.length; i++) {
            appKeys[i] = new AppKey(args[1 + 3 * i], args[2 + 3 * i], args[3 + 3 * i]);
        }
        new CaptureService(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, appKeys).start();
    }
}
