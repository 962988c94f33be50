/*
 * Gives tests one shared in-process Odoo server, a way to put the app into a signed-in state
 * against it, and helpers that do the Android host's part: running started services and pumping
 * the main looper. server() starts the server lazily, and url() builds every address from its
 * port, so signIn, authenticate and any test calling url() reach the same server. signIn
 * authenticates before writing anything, so a failed sign-in leaves SharedData untouched. waitFor
 * is the polling loop that the other helpers and many tests build on.
 */
package com.ixverio.mobile.android_pos_v12;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import odooserver.StubOdooServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in Odoo server in-process, a signed-in user, and the host's part in running services. */
public final class TestOdoo {
    /**
     * The database, login and password that authenticate posts and signIn writes into SharedData,
     * so both always agree.
     */
    public static final String DATABASE = "demo";
    public static final String USER = "admin";
    public static final String PASSWORD = "admin";

    /**
     * Shared by every test in the JVM and guarded by the class-level lock of server().
     */
    private static StubOdooServer server;

    private TestOdoo() {
    }

    /** The stand-in server, started once per JVM on a free port. */
    public static synchronized StubOdooServer server() {
        if (server == null) {
            // Port 0 asks for any free port; getPort() then reports the one chosen, which url()
            // reads.
            server = StubOdooServer.start(0);
        }
        return server;
    }

    public static String url() {
        // Rebuilt on each call from the port the server reports.
        return "http://127.0.0.1:" + server().getPort();
    }

    /** Stores in SharedData what Login stores after a successful sign-in as the demo user. */
    public static void signIn(Context context) {
        // Authenticates first so that uid, session_id and company_id come from the server's reply;
        // an AssertionError there stops the method before any SharedData write.
        JsonObject user = authenticate();
        SharedData.setURL(context, url());
        // The URL and the utility URL both point at the same server.
        SharedData.setUrlUtility(context, url());
        SharedData.setDatabaseName(context, DATABASE);
        // uid is stored as a string and company_id is read as an int, through Gson's getAsString
        // and getAsInt on the reply.
        SharedData.setID(context, user.get("uid").getAsString());
        SharedData.setUsername(context, USER);
        SharedData.setPassword(context, PASSWORD);
        SharedData.setUserSessionId(context, user.get("session_id").getAsString());
        SharedData.setCompanyID(context, user.get("company_id").getAsInt());
        SharedData.setHasLogging(context, true);
    }

    /**
     * Posts an Odoo JSON-RPC call to /web/session/authenticate and returns the reply's result
     * object; any I/O or parse failure becomes an AssertionError carrying its cause.
     */
    private static JsonObject authenticate() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + "/web/session/authenticate").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Built by concatenation; the three constants hold no characters that would need JSON
            // escaping.
            String body = "{\"jsonrpc\":\"2.0\",\"method\":\"call\",\"id\":1,\"params\":{\"db\":\"" + DATABASE
                    + "\",\"login\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}}";
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // If the reply has no result member this yields null, and signIn's first get then
                // throws.
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
            }
        } catch (Exception e) {
            throw new AssertionError("sign-in to the stand-in server failed", e);
        }
    }

    /** Plays the Android host: runs every service recorded by startService until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices(Context context) {
        // Robolectric records startService calls on the Application's shadow, so that is where the
        // queue is read.
        Application application = (Application) context.getApplicationContext();
        Intent intent;
        // Drains the queue: a service that starts another while running is picked up by a later
        // pass of this loop.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // IntentServices are driven through handleIntent on the calling thread; other
                // services get one onStartCommand with flags 0 and start id 1.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class) type, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Runs what the service posted to the main looper before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until every XML-RPC callback thread has ended: a callback that keeps its thread fails here. */
    public static void callbackThreadsEnd() {
        // Matches threads by class-name prefix, so any thread class from the axmlrpc package
        // counts.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith("de.timroes.axmlrpc")));
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs only tasks already due and does not move the looper's clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached within 20 s");
            }
            try {
                // The 50 ms pause lets background threads, such as network replies, progress
                // between polls.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
