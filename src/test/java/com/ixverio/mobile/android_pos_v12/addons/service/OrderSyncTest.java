/*
 * Checks the two-way sync of point-of-sale orders between the local database and the Odoo server
 * that TestOdoo provides. Each test opens a session, puts orders on one side and drives a sync
 * through syncOrders. That helper clicks the "POS Orders" entry of a SyncFragment and then runs
 * the services the click started. The test then polls with TestOdoo.waitFor until the other side
 * matches. onServer reads server records with a single equality filter, lines counts what the
 * local database holds for a server order in the current session, and the threads left by
 * callbacks are ended after every test.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.OrderPaymentInfo;
import com.ixverio.mobile.android_pos_v12.addons.sync.fragment.SyncFragment;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.timroes.axmlrpc.XMLRPCClient;

import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.local;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.map;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.openSession;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.storeOrder;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderSyncTest {

    private final Context context = RuntimeEnvironment.application;

    /** Taps the Sync screen's "POS Orders" entry and runs the services it starts, as the host would. */
    private void syncOrders() throws Exception {
        // A bare AppCompatActivity hosts the fragment, so the sync screen runs without the
        // dashboard that normally opens it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SyncFragment()).commitNow();
        TestOdoo.waitFor(() -> true);
        // Only the entry titled "POS Orders" is clicked; the other entries are left alone.
        RecyclerView entries = host.findViewById(R.id.rvSyncItems);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().equals("POS Orders")) {
                entries.getChildAt(i).performClick();
            }
        }
        // The click only requests the services. TestOdoo runs them here, and the waits that follow
        // look for their results.
        TestOdoo.runStartedServices(context);
    }

    private static List<Map<String, Object>> onServer(String model, String field, Object value) {
        // The domain holds one triple, so a call such as onServer("pos.order", "partner_id", 8)
        // returns every order of partner 8, which may be more than one.
        return TestOdoo.server().searchRead(model, Collections.singletonList(Arrays.asList(field, "=", value)));
    }

    @After
    public void callbackThreadsEnd() {
        // Runs after each test, whether the test passed or failed.
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void anOrderMadeAndPaidHereArrivesThereWithItsLinesAndPayment() throws Exception {
        int sessionId = openSession(context);
        // The assertions below expect product 1 to reach the server with qty 2, discount 0 and tax
        // 2, and product 2 with qty 1, discount 10 and tax 1, which matches the two line arrays.
        int localId = storeOrder(context, "Order upload", "draft", new BigDecimal("0.58"), new BigDecimal("6.92"),
                new Object[]{1, "Coca-Cola 33cl", 2.5, 2.0, 0.0, 2},
                new Object[]{2, "Sparkling Water 50cl", 1.8, 1.0, 10.0, 1});
        // Paid in cash as Payment does: 10.00 given, 3.08 back.
        int statementId = ((Number) TestOdoo.server().searchRead("account.bank.statement", Arrays.asList(
                Arrays.asList("pos_session_id", "=", sessionId), Arrays.asList("journal_id", "=", 2))).get(0).get("id")).intValue();
        // The order is marked paid locally before the sync; amount_paid and amount_return hold the
        // cash handed over and the change given back.
        ContentValues paid = new ContentValues();
        paid.put("state", "paid");
        paid.put("amount_return", 3.08);
        paid.put("amount_paid", 10.0);
        local(context).updateSo(paid, String.valueOf(localId));
        // The payment ties the 10 paid to journal 2 and to the session's cash statement found just
        // above.
        local(context).addPaymentInfo(new OrderPaymentInfo(localId, 2, new BigDecimal("10"), 2, statementId));

        syncOrders();
        // Both halves must hold: the order exists on the server, and the local list of made-here
        // order ids is empty, which shows the local copy was dropped after the upload.
        TestOdoo.waitFor(() -> !onServer("pos.order", "partner_id", 8).isEmpty()
                && local(context).getPosOrders_LocalIds().isEmpty());
        Map<String, Object> order = onServer("pos.order", "partner_id", 8).get(0);
        // The server reference keeps the local order name as its prefix, followed by more text.
        assertEquals(true, ((String) order.get("pos_reference")).startsWith("Order upload-"));
        assertEquals("paid", order.get("state"));
        List<Map<String, Object>> lines = onServer("pos.order.line", "order_id", order.get("id"));
        assertEquals(2, lines.size());
        for (Map<String, Object> line : lines) {
            // product_id comes back as a pair whose first element is the id, so element 0 tells
            // the water line (id 2) from the cola line.
            boolean water = ((List) line.get("product_id")).get(0).equals(2);
            assertEquals(water ? 1.0 : 2.0, ((Number) line.get("qty")).doubleValue(), 0);
            assertEquals(water ? 10.0 : 0.0, ((Number) line.get("discount")).doubleValue(), 0);
            // tax_ids is compared as a whole list, so each line must carry exactly one tax.
            assertEquals(Collections.singletonList(water ? 1 : 2), line.get("tax_ids"));
        }
        List<Double> payments = new ArrayList<>();
        for (Map<String, Object> payment : onServer("account.bank.statement.line", "pos_statement_id", order.get("id"))) {
            payments.add(((Number) payment.get("amount")).doubleValue());
        }
        // Sorting fixes the order of the statement lines: -3.08, the change given back, comes
        // before 10.0, the cash received, and together they net to the 6.92 total.
        Collections.sort(payments);
        assertEquals(Arrays.asList(-3.08, 10.0), payments);
    }

    @Test
    public void anOrderMadeThereArrivesHereAtEachSync() throws Exception {
        int sessionId = openSession(context);
        DbHelper dbHelper = local(context);
        // Each pass adds one more server order and syncs again, so the second pass checks that a
        // repeated sync still brings in orders created after the first.
        for (int partner : new int[]{10, 11}) {
            // The (0, 0, values) triple is the Odoo command that creates the line together with
            // its order.
            int serverId = TestOdoo.server().create("pos.order", map("session_id", sessionId, "partner_id", partner,
                    "lines", Collections.singletonList(Arrays.asList(0, 0, map("product_id", 3, "qty", 3.0, "price_unit", 1.6)))));
            // The second sync runs in the same process as the first.
            syncOrders();
            TestOdoo.waitFor(() -> {
                for (Db_POS_Order stored : dbHelper.getAllOrdersBySession(sessionId)) {
                    // Matching is by server id, but the line lookup needs the row's local _id.
                    if (stored.getId() == serverId) {
                        List<Db_OrderLines> lines = dbHelper.getOrderLinesByLocalOrderId(stored.get_id());
                        return lines.size() == 1 && lines.get(0).getQty() == 3.0 && lines.get(0).getProduct_id() == 3;
                    }
                }
                return false;
            });
        }
    }

    @Test
    public void anOrderOrLineDroppedThereGoesHereThoughTheCountsStayEqualAndAFailureIsReported() throws Exception {
        int sessionId = openSession(context);
        // order returns the server id; kept gets two lines and dropped gets one.
        int kept = order(sessionId, 10, 2);
        int dropped = order(sessionId, 11, 1);
        syncOrders();
        // Both orders must be stored locally with their full line counts before the server side is
        // changed.
        TestOdoo.waitFor(() -> lines(kept) == 2 && lines(dropped) == 1);
        // The unlinks go through a raw XML-RPC execute_kw call as user 2, not through the TestOdoo
        // helper.
        XMLRPCClient rpc = new XMLRPCClient(new URL(TestOdoo.url() + "/xmlrpc/2/object"));
        rpc.call("execute_kw", TestOdoo.DATABASE, 2, TestOdoo.PASSWORD, "pos.order.line", "unlink",
                Collections.singletonList(onServer("pos.order.line", "order_id", kept).get(0).get("id")));
        rpc.call("execute_kw", TestOdoo.DATABASE, 2, TestOdoo.PASSWORD, "pos.order", "unlink",
                Collections.singletonList(Collections.singletonList(dropped)));
        // The server stamps write_date to the second: the new order comes a second after the first sync.
        long second = System.currentTimeMillis() / 1000;
        // Spins until the wall-clock second changes, so the order created next gets a later
        // write_date than the first sync saw.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(50);
        }
        // After dropping one order and adding this one, the test's orders on the server number two
        // again, so the order count alone does not reveal the change.
        int added = order(sessionId, 9, 1);
        syncOrders();
        TestOdoo.waitFor(() -> lines(added) == 1);
        // The kept order now has one stored line, and the dropped one is gone locally, which lines
        // reports as -1.
        assertEquals(Arrays.asList(1, -1), Arrays.asList(lines(kept), lines(dropped)));

        // With a wrong password the next sync fails, and the failure must show in notification 10.
        SharedData.setPassword(context, "wrong");
        syncOrders();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the tail of the content text is compared, so the message's first letter does not
        // matter.
        TestOdoo.waitFor(() -> shadowOf(shadowOf(notifications).getNotification(10)).getContentText().toString()
                .endsWith("rror Syncing Orders."));
    }

    private static int order(int sessionId, int partner, int lines) {
        // nCopies gives the order that many identical one-line create commands, each for product 3
        // with qty 1 and price 1.6.
        return TestOdoo.server().create("pos.order", map("session_id", sessionId, "partner_id", partner, "lines",
                Collections.nCopies(lines, Arrays.asList(0, 0, map("product_id", 3, "qty", 1.0, "price_unit", 1.6)))));
    }

    /** The number of lines stored here for the order with that server id, or -1 when it is not stored. */
    private int lines(int serverId) {
        // Only orders of the session that SharedData holds are searched, so an order stored under
        // another session counts as absent and gives -1.
        for (Db_POS_Order stored : local(context).getAllOrdersBySession(SharedData.getSessionId(context))) {
            if (stored.getId() == serverId) {
                return local(context).getOrderLinesByLocalOrderId(stored.get_id()).size();
            }
        }
        return -1;
    }
}
