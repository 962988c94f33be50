package com.ixverio.mobile.android_pos_v12;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import odooserver.StubOdooServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in Odoo server, started once per JVM, and the Android host's part for
 * what Robolectric only records (started services) or pauses (the main looper).
 */
public class TestOdoo {

    private static StubOdooServer server;

    /** The stand-in server on 127.0.0.1, on a free port. */
    public static synchronized StubOdooServer server() {
        if (server == null) {
            server = StubOdooServer.start(0);
        }
        return server;
    }

    /** The server's address as Login stores it, "http://127.0.0.1:PORT". */
    public static String url() {
        return "http://127.0.0.1:" + server().getPort();
    }

    /**
     * Runs every service recorded by startService, as the host would: an IntentService's
     * onHandleIntent, another service's onStartCommand, until none is left.
     */
    public static void runStartedServices(Context context) throws Exception {
        Application application = (Application) context.getApplicationContext();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
            if (controller.get() instanceof IntentService) {
                onHandleIntent.invoke(controller.get(), intent);
            } else {
                controller.startCommand(0, 1);
            }
        }
    }

    /** Idles the main looper, moving its clock on, until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Condition not met within 20 s");
            }
            Thread.sleep(20);
        }
    }
}
