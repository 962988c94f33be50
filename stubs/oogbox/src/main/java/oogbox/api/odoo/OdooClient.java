// Stand-in for the oogbox.api.odoo JSON-RPC client (not served by any registry), written for this
// project from its callers: only the members the app calls.
package oogbox.api.odoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import oogbox.api.odoo.client.AuthError;
import oogbox.api.odoo.client.OdooVersion;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.helper.utils.OArguments;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.helper.utils.OdooValues;
import oogbox.api.odoo.client.listeners.AuthenticateListener;
import oogbox.api.odoo.client.listeners.IOdooResponse;
import oogbox.api.odoo.client.listeners.OdooConnectListener;
import oogbox.api.odoo.client.listeners.OdooErrorListener;

/**
 * A JSON-RPC client for an Odoo server. Every request is an HTTP POST made on its own background
 * thread; its answer, or its error, is posted to the main looper. The session id, given to the
 * builder or received from authenticate, goes with every request as the session_id cookie.
 */
public class OdooClient {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static final String ACCESS_DENIED = "odoo.exceptions.AccessDenied";
    private static final AtomicInteger requestCounter = new AtomicInteger();

    private final String host;
    private final boolean synchronizedRequests;
    private final OdooConnectListener connectListener;
    private final OdooErrorListener errorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile String sessionId;
    private volatile boolean connecting = false;
    private volatile boolean connected = false;

    private OdooClient(Builder builder) {
        host = builder.host;
        sessionId = builder.session;
        synchronizedRequests = builder.synchronizedRequests;
        connectListener = builder.connectListener;
        errorListener = builder.errorListener;
    }

    public static class Builder {

        private String host;
        private String session;
        private boolean synchronizedRequests = false;
        private OdooConnectListener connectListener;
        private OdooErrorListener errorListener;

        /**
         * The context is not needed: requests run on their own threads and answers go to the
         * main looper.
         */
        public Builder(Context context) {
        }

        /**
         * The server as "http://host[:port]", with no path.
         */
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * A session id from an earlier authenticate, sent with every request.
         */
        public Builder setSession(String session) {
            this.session = session;
            return this;
        }

        /**
         * With true, this client's requests are sent one at a time; with false (the default) they
         * are sent side by side.
         */
        public Builder setSynchronizedRequests(boolean synchronizedRequests) {
            this.synchronizedRequests = synchronizedRequests;
            return this;
        }

        public Builder setConnectListener(OdooConnectListener connectListener) {
            this.connectListener = connectListener;
            return this;
        }

        /**
         * Told when the connect fails: a bad URL, a server that cannot be reached, or an answer
         * that is not Odoo's.
         */
        public Builder setErrorListener(OdooErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Builds the client and starts its connect.
         */
        public OdooClient build() {
            OdooClient client = new OdooClient(this);
            client.connect();
            return client;
        }
    }

    /**
     * Asks the server for its version. On an answer the client is connected and the connect
     * listener is told; on a failure the error listener is. While a connect is running or after
     * one has succeeded, this does nothing. Other requests do not wait for it.
     */
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        request("/web/webclient/version_info", new HashMap<String, Object>(), new ResponseHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                connecting = false;
                connected = true;
                if (connectListener != null) {
                    connectListener.onConnected(new OdooVersion((Map<String, Object>) result));
                }
            }

            @Override
            public void onError(OdooErrorException error) {
                connecting = false;
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The server's database names, as the list under "result".
     */
    public void getDatabases(IOdooResponse response) {
        request("/web/database/list", new HashMap<String, Object>(), new OdooResponseHandler(response));
    }

    /**
     * Signs in. On success the session id the server gives is kept for this client's later
     * requests. A refused login ends in onLoginFail(AuthenticationFailed), any other failure in
     * onLoginFail(UnknownError).
     */
    public void authenticate(String login, String password, String database, final AuthenticateListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("db", database);
        params.put("login", login);
        params.put("password", password);
        request("/web/session/authenticate", params, new ResponseHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                OdooUser user = new OdooUser((Map<String, Object>) result);
                sessionId = user.sessionId;
                listener.onLoginSuccess(user);
            }

            @Override
            public void onError(OdooErrorException error) {
                if (ACCESS_DENIED.equals(error.odooException)) {
                    listener.onLoginFail(AuthError.AuthenticationFailed);
                } else {
                    listener.onLoginFail(AuthError.UnknownError);
                }
            }
        });
    }

