/*
 * Robolectric tests of the order list fragment shown from the dashboard's Orders tile. The first
 * seeds an open session with a local draft order and a paid order that exists only on the test
 * server, then checks row text, that pull to refresh adds the server order, that search filters
 * and is kept after returning from order details, and the extras sent for an existing and a new
 * order. The second checks the snackbar messages shown without an open session and that no screen
 * starts. Seeding must come before show so the fragment loads it.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.DashboardTest;
import com.ixverio.mobile.android_pos_v12.addons.orders.activity.OrderDetails_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.map;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.openSession;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.storeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The tests sign in or open a session on this application before calling show.
     */
    private final Context context = RuntimeEnvironment.application;
    private Dashboard host;

    /** The home screen's Orders tile. */
    private View show() {
        // Tile index 2 is expected to be Orders; the wait covers the fragment's layout appearing
        // after the tap.
        host = Robolectric.buildActivity(Dashboard.class).setup().get();
        DashboardTest.openTile(host, 2);
        TestOdoo.waitFor(() -> host.findViewById(R.id.relativeLayout) != null);
        return host.findViewById(R.id.relativeLayout);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void listsTheOpenSessionsOrdersFetchesTheServersAndSearches() throws Exception {
        // The returned session id ties the server order below to this session.
        int sessionId = openSession(context);
        storeOrder(context, "Order here", "draft", new BigDecimal("0.18"), new BigDecimal("3.24"),
                new Object[]{2, "Sparkling Water 50cl", 1.8, 2.0, 10.0, 1});
        // Created only on the server, so it is absent from the list until a refresh fetches it.
        TestOdoo.server().create("pos.order", map("session_id", sessionId, "partner_id", 9, "state", "paid",
                "lines", Collections.singletonList(Arrays.asList(0, 0, map("product_id", 1, "qty", 2.0, "price_unit", 2.5)))));
        // The server assigns the order name, so it is read back to compare with the row.
        String serverName = (String) TestOdoo.server().searchRead("pos.order",
                Collections.singletonList(Arrays.asList("partner_id", "=", 9))).get(0).get("name");

        View screen = show();
        ListView list = screen.findViewById(R.id.listviewOrderList);
        // At first only the local order shows.
        TestOdoo.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Order : #Order here", text(row, R.id.tvOrderRef));
        // Status "draft" is shown as New.
        assertEquals("New", text(row, R.id.tvStatus));
        assertEquals("Bruno Martin", text(row, R.id.tvCustomer));
        assertEquals("3.24 €", text(row, R.id.tvOrderTotal));

        // Pull to refresh stores the server's newest order of the session beside it.
        ((Order) host.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestOdoo.waitFor(() -> list.getChildCount() == 2);

        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("claire", false);
        TestOdoo.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Order : #" + serverName, text(list.getChildAt(0), R.id.tvOrderRef));
        // Status "paid" is shown as Paid.
        assertEquals("Paid", text(list.getChildAt(0), R.id.tvStatus));
        assertEquals("Claire Dubois", text(list.getChildAt(0), R.id.tvCustomer));

        // Opening the row starts the details screen with the local row id and the raw status.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetails_New.class.getName(), details.getComponent().getClassName());
        assertEquals(true, details.getIntExtra("local_id", 0) > 0);
        assertEquals("paid", details.getStringExtra("status"));
        // Back from the order, the reload keeps the search: an order named for Claire joins, no other.
        storeOrder(context, "Order for claire", "draft", new BigDecimal(0), new BigDecimal(0));
        // Delivering the result reloads the list; the new order's name contains "claire", so with
        // the search kept the count grows from 1 to 2.
        shadowOf(host).receiveResult(details, Activity.RESULT_OK, null);
        TestOdoo.waitFor(() -> list.getChildCount() > 1);
        // Exactly 2: the first local order does not match the search and stays out.
        assertEquals(2, list.getChildCount());

        host.findViewById(R.id.fabCreateNewOrder).performClick();
        Intent newOrder = shadowOf(host).getNextStartedActivity();
        // Default -1 tells a missing extra apart from the 0 a new order carries.
        assertEquals(0, newOrder.getIntExtra("local_id", -1));
        assertEquals("draft", newOrder.getStringExtra("status"));
    }

    @Test
    public void withoutAnOpenSessionItSaysSo() throws Exception {
        // Signs in without opening a session.
        TestOdoo.signIn(context);
        View screen = show();
        assertEquals("Please start session to load orders",
                ((TextView) host.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        host.findViewById(R.id.fabCreateNewOrder).performClick();
        TestOdoo.waitFor(() -> true);
        assertEquals("Please start session to create new order.",
                ((TextView) host.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Null means the tap started no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
