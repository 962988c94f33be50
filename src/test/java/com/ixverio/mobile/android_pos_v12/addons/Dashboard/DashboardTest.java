/*
 * Tests the Dashboard activity in Robolectric: its tile list and titles, the sales figures it
 * derives from the server's pos.order and pos.order.line records, the placeholder figures when the
 * session is refused, and navigation from each tile and back. The figures test reads the server's
 * totals before adding its own orders, so its assertions add only what it created on top of
 * whatever other tests left on the shared server. openTile is public because SessionTest uses it
 * to reach the Session screen. The default time zone is captured per instance and restored after
 * each test, since one test switches it to UTC.
 */
package com.ixverio.mobile.android_pos_v12.addons.Dashboard;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.customer.fragment.Customer;
import com.ixverio.mobile.android_pos_v12.addons.language_config.LanguageFragment;
import com.ixverio.mobile.android_pos_v12.addons.orders.Fragment.Order;
import com.ixverio.mobile.android_pos_v12.addons.printer.PrinterFragment;
import com.ixverio.mobile.android_pos_v12.addons.products.Fragment.Product;
import com.ixverio.mobile.android_pos_v12.addons.Session.Fragment.Session;
import com.ixverio.mobile.android_pos_v12.addons.sync.fragment.SyncFragment;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Captured when the test instance is made, before a test body can change it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Lays the tiles out and taps the one at this position, as a user would.
     */
    public static void openTile(Dashboard dashboard, int position) {
        // Forcing a 1080x2400 layout makes the adapter bind rows, so getChildAt(position) finds a
        // child; the position must be one of the rows that fit.
        RecyclerView tiles = dashboard.findViewById(R.id.rview);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 2400);
        tiles.getChildAt(position).performClick();
        // Runs the fragment transaction the click posted, so the caller sees the new screen at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithItsTilesAndTitles() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertNotNull(dashboard.getSupportActionBar());
        RecyclerView tiles = dashboard.findViewById(R.id.rview);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 2400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Header text and image are read from the laid-out children, so all seven tiles must
            // fit in the 2400 px box.
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.header)).getText().toString());
            assertNotNull(((android.widget.ImageView) tiles.getChildAt(i).findViewById(R.id.dash_image)).getDrawable());
        }
        // This order fixes tile positions 0 to 6, which openTile callers and the navigation test
        // rely on.
        assertEquals(Arrays.asList("Customer", "Products", "Orders", "Session", "Printer", "Language", "Sync"), titles);
    }

    @Test
    public void showsTheFiguresOfTheServersOrders() {
        // Odoo keeps datetimes in UTC and the figures take today in the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Same pattern as the date_order strings the orders are created with.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // The day runs from 00:00:01 to 23:59:59; the domains below are built from these bounds.
        String today = now.toLocalDate() + " 00:00:01";
        String todayEnd = now.toLocalDate() + " 23:59:59";
        // An hour away from now, so that no order made now by another test shares its bucket.
        int hour = (now.getHour() + 12) % 24;
        // These domains rebuild the today and last-month windows on the server, so the baselines
        // cover the same orders the dashboard counts.
        List<Object> todayDomain = Arrays.asList(Arrays.asList("date_order", ">=", today), Arrays.asList("date_order", "<=", todayEnd));
        List<Object> monthDomain = Arrays.asList(Arrays.asList("date_order", ">=", now.toLocalDate().minusMonths(1) + " 00:00:01"), Arrays.asList("date_order", "<=", todayEnd));
        // Baselines: the server is shared by the JVM, so orders from other tests are counted first
        // and the assertions add only this test's two orders.
        double salesBefore = sum(TestOdoo.server().searchRead("pos.order", new ArrayList<>()), "amount_total");
        int ordersBefore = TestOdoo.server().searchRead("pos.order", new ArrayList<>()).size();
        double todayBefore = sum(TestOdoo.server().searchRead("pos.order", todayDomain), "amount_total");
        int todayOrdersBefore = TestOdoo.server().searchRead("pos.order", todayDomain).size();
        double monthBefore = sum(TestOdoo.server().searchRead("pos.order", monthDomain), "amount_total");
        // A visit is an order whose partner_id is not false.
        long visitsBefore = TestOdoo.server().searchRead("pos.order", monthDomain).stream().filter(o -> !Boolean.FALSE.equals(o.get("partner_id"))).count();
        double soldBefore = sum(TestOdoo.server().searchRead("pos.order.line", new ArrayList<>()), "qty");

        Map<String, Object> cashier = new HashMap<>();
        cashier.put("name", "Test Cashier");
        cashier.put("login", "cashier");
        // A cashier of its own, whose name and 1000.0 total the top-staff figures are expected to
        // show.
        int cashierId = TestOdoo.server().create("res.users", cashier);
        // 1000.0 today at hour:30 by the new cashier and 30.0 ten days ago by user 2; both fall in
        // the last month, giving the +1030 and +2 below.
        int todayOrder = TestOdoo.server().create("pos.order", order(now.withHour(hour).withMinute(30).format(format), 1000.0, cashierId));
        int olderOrder = TestOdoo.server().create("pos.order", order(now.minusDays(10).format(format), 30.0, 2));
        // Three units on today's order and two on the older one: five more products sold in all.
        TestOdoo.server().create("pos.order.line", line(todayOrder, 3.0));
        TestOdoo.server().create("pos.order.line", line(olderOrder, 2.0));
        int openSessions = TestOdoo.server().searchRead("pos.session", Arrays.asList(Arrays.asList("state", "=", "opened"))).size();

        // Currency symbol and its position shape money(): "after" puts the symbol behind the
        // amount, as in "1030.00 €".
        SharedData.setCurrency(RuntimeEnvironment.getApplication(), "€");
        SharedData.setCurrencyPOS(RuntimeEnvironment.getApplication(), "after");
        TestOdoo.signIn(RuntimeEnvironment.getApplication());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Each figure starts as "-" and changes once its reply is applied; waiting until none
        // shows "-" means all replies have arrived.
        int[] figures = {R.id.tvSales, R.id.tvOrders, R.id.tvSalesToday, R.id.tvOrdersToday, R.id.tvProducts, R.id.tvProductsToday,
                R.id.tvSession, R.id.averageSpending, R.id.tvCustomerVisit, R.id.tvTopHour, R.id.tvTopStaffName};
        TestOdoo.waitFor(() -> Arrays.stream(figures).noneMatch(id -> text(dashboard, id).equals("-")));

        // Total sales is every order's amount_total plus the 1030.0 added here.
        assertEquals(money(salesBefore + 1030.0), text(dashboard, R.id.tvSales));
        assertEquals(String.valueOf(ordersBefore + 2), text(dashboard, R.id.tvOrders));
        assertEquals(money(todayBefore + 1000.0), text(dashboard, R.id.tvSalesToday));
        assertEquals(String.valueOf(todayOrdersBefore + 1), text(dashboard, R.id.tvOrdersToday));
        // Products sold is shown as a whole number, so the baseline sum is truncated to int before
        // adding 5.
        assertEquals(String.valueOf((int) soldBefore + 5), text(dashboard, R.id.tvProducts));
        assertEquals(String.valueOf(openSessions), text(dashboard, R.id.tvSession));
        // Average spending divides the last month's sales by 30 days, e.g. 1030 / 30 gives "34.33"
        // on an otherwise empty server.
        assertEquals(String.format(Locale.US, "%.2f", (monthBefore + 1030.0) / 30), text(dashboard, R.id.averageSpending));
        // Orders with a customer in the last month, per day.
        assertEquals(String.format(Locale.US, "%05.2f", (visitsBefore + 2) / 30.0), text(dashboard, R.id.tvCustomerVisit));
        // Shown as start-end, wrapping after midnight: hour 23 gives "23-0".
        assertEquals(hour + "-" + (hour + 1) % 24, text(dashboard, R.id.tvTopHour));
        // Only this test's order falls in that hour bucket, so its amount is exactly 1000.0.
        assertEquals(money(1000.0), text(dashboard, R.id.tvTopHourAmount));
        assertEquals("Test Cashier", text(dashboard, R.id.tvTopStaffName));
        assertEquals(money(1000.0), text(dashboard, R.id.tvTopStaffAmount));
    }

    @Test
    public void aRefusedSessionShowsPlaceholderFigures() {
        TestOdoo.signIn(RuntimeEnvironment.getApplication());
        // A session id the server does not know, so the dashboard's calls are refused.
        SharedData.setUserSessionId(RuntimeEnvironment.getApplication(), "expired");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Placeholders: money figures fall back to "00.00", counts to "0", and names stay "-".
        TestOdoo.waitFor(() -> text(dashboard, R.id.tvTopStaffAmount).equals("00.00") && text(dashboard, R.id.tvSales).equals("00.00"));
        assertEquals("0", text(dashboard, R.id.tvOrders));
        assertEquals("-", text(dashboard, R.id.tvTopStaffName));
    }

    @Test
    public void eachTileOpensItsScreenAndBackOrUpReturnsToTheTiles() {
        TestOdoo.signIn(RuntimeEnvironment.getApplication());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        View home = dashboard.findViewById(R.id.dashboard_home);
        // LinkedHashMap keeps insertion order, so tiles are opened from 0 through 6.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(0, Customer.class);
        screens.put(1, Product.class);
        screens.put(2, Order.class);
        screens.put(3, Session.class);
        screens.put(4, PrinterFragment.class);
        screens.put(5, LanguageFragment.class);
        screens.put(6, SyncFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            openTile(dashboard, screen.getKey());
            assertTrue(screen.getValue().isInstance(dashboard.getSupportFragmentManager().findFragmentById(R.id.container)));
            // While a tile's fragment fills the container, the tiles' home view is hidden.
            assertEquals(View.GONE, home.getVisibility());
            dashboard.onBackPressed();
            // Runs the back-stack pop before the home view and container are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, home.getVisibility());
            assertNull(dashboard.getSupportFragmentManager().findFragmentById(R.id.container));
        }

        // Up from the last tile must also empty the back stack, not only show the tiles again.
        openTile(dashboard, 6);
        dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static Map<String, Object> order(String date, double amount, int userId) {
        // Every order has customer 7 and state paid, so both count as customer visits.
        Map<String, Object> order = new HashMap<>();
        order.put("date_order", date);
        order.put("amount_total", amount);
        order.put("user_id", userId);
        order.put("partner_id", 7);
        order.put("state", "paid");
        return order;
    }

    private static Map<String, Object> line(int orderId, double quantity) {
        Map<String, Object> line = new HashMap<>();
        line.put("order_id", orderId);
        line.put("product_id", 1);
        line.put("qty", quantity);
        return line;
    }

    /**
     * Sums a numeric field over the records; each value must be a Number or the cast throws.
     */
    private static double sum(List<Map<String, Object>> records, String field) {
        double total = 0;
        for (Map<String, Object> record : records) {
            total += ((Number) record.get(field)).doubleValue();
        }
        return total;
    }

    private static String money(double amount) {
        // The layout the dashboard uses with "€" placed after: two decimals, a space, the symbol.
        return String.format(Locale.US, "%.2f €", amount);
    }

    private static String text(Dashboard dashboard, int id) {
        // The id must name a TextView in the activity's layout.
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}