    /**
     * Reads the records of a model that match the domain. An empty fields list reads every field,
     * a limit of 0 means no limit and a null sort keeps the server's order. The result holds
     * "length" and "records".
     */
    public void searchRead(String model, ODomain domain, OdooFields fields, int offset, int limit, String sort, IOdooResponse response) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("domain", domain);
        params.put("fields", fields);
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("sort", sort == null ? "" : sort);
        params.put("context", new HashMap<String, Object>());
        request("/web/dataset/search_read", params, new OdooResponseHandler(response));
    }

    /**
     * Writes the values to each of the records; the result is Odoo's true under "result".
     */
    public void write(String model, Integer[] ids, OdooValues values, IOdooResponse response) {
        callKw(model, "write", Arrays.<Object>asList(Arrays.asList(ids), values), response);
    }

    /**
     * Creates a record; the result is its id under "result".
     */
    public void create(String model, OdooValues values, IOdooResponse response) {
        callKw(model, "create", Arrays.<Object>asList(values), response);
    }

    /**
     * Calls a model method with the arguments; the method's answer is the result.
     */
    public void call_kw(String model, String method, OArguments arguments, IOdooResponse response) {
        callKw(model, method, arguments, response);
    }

    private void callKw(String model, String method, List<Object> arguments, IOdooResponse response) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("method", method);
        params.put("args", arguments);
        params.put("kwargs", new HashMap<String, Object>());
        request("/web/dataset/call_kw", params, new OdooResponseHandler(response));
    }

    /**
     * What a request's answer goes to, on the main thread.
     */
    private interface ResponseHandler {

        void onResult(Object result);

        void onError(OdooErrorException error);
    }

    private static class OdooResponseHandler implements ResponseHandler {

        private final IOdooResponse response;

        OdooResponseHandler(IOdooResponse response) {
            this.response = response;
        }

        @Override
        public void onResult(Object result) {
            response.onResult(new OdooResult(result));
        }

        @Override
        public void onError(OdooErrorException error) {
            response.onError(error);
        }
    }

    private void request(final String path, final Map<String, Object> params, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result;
                    if (synchronizedRequests) {
                        synchronized (OdooClient.this) {
                            result = send(path, params);
                        }
                    } else {
                        result = send(path, params);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(result);
                        }
                    });
                } catch (final OdooErrorException error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(error);
                        }
                    });
                }
            }
        }, "OdooClient" + path).start();
    }

    /**
     * Posts one JSON-RPC call and returns its "result". An "error" answer, an HTTP error, a bad
     * URL, an unreachable server or an answer that is not JSON throws OdooErrorException.
     */
    @SuppressWarnings("unchecked")
    private Object send(String path, Map<String, Object> params) throws OdooErrorException {
        Map<String, Object> body = new HashMap<>();
        body.put("jsonrpc", "2.0");
        body.put("method", "call");
        body.put("params", params);
        body.put("id", requestCounter.incrementAndGet());
        String responseText;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (sessionId != null && !sessionId.isEmpty()) {
                connection.setRequestProperty("Cookie", "session_id=" + sessionId);
            }
            OutputStream output = connection.getOutputStream();
            output.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            output.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new OdooErrorException("HTTP " + status + " " + connection.getResponseMessage() + " for " + host + path, null);
            }
            responseText = readAll(connection.getInputStream());
            connection.disconnect();
        } catch (IOException | IllegalArgumentException e) {
            throw new OdooErrorException(e);
        }

        Map<String, Object> response;
        try {
            response = gson.fromJson(responseText, Map.class);
        } catch (JsonParseException e) {
            throw new OdooErrorException(e);
        }
        if (response == null) {
            throw new OdooErrorException("Empty answer from " + host + path, null);
        }
        if (response.containsKey("error")) {
            Map<String, Object> error = (Map<String, Object>) response.get("error");
            Map<String, Object> data = (Map<String, Object>) error.get("data");
            if (data != null) {
                throw new OdooErrorException((String) data.get("message"), (String) data.get("name"));
            }
            throw new OdooErrorException((String) error.get("message"), null);
        }
        return response.get("result");
    }

    private static String readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        input.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
