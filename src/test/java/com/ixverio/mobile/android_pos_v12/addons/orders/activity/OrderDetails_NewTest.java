/*
 * Drives the order editor activity under Robolectric, from an empty or a stored order through to
 * the totals it shows, what it saves locally and the intents it starts. setUp must run openSession
 * before storeProductsAndCustomer: the session id and name it stores are read again by storeOrder,
 * and the products and customer go into the local database named from SharedData. Row data loads
 * off the main thread, so the helpers either advance the main looper or wait until a row has been
 * laid out before touching it. editLine chains a long press, a choice dialog and the line-details
 * fragment, so each test can change one line as a user would.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.payment.Payment;
import com.ixverio.mobile.android_pos_v12.addons.products.Adapter.ProductListAdapter2;
import com.ixverio.mobile.android_pos_v12.addons.scanner.UpdatedScanner;
import com.ixverio.mobile.android_pos_v12.addons.scanner.item.BarcodeItem;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.local;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.openSession;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.storeOrder;
import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.storeProductsAndCustomer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetails_NewTest {

    /**
     * The Robolectric application, taken again in each setUp so every test starts from its own
     * session and stored data.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.application;
        openSession(context);
        storeProductsAndCustomer(context);
    }

    /**
     * A local id of 0 opens an empty new order; any other id opens a stored order. The status
     * extra says whether it opens as a draft or as a paid order. setup() takes the activity
     * through create, start and resume, and idle() then runs the work those steps posted.
     */
    private OrderDetails_New open(int localId, String status) {
        Intent intent = new Intent(context, OrderDetails_New.class).putExtra("local_id", localId).putExtra("status", status);
        OrderDetails_New editor = Robolectric.buildActivity(OrderDetails_New.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Runs everything posted to the main looper, including delayed messages due within the next
     * second, not only the ones already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row at the position once the list has laid it out (its data loads off the main thread). */
    private static View rowOf(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has bound that
        // position, so this polls for the holder rather than assuming one.
        TestOdoo.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(Activity activity, int position) {
        return rowOf(activity.findViewById(R.id.rvOrderLines), position);
    }

    /**
     * Rows of the search list in the newest dialog. An id of 0 returns the whole row, and any
     * other id returns that child view.
     */
    private static View dialogRow(int position, int id) {
        View row = rowOf(ShadowDialog.getLatestDialog().findViewById(R.id.rvSearchList), position);
        return id == 0 ? row : row.findViewById(id);
    }

    /** A long press on the line, one of the two choices it offers (0 change, 1 return), then the line dialog. */
    private static View editLine(OrderDetails_New editor, int position, int choice, String quantity, String discount) {
        View line = row(editor, position);
        // Only a down event is sent, 5 px inside the row's top-left corner. The idle that follows
        // moves the clock on by a second, so press handling that waits on a timer also runs.
        long now = SystemClock.uptimeMillis();
        ((View) line.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, line.getLeft() + 5, line.getTop() + 5, 0));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        idle();
        // The line dialog is a DialogFragment found by its tag. Its view holds the quantity and
        // discount fields, which are filled before Save is tapped.
        View dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LineDetailsFragment")).getView();
        ((EditText) dialog.findViewById(R.id.edQuantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.edDiscount)).setText(discount);
        // The dialog view is returned so a test can type new values and save again after a value
        // was refused.
        dialog.findViewById(R.id.ivSave).performClick();
        idle();
        return dialog;
    }

    @Test
    public void newOrderWithTwoProductsOneDiscountedIsSavedAsDraftAndLeadsToPayment() throws Exception {
        // Starts from a new, empty draft, because local id 0 means no stored order.
        OrderDetails_New editor = open(0, "draft");

        // Tapping the customer opens a search dialog. Row 0 is the single partner that setUp
        // stored.
        editor.findViewById(R.id.tvCustomer).performClick();
        idle();
        dialogRow(0, 0).performClick();
        assertEquals("Anna Peeters", text(editor, R.id.tvCustomer));

        editor.findViewById(R.id.btnAddProducts).performClick();
        idle();
        // Positions 0, 0 and 1 mean two taps on the first product and one on the second, so the
        // add button reads "Add 3".
        for (int product : new int[]{0, 0, 1}) {
            dialogRow(product, R.id.llPlus).performClick();
            idle();
        }
        assertEquals("Add 3", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // 10% off the Sparkling Water, whose 21% tax is in its price.
        editLine(editor, 1, 0, "1", "10");
        // 2 × 2.50 + 6% = 5.30 (tax 0.30); 1.80 - 10% = 1.62 holding 0.28 of tax.
        assertEquals("6.34 €", text(editor, R.id.tvDataUntaxedAmount));
        // Untaxed: 5.00 + (1.62 - 0.28 = 1.34) = 6.34. Taxes: 0.30 + 0.28 = 0.58. Total: 5.30 +
        // 1.62 = 6.92.
        assertEquals("0.58 €", text(editor, R.id.tvDataTaxes));
        assertEquals("6.92 €", text(editor, R.id.tvDataTotalAmount));

        // The save runs in the background, so the test waits until an activity has been started
        // for a result. That intent carries the new local id, the taxes and the customer name.
        editor.findViewById(R.id.btnSaveOrder).performClick();
        TestOdoo.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent done = shadowOf(editor).getNextStartedActivityForResult().intent;
        int localId = done.getIntExtra(OrderDetails_New.INTENT_ORDER_ID, 0);
        assertEquals(0.58, done.getDoubleExtra("tvDataTaxes", 0), 0.001);
        assertEquals("Anna Peeters", done.getStringExtra("customerName"));

        // The session's first stored order is the one just saved. Its id must match the one the
        // editor sent on.
        Db_POS_Order order = local(context).getAllOrdersBySession(SharedData.getSessionId(context)).get(0);
        assertEquals(localId, order.get_id());
        assertEquals("draft", order.getState());
        assertEquals(new BigDecimal("6.92"), order.getAmount_total());
        List<Db_OrderLines> lines = local(context).getOrderLinesByLocalOrderId(localId);
        // The two taps on the first product make one line of quantity 2, not two lines, so only
        // the water line at index 1 carries the discount.
        assertEquals(2, lines.size());
        assertEquals(10.0, lines.get(1).getDiscount(), 0);

        // OrderDone shows the order and leads to Payment with the same extras.
        OrderDone orderDone = Robolectric.buildActivity(OrderDone.class, done).setup().get();
        // OrderDone shows the name and total it receives in the intent, and then passes the same
        // extras on to Payment.
        assertEquals(done.getStringExtra(OrderDetails_New.INTENT_ORDER_NAME), text(orderDone, R.id.tvOrderId));
        assertEquals("6.92 €", text(orderDone, R.id.tvAmount));
        orderDone.findViewById(R.id.btn).performClick();
        Intent payment = shadowOf(orderDone).getNextStartedActivityForResult().intent;
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertEquals(localId, payment.getIntExtra(OrderDetails_New.INTENT_ORDER_ID, 0));
    }

    @Test
    public void theScannerIsStartedWithTheCustomerAndItsProductsJoinTheOrder() {
        OrderDetails_New editor = open(0, "draft");
        editor.findViewById(R.id.btnScan).performClick();
        Intent scanner = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(UpdatedScanner.class.getName(), scanner.getComponent().getClassName());
        // No customer has been chosen yet, so the scanner is given customer id 0, not the default
        // of -1.
        assertEquals(0, scanner.getIntExtra("cust_id", -1));

        // The scanner records the Croissant's barcode, then Save returns RESULT_OK.
        local(context).addBarcode(Collections.singletonList(new BarcodeItem("5400000000034", 3)), 0);
        // Delivering RESULT_OK makes the editor read the barcodes stored under key 0 and add their
        // products to the order.
        shadowOf(editor).receiveResult(scanner, Activity.RESULT_OK, null);
        idle();
        // A croissant at 1.60 plus 6% is 1.696, shown as 1.70. The barcodes are cleared once they
        // have been read, so a second result would not add the product again.
        assertEquals("Croissant", ((TextView) row(editor, 0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("1.70 €", text(editor, R.id.tvDataTotalAmount));
        assertTrue(local(context).getBarcodes(0).isEmpty());
    }

    @Test
    public void taxesInAndOnThePriceDiscountsAndReturnsMakeTheTotals() {
        // Tax id 2 is the 6% tax added on top of the price, and tax id 1 is the 21% tax included
        // in the price. The Croissant's 25.0 is its discount.
        int localId = storeOrder(context, "Order rules", "draft", new BigDecimal(0), new BigDecimal(0),
                new Object[]{1, "Coca-Cola 33cl", 2.5, 2.0, 0.0, 2},
                new Object[]{2, "Sparkling Water 50cl", 1.8, 1.0, 0.0, 1},
                new Object[]{3, "Croissant", 1.6, 1.0, 25.0, 2});
        OrderDetails_New editor = open(localId, "draft");

        // The Coca-Cola comes back: its line becomes a return of one.
        editLine(editor, 0, 1, "1", "0");

        // A return and a tax on the price: -2.50 - 0.15; a tax in the price: 1.80 holding 0.31;
        // a discount before the tax: 1.60 - 25% = 1.20 + 0.07.
        assertEquals("-2.65", ((TextView) row(editor, 0).findViewById(R.id.total_price)).getText().toString());
        // This line has no discount and its tax is inside the price, so the row shows the price as
        // stored, 1.8, without padding it to two decimals.
        assertEquals("1.8", ((TextView) row(editor, 1).findViewById(R.id.total_price)).getText().toString());
        assertEquals("1.27", ((TextView) row(editor, 2).findViewById(R.id.total_price)).getText().toString());
        // Untaxed: -2.50 + (1.80 - 0.31 = 1.49) + 1.20 = 0.19. Taxes: -0.15 + 0.31 + 0.07 = 0.23.
        // Total: -2.65 + 1.80 + 1.27 = 0.42.
        assertEquals("0.19 €", text(editor, R.id.tvDataUntaxedAmount));
        assertEquals("0.23 €", text(editor, R.id.tvDataTaxes));
        assertEquals("0.42 €", text(editor, R.id.tvDataTotalAmount));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void eachOfTwoTaxesIsTakenOnTheDiscountedPriceInAnyLocale() {
        Object[] line = {3, "Croissant", 1.6, 1.0, 12.5, Arrays.asList(2, 4)};
        OrderDetails_New editor = open(storeOrder(context, "Order draft", "draft", new BigDecimal(0), new BigDecimal(0), line), "draft");
        // The rows read their own price and discount back in a comma locale. 1.60 - 12.5% = 1.40, + 6% and 21% of it = 1.778.
        assertEquals("1,78", ((TextView) row(editor, 0).findViewById(R.id.total_price)).getText().toString());
        // Each tax is taken on 1.40: 0.084 + 0.294 = 0.378, shown as 0,38 with the German decimal
        // comma.
        assertEquals("0,38 €", text(editor, R.id.tvDataTaxes));
        // A paid order is shown through another list adapter. It must reach the same line total in
        // the comma locale.
        OrderDetails_New paid = open(storeOrder(context, "Order paid", "paid", new BigDecimal(0), new BigDecimal(0), line), "paid");
        assertEquals("1,78", ((TextView) row(paid, 0).findViewById(R.id.total_price)).getText().toString());
    }

    @Test
    public void whatALineCannotReadIsRefusedAndMinusStopsAtOne() {
        // Croissant: 1.60 + 6% = 1.696. Coca-Cola: 2.50 + 6% = 2.65. Together they make 4.346,
        // shown as 4.35, and that total must stay the same after the refused edits below.
        int localId = storeOrder(context, "Order edits", "draft", new BigDecimal(0), new BigDecimal(0),
                new Object[]{3, "Croissant", 1.6, 1.0, 0.0, 2},
                new Object[]{1, "Coca-Cola 33cl", 2.5, 1.0, 0.0, 2});
        OrderDetails_New editor = open(localId, "draft");
        // Minus at one, a lone point or minus sign, and a discount while the quantity is unreadable change nothing.
        View croissant = row(editor, 0);
        // The quantity is already 1, so minus leaves it at 1.
        croissant.findViewById(R.id.btn_remove_product_quantity).performClick();
        ((EditText) croissant.findViewById(R.id.ed_productDiscount)).setText(".");
        ((EditText) croissant.findViewById(R.id.ed_pro_qty)).setText("-");
        ((EditText) croissant.findViewById(R.id.ed_productDiscount)).setText("10");
        assertEquals("4.35 €", text(editor, R.id.tvDataTotalAmount));

        // A lone point as quantity is refused with a toast. The dialog stays open, so the same
        // view is filled again below.
        View dialog = editLine(editor, 1, 0, ".", "0");
        assertEquals("Invalid Quantity", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edQuantity)).setText("1");
        ((EditText) dialog.findViewById(R.id.edDiscount)).setText(".");
        dialog.findViewById(R.id.ivSave).performClick();
        assertEquals("Enter Discount", ShadowToast.getTextOfLatestToast());

        // A second tap on delete before the list is laid out again removes nothing more.
        View delete = row(editor, 0).findViewById(R.id.btn_delete_product);
        // Both taps happen before the list is laid out again. Only one of the two lines may go.
        delete.performClick();
        delete.performClick();
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.rvOrderLines)).getAdapter().getItemCount());
    }

    @Test
    public void aPaidOrderIsShownReadOnlyAndTheListReloadsOnReturn() {
        int localId = storeOrder(context, "Order paid", "paid", new BigDecimal("0.58"), new BigDecimal("6.92"),
                new Object[]{1, "Coca-Cola 33cl", 2.5, 2.0, 0.0, 2},
                new Object[]{2, "Sparkling Water 50cl", 1.8, 1.0, 10.0, 1});
        OrderDetails_New editor = open(localId, "paid");

        // A paid order is listed through ProductListAdapter2, not the adapter used for editing.
        assertTrue(((RecyclerView) editor.findViewById(R.id.rvOrderLines)).getAdapter() instanceof ProductListAdapter2);
        // 1.80 less 10% gives 1.62, worked out from the stored price and discount.
        assertEquals("1.62", ((TextView) row(editor, 1).findViewById(R.id.total_price)).getText().toString());
        // The customer name comes from the stored order's partner, not from the customer stored in
        // setUp.
        assertEquals("Bruno Martin", text(editor, R.id.tvCustomer));
        assertEquals(View.GONE, editor.findViewById(R.id.btnSaveOrder).getVisibility());
        // 6.34 is the stored total of 6.92 less the stored tax of 0.58, the same figures the first
        // test reached by editing.
        assertEquals("6.34 €", text(editor, R.id.tvDataUntaxedAmount));
        assertEquals("6.92 €", text(editor, R.id.tvDataTotalAmount));

        // Going back from the order ends with RESULT_OK, which is how the list that opened it
        // knows to reload.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
