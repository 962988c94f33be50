/*
 * Robolectric test that starts three intent services with order and statement ids, runs them
 * against the test server, and checks the value each one broadcasts. All three are started before
 * any runs; the test waits for three broadcasts and keys them by action, so the order they arrive
 * in does not matter. The @After hook ends callback threads after each test.
 */
package com.ixverio.mobile.android_pos_v12.addons.intentservice;

import android.app.Application;
import android.content.Intent;

import com.ixverio.mobile.android_pos_v12.TestOdoo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentFiguresTest {

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void paidAmountStatementAndTotalAreReadFromTheServerAndBroadcast() {
        Application context = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(context);
        context.startService(new Intent(context, GetPaidAmount.class).putExtra("orderId", 1));
        context.startService(new Intent(context, GetStatementId.class).putExtra("statementId", 3));
        context.startService(new Intent(context, GetTotalAmount.class).putExtra("orderId", 2));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> shadowOf(context).getBroadcastIntents().size() == 3);

        Map<String, Intent> broadcasts = new HashMap<>();
        for (Intent broadcast : shadowOf(context).getBroadcastIntents()) {
            // A later broadcast with the same action would replace the earlier one in the map.
            broadcasts.put(broadcast.getAction(), broadcast);
        }
        // Order 1 was paid 10.00 and given 3.00 back; the Bank journal's statement is 2.
        assertEquals("7.0", broadcasts.get("com.paid.amount").getStringExtra("paid_amount"));
        assertEquals(2, broadcasts.get("com.statement.id").getIntExtra("statementId", 0));
        // A delta of 0 makes this an exact comparison of the double.
        assertEquals(7.37, broadcasts.get("com.total.amount").getDoubleExtra("total_amount", 0), 0);
    }
}
