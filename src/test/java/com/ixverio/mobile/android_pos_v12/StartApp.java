package com.ixverio.mobile.android_pos_v12;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import odooserver.StubOdooServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README, "Start the app"): starts the stand-in Odoo server on 127.0.0.1 and
 * launches the manifest's launcher activity as the Android host would. Given start.url, start.user
 * and start.password, it types them into the sign-in form and presses Next, then opens the
 * activity Login starts and runs the services it started. It saves a picture of the screen to
 * start.screen (target/screen.png). Not named *Test, so Surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubOdooServer server = StubOdooServer.start(8069);
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        String address = System.getProperty("start.url", "");
        if (!address.isEmpty()) {
            Login login = (Login) screen;
            if (connect(login, address)) {
                signIn(login, System.getProperty("start.user", ""), System.getProperty("start.password", ""));
            }
            if (login.isFinishing()) {
                screen = launch(shadowOf(login).getNextStartedActivity());
                TestOdoo.runStartedServices(context);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        File file = new File(System.getProperty("start.screen", "target/screen.png"));
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String message = ShadowToast.getTextOfLatestToast();
        System.out.println(screen.getClass().getSimpleName() + " shown" + (message == null ? "" : " (last message: " + message + ")")
                + "; picture saved to " + file.getPath());
        server.stop();
    }

    /**
     * TestOdoo.waitFor with the main looper's clock moving on while it waits, so that the steps
     * Login posts with a delay run.
     */
    static void waitFor(BooleanSupplier condition) {
        TestOdoo.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Taps the address field, types the server address two seconds later and moves on to the user
     * field, as a user would; after the second Login waits before checking an address, waits until
     * it lists the databases (true) or marks the address as wrong (false).
     */
    static boolean connect(Login login, String address) {
        EditText addressField = login.findViewById(R.id.actSelfHostedURL);
        Spinner databases = login.findViewById(R.id.spinnerDatabaseList);
        addressField.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        addressField.setText(address);
        login.findViewById(R.id.actUserName).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> addressField.getError() != null || (databases.getAdapter() != null && databases.getAdapter().getCount() > 1));
        return addressField.getError() == null;
    }

    /**
     * Picks the first database, types the user and password and presses Next; waits until Login
     * finishes or shows an error on a field.
     */
    static void signIn(Login login, String user, String password) {
        EditText userField = login.findViewById(R.id.actUserName);
        EditText passwordField = login.findViewById(R.id.edtPassword);
        ((Spinner) login.findViewById(R.id.spinnerDatabaseList)).setSelection(1);
        userField.setText(user);
        passwordField.setText(password);
        login.findViewById(R.id.next).performClick();
        waitFor(() -> login.isFinishing() || userField.getError() != null || passwordField.getError() != null);
    }
}
