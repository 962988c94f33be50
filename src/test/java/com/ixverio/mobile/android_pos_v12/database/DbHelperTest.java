/*
 * Checks DbHelper's local queries on orders, payments and customers in a per-user database.
 * storeOrder builds an order with one line and a payment of 1, and customer builds a customer row.
 * The tests combine them to check amount totals, which orders are uploaded and then deleted after
 * a sync, and how the server ids of customers are kept.
 */
package com.ixverio.mobile.android_pos_v12.database;

import android.content.Context;

import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AmountInfo;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.OrderPaymentInfo;
import com.ixverio.mobile.android_pos_v12.addons.service.items.OrderSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private DbHelper dbHelper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SharedData.setDatabaseName(context, "demo");
        SharedData.setID(context, "2");
        // The helper opens the database named "demo" followed by ID "2".
        dbHelper = DbHelper.getInstance(context, SharedData.getDatabaseName(context).concat(SharedData.getID(context)));
    }

    /** An order (server id 0: made here) with a line and a payment of 1; returns its local id. */
    private int storeOrder(int serverId, int sessionId, String name, String state, String tax, String total) {
        BigDecimal zero = new BigDecimal(0);
        // The final flag marks the order as made here only when serverId is 0.
        dbHelper.addOrdersToLocal(Collections.singletonList(new Db_POS_Order(0, serverId, name, "2019-06-01",
                sessionId, "POS", 8, "Bruno", 2, "Admin", 0, "", state, zero, zero,
                new BigDecimal(tax), new BigDecimal(total), null, serverId == 0)));
        int localId = 0;
        // The local id is found by scanning the session's orders by name; if names repeat, the
        // last match wins.
        for (Db_POS_Order order : dbHelper.getAllOrdersBySession(sessionId)) {
            localId = name.equals(order.getName()) ? order.get_id() : localId;
        }
        // Gives the order one line under its local id, and the order tests count it as that
        // order's only line.
        dbHelper.updateOrderLineLocal(Collections.singletonList(new Db_OrderLines(0, 0, localId, 0, name, 1,
                "Cola", 1.0, 2.5, Collections.singletonList(2), 0.0, null, true, false, null, null, null,
                null, null, false, false, "")), true);
        // Every stored order gets a payment of 1, so any further payment adds on top of it.
        dbHelper.addPaymentInfo(new OrderPaymentInfo(localId, 2, BigDecimal.ONE, 2, 9));
        return localId;
    }

    private static CustomerSyncItems customer(int serverId) {
        CustomerSyncItems customer = new CustomerSyncItems();
        customer.setCust_id(serverId);
        customer.setName("Customer " + serverId);
        // Only a customer with server id 0 is flagged updated, which marks it as made here.
        customer.setUpdated(serverId == 0);
        return customer;
    }

    @Test
    public void amountInfoTakesTotalAndTaxFromTheOrderAndSumsOnlyItsOwnPayments() {
        int order = storeOrder(0, 5, "A", "draft", "0.58", "6.92");
        dbHelper.addPaymentInfo(new OrderPaymentInfo(order, 2, new BigDecimal("2.50"), 2, 9));
        storeOrder(0, 5, "B", "draft", "1", "10");

        AmountInfo amounts = dbHelper.GetAmountInfo(order);
        assertEquals("6.92", amounts.getTotalAmount().toPlainString());
        assertEquals("0.58", amounts.getTaxAmount().toPlainString());
        // Paid sums only order A's own payments, 1 plus 2.50 = 3.50; order B's payment of 1 is
        // left out.
        assertEquals("3.50", amounts.getPaidAmount().toPlainString());

        AmountInfo nothing = dbHelper.GetAmountInfo(order + 100);
        // For an unknown local id, all three amounts come back as 0.
        assertEquals("0 0 0", nothing.getTotalAmount() + " " + nothing.getTaxAmount() + " " + nothing.getPaidAmount());
    }

    @Test
    public void uploadTakesTheSessionsLocalOrdersAndDropsOnlyThoseWithTheirLinesAndPayments() {
        int paid = storeOrder(0, 5, "Paid", "paid", "0", "0");
        int draft = storeOrder(0, 5, "Draft", "draft", "0", "0");
        int otherSession = storeOrder(0, 6, "Other", "paid", "0", "0");
        // Server id 31 marks an order downloaded from the server, in the same session 5.
        int fromServer = storeOrder(31, 5, "Server", "draft", "0", "0");

        assertTrue(dbHelper.isDraftOrdersAvail("5"));
        // Session 6 holds only a paid order, so it has no drafts.
        assertFalse(dbHelper.isDraftOrdersAvail("6"));
        List<Integer> toSend = new ArrayList<>();
        for (OrderSyncItems order : dbHelper.getLocalCreatedOrders("5")) {
            toSend.add(order.get_id());
        }
        // Only made-here orders of session 5 are listed, paid and draft alike, in the order they
        // were stored; the server order 31 and session 6 are left out.
        assertEquals(Arrays.asList(paid, draft), toSend);

        List<String> synced = Arrays.asList(String.valueOf(paid), String.valueOf(draft));
        dbHelper.deleteSyncedOrders(synced);
        // Order rows, statements and lines are each deleted by their own call, all with the same
        // local ids.
        dbHelper.deleteStatements(synced);
        dbHelper.deleteSyncedLines(synced);

        assertTrue(dbHelper.getLocalCreatedOrders("5").isEmpty());
        // Session 5 keeps only the server order.
        assertEquals(1, dbHelper.getAllOrdersBySession(5).size());
        assertEquals(1, dbHelper.getLocalCreatedOrders("6").size());
        for (int order : new int[]{paid, draft, otherSession, fromServer}) {
            // Deleted orders have 0 lines and payments left; the others still have the one of each
            // that storeOrder gave them.
            int left = order == paid || order == draft ? 0 : 1;
            assertEquals(left, dbHelper.getPosOrderLinesByLocalOrderId(order).size());
            assertEquals(left, dbHelper.getPaymentInfoById(order).size());
        }
    }

    @Test
    public void serverIdsLeaveOutRowsMadeHereAndAServerRecordIsStoredOnce() {
        dbHelper.saveCustomers(customer(0));
        dbHelper.addCustomCustToLocal(customer(41));
        dbHelper.addCustomCustToLocal(customer(41));
        // The made-here customer has no server id and is left out, and storing 41 twice leaves a
        // single row.
        assertEquals(Collections.singletonList(41), dbHelper.getLocalCustomerServerIds());

        // A download stored the server's copy before the upload linked the made-here row to it.
        dbHelper.addCustomCustToLocal(customer(42));
        int madeHere = dbHelper.getLocalCreatedCustomers().get(0).getId();
        // Links the made-here row to 42 while a downloaded row for 42 already exists.
        dbHelper.updateCustomerServerId(42, madeHere);

        assertTrue(dbHelper.getLocalCreatedCustomers().isEmpty());
        // The server ids now count 41 and 42 once each, and no customer is left as made here.
        assertEquals(2, dbHelper.getLocalCustomerServerIds().size());
        assertEquals(42, (int) dbHelper.getCustomerDetails_New(String.valueOf(madeHere)).get(0).getServer_id());
    }
}
