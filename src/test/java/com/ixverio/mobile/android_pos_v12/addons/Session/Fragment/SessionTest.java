/*
 * Drives the Session fragment inside a Dashboard against the shared test server, through its real
 * XML-RPC calls and the CashControl dialog. Each test creates a fresh pos.config with a cash
 * journal of its own plus sessions in a chosen state, opens the screen from the home tile, clicks
 * row buttons, and polls with TestOdoo.waitFor until the server or the UI shows the result. Rows
 * are found by the "Shop <id>" name config() writes after creating the config. After each test it
 * waits for every XML-RPC callback thread to end, so no reply runs into the next test.
 */
package com.ixverio.mobile.android_pos_v12.addons.Session.Fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.DashboardTest;
import com.ixverio.mobile.android_pos_v12.addons.orders.Fragment.Order;
import com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountBankStatementSyncService;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Session screen against the stand-in server: each test works on a config of its own. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); each test calls open() before using host or screen.
     */
    private Dashboard host;
    private Session screen;

    @Before
    public void signIn() {
        // Each test starts signed in as the demo user, so the screen's calls carry a valid
        // session.
        TestOdoo.signIn(context);
    }

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void listsEachConfigWithTheLabelOfItsSession() {
        int config = config(true);
        session(config, "opening_control");
        open();
        // Cash control plus an opening_control session: the row offers Open Session and hides the
        // close button.
        assertEquals("Open Session", button(config, R.id.btnConfigState).getText().toString());
        assertEquals(View.GONE, button(config, R.id.btnCloseSession).getVisibility());
        // The responsible person is the session user's name as the server returns it.
        assertEquals("Administrator", ((TextView) row(config).findViewById(R.id.tv_responsiblePerson)).getText().toString());
    }

    @Test
    public void newSessionIsOpenedOnTheServerAndASecondIsRefused() {
        int config = config(false);
        open();
        // Opened elsewhere after the list was read: the server refuses a second one.
        int elsewhere = session(config, "opened");
        button(config, R.id.btnConfigState).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith never meets a null.
        TestOdoo.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Another session is already opened"));

        // Closing the other session clears the way for the second click to create and open one.
        TestOdoo.server().write("pos.session", elsewhere, state("closed"));
        button(config, R.id.btnConfigState).performClick();
        TestOdoo.waitFor(() -> "Resume Session".equals(button(config, R.id.btnConfigState).getText().toString()));
        // Exactly one opened session on the config shows that the refused click created nothing.
        List<Map<String, Object>> opened = TestOdoo.server().searchRead("pos.session",
                Arrays.asList(Arrays.asList("config_id", "=", config), Arrays.asList("state", "=", "opened")));
        assertEquals(1, opened.size());
    }

    @Test
    public void openSessionSetsTheOpeningBalanceAndOpensIt() {
        int config = config(true);
        int session = session(config, "opening_control");
        open();
        button(config, R.id.btnConfigState).performClick();
        // A lone "." is refused with a toast and the dialog stays up for the next amount.
        confirmCashControl(".");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        confirmCashControl("120.50");
        TestOdoo.waitFor(() -> "Resume Session".equals(button(config, R.id.btnConfigState).getText().toString()));
        Map<String, Object> record = read(session);
        assertEquals("opened", record.get("state"));
        // Typed as "120.50", stored as a 120.5 start balance.
        assertEquals(120.5, (Double) record.get("cash_register_balance_start"), 0.001);
    }

    @Test
    public void resumeStoresTheSessionForOrdersAndPayment() {
        // Sign-in's statement sync, before the session is made.
        AccountBankStatementSyncService.startService(context, false);
        TestOdoo.runStartedServices(context);
        DbHelper local = OrderTestData.local(context);
        int synced = TestOdoo.server().searchRead("account.bank.statement", Arrays.asList()).size();
        // Waits until the local database holds as many statements as the server, so the ones
        // checked later can only come from the new session.
        TestOdoo.waitFor(() -> local.getLocalCountOfAccBankJr() == synced);
        int config = config(false);
        int session = session(config, "opened");
        open();
        button(config, R.id.btnConfigState).performClick();
        // Resume stores session id, config id and session name at once, so they are readable
        // straight after the click.
        assertEquals(session, SharedData.getSessionId(context));
        assertEquals(config, SharedData.getConfigId(context));
        assertEquals(read(session).get("name"), SharedData.getSessionName(context));
        // Runs the posted switch to the Order screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Order);

        // Its statements, made after sign-in's sync, are stored for its payments.
        TestOdoo.runStartedServices(context);
        for (Map<String, Object> statement : TestOdoo.server().searchRead("account.bank.statement",
                Arrays.asList(Arrays.asList("pos_session_id", "=", session)))) {
            // journal_id arrives as an id-and-name list; its id keys the local lookup.
            String journal = String.valueOf(((List<?>) statement.get("journal_id")).get(0));
            // Each of the session's statements must be stored locally under its journal and
            // session id.
            TestOdoo.waitFor(() -> statement.get("id").equals(local.GetStatementId(journal, String.valueOf(session))));
        }
    }

    @Test
    public void closeWithCashControlCountsTheCashThenValidates() {
        int config = config(true);
        int session = session(config, "opening_control");
        // Opened directly on the server, skipping the opening dialog.
        TestOdoo.server().write("pos.session", session, state("opened"));
        for (Map<String, Object> statement : TestOdoo.server().searchRead("account.bank.statement",
                Arrays.asList(Arrays.asList("pos_session_id", "=", session)))) {
            // A 20.0 start balance on each of the session's statements, which the closing dialog
            // must show.
            TestOdoo.server().write("account.bank.statement", (Integer) statement.get("id"), singleton("balance_start", 20.0));
        }
        open();
        button(config, R.id.btnCloseSession).performClick();
        // With no transactions the closing balance equals the opening one: 20.00 + 00.00 = 20.00.
        TestOdoo.waitFor(() -> cashControlShows(R.id.tvOpeningBalance, "20.00") && cashControlShows(R.id.tvTransaction, "00.00")
                && cashControlShows(R.id.tvClosingBalance, "20.00"));
        // Counting 75 moves the session to closing_control, and the row then offers validation.
        confirmCashControl("75");
        TestOdoo.waitFor(() -> button(config, R.id.btnCloseSession).getVisibility() == View.VISIBLE
                && "Validate Closing & Post Entries".equals(button(config, R.id.btnCloseSession).getText().toString()));
        assertEquals("closing_control", read(session).get("state"));

        // Validating closes the session and keeps the counted 75 as its real end balance.
        button(config, R.id.btnCloseSession).performClick();
        TestOdoo.waitFor(() -> "closed".equals(read(session).get("state")));
        assertEquals(75.0, (Double) read(session).get("cash_register_balance_end_real"), 0.001);
    }

    @Test
    public void cashControlClosedBeforeItsRepliesLetsThemGo() throws InterruptedException {
        // Collects exceptions from every thread; the previous handler is put back in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            int config = config(true);
            int session = session(config, "opened");
            open();
            // The server holds the totals and open_cashbox replies until the dialog is gone.
            synchronized (TestOdoo.server()) {
                CashControl.newInstance(session, config, "closing").show(screen.getChildFragmentManager(), CashControl.TAG);
                confirmCashControl("75");
                // Gives the dialog's requests time to reach the server, which holds them while
                // this lock is taken.
                Thread.sleep(500);
                ((CashControl) screen.getChildFragmentManager().findFragmentByTag(CashControl.TAG)).dismiss();
                // Runs the dismissal before the lock is released and the held replies come back.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Lets the released replies run their callbacks; any crash they cause lands in
            // crashes.
            Thread.sleep(1000);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void closeWithoutCashControlClosesAtOnce() {
        int config = config(false);
        int session = session(config, "opened");
        open();
        button(config, R.id.btnCloseSession).performClick();
        // Without cash control the close button closes the session directly; the row then hides
        // that button.
        TestOdoo.waitFor(() -> "closed".equals(read(session).get("state")));
        TestOdoo.waitFor(() -> button(config, R.id.btnCloseSession).getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------- the screen

    /** The home screen's Session tile. */
    private void open() {
        // A new Dashboard on each call; position 3 is the Session tile.
        host = Robolectric.buildActivity(Dashboard.class).setup().get();
        DashboardTest.openTile(host, 3);
        screen = (Session) host.getSupportFragmentManager().findFragmentById(R.id.container);
        // The list gets its adapter once the screen's server replies are in.
        TestOdoo.waitFor(() -> list().getAdapter() != null);
    }

    private RecyclerView list() {
        return screen.getView().findViewById(R.id.rvSession);
    }

    /** The row of a config, laid out. */
    private View row(int config) {
        String name = "Shop " + config;
        RecyclerView list = list();
        // A tall exact box so that rows further down the shared server's config list are laid out
        // and searchable too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matched by name because configs from other tests share the list, so positions vary.
            if (name.equals(((TextView) row.findViewById(R.id.tv_configName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private Button button(int config, int id) {
        return row(config).findViewById(id);
    }

    private boolean cashControlShows(int id, String text) {
        Fragment dialog = screen.getChildFragmentManager().findFragmentByTag(CashControl.TAG);
        // False while the dialog is not shown, so waitFor keeps polling.
        return dialog != null && text.equals(((TextView) dialog.getView().findViewById(id)).getText().toString());
    }

    /** Waits for CashControl, types the amount and confirms it. */
    private void confirmCashControl(String amount) {
        // The dialog appears after the click's work completes, so it is awaited before typing.
        TestOdoo.waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(CashControl.TAG) != null);
        Fragment dialog = screen.getChildFragmentManager().findFragmentByTag(CashControl.TAG);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.edAmount)).setText(amount);
        view.findViewById(R.id.btnConfirm).performClick();
    }

    // ---------------------------------------------------------------- the server

    private static int config(boolean cashControl) {
        Map<String, Object> values = new HashMap<>();
        // A cash journal of its own, so its cash register starts from nothing.
        Map<String, Object> cash = new HashMap<>();
        cash.put("name", "Cash");
        cash.put("type", "cash");
        cash.put("default_debit_account_id", 2);
        cash.put("profit_account_id", 4);
        cash.put("loss_account_id", 5);
        // Odoo's (6, 0, ids) command sets journal_ids to exactly the new cash journal and journal
        // 3.
        values.put("journal_ids", Arrays.asList(Arrays.asList(6, 0, Arrays.asList(TestOdoo.server().create("account.journal", cash), 3))));
        values.put("journal_id", 1);
        values.put("cash_control", cashControl);
        values.put("pricelist_id", 1);
        int id = TestOdoo.server().create("pos.config", values);
        // The name uses the id, known only after create, hence the second write.
        TestOdoo.server().write("pos.config", id, singleton("name", "Shop " + id));
        return id;
    }

    /** A session of the signed-in user on the config, brought to this state. */
    private static int session(int config, String state) {
        // Created with only config_id, then moved to the wanted state by a write.
        int id = TestOdoo.server().create("pos.session", singleton("config_id", config));
        TestOdoo.server().write("pos.session", id, state(state));
        return id;
    }

    private static Map<String, Object> read(int session) {
        // get(0) throws if no session has this id.
        return TestOdoo.server().searchRead("pos.session", Arrays.asList(Arrays.asList("id", "=", session))).get(0);
    }

    private static Map<String, Object> state(String state) {
        return singleton("state", state);
    }

    private static Map<String, Object> singleton(String field, Object value) {
        // A mutable one-entry map of field values for create and write.
        Map<String, Object> values = new HashMap<>();
        values.put(field, value);
        return values;
    }
}
