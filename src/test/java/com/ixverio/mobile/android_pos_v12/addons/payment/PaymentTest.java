/*
 * Exercises the Payment checkout activity against a local database filled by hand rather than by
 * the order editor. setUp points SharedData at database "demo", id "2", config 1 and session 1.
 * storeOrder writes one draft order with two lines, and openPayment starts the activity with the
 * amounts as extras and waits until it shows the loaded total. The tests then pick a journal,
 * either through the method dialog or by calling onFragmentInteraction directly. They pay and
 * check the toasts, the stored order and payment rows, the receipt bytes written to a Bluetooth
 * socket, and how a failed print is reported. The last tests check PaymentLineAdapter and
 * Payment_New on their own.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.orders.activity.OrderDetails_New;
import com.ixverio.mobile.android_pos_v12.addons.payment.Adapter.PaymentLineAdapter;
import com.ixverio.mobile.android_pos_v12.addons.payment.fragment.Fr_Payment_Method;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.OrderPaymentInfo;
import com.ixverio.mobile.android_pos_v12.addons.service.items.PaymentInfoSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * One address serves as the connected printer in SharedData and as the shadow Bluetooth
     * device, so the socket the test reads is the one the activity writes to.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    private Application context;
    private DbHelper db;
    /**
     * Stays 0 until storeOrder runs. openPayment stores an order only while it is still 0, so a
     * test that stored one first does not get a second.
     */
    private int orderId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharedData.setDatabaseName(context, "demo");
        SharedData.setID(context, "2");
        SharedData.setConfigId(context, 1);
        SharedData.setSessionId(context, 1);
        // "demo2" is the database name followed by the ID, the same join OrderTestData.local
        // makes, so this helper and the activity use the same database.
        db = DbHelper.getInstance(context, "demo2");
    }

    /** A two-line order as the order editor stores it: 2 x 3.00, and 1 x 10.00 at 10% off, plus 15% tax. */
    private void storeOrder(String total) {
        db.addOrdersToLocal(Collections.singletonList(new Db_POS_Order(0, 0, "Order 0001", "2019-06-01 10:00:00",
                1, "POS/00001", 7, "Deco Addict", 2, "Administrator", 1, "Point of Sale", "draft",
                BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("2.25"), new BigDecimal(total), null, true)));
        // The local id is read back after the insert. The lines must be built after this, because
        // line() copies orderId into each one.
        orderId = storedOrder().get_id();
        db.updateOrderLineLocal(Arrays.asList(line("Coffee", 2.0, 3.0, 0.0), line("Cake", 1.0, 10.0, 10.0)), true);
    }

    private Payment openPayment(String total) {
        if (orderId == 0) {
            storeOrder(total);
        }
        // The extras are the ones OrderDetails_New sends: the order's id and name, the three
        // amounts as doubles, and the customer name.
        Intent intent = new Intent(context, Payment.class)
                .putExtra(OrderDetails_New.INTENT_ORDER_ID, orderId)
                .putExtra(OrderDetails_New.INTENT_ORDER_NAME, "Order 0001")
                .putExtra("tvDataUntaxedAmount", 15.0)
                .putExtra("tvDataTaxes", 2.25)
                .putExtra("tvDataTotalAmount", Double.parseDouble(total))
                .putExtra("customerName", "Deco Addict");
        final Payment payment = Robolectric.buildActivity(Payment.class, intent).setup().get();
        // The total is filled in after the order loads, so the test waits until the field no
        // longer reads 0.00 before returning the activity.
        TestOdoo.waitFor(() -> !text(payment, R.id.tvTotalAmount).equals("0.00"));
        return payment;
    }

    /**
     * Each line uses product id 1 and tax id 1. Quantity, price and discount vary by line.
     */
    private Db_OrderLines line(String product, double qty, double price, double discount) {
        return new Db_OrderLines(0, 0, orderId, 0, "Order 0001", 1, product, qty, price, Collections.singletonList(1),
                discount, null, true, false, null, null, null, null, null, false, false, "percent");
    }

    private static String text(Payment payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    /**
     * Sets the amount the user would type, then taps the pay button. The activity validates the
     * amount when the button is tapped.
     */
    private static void pay(Payment payment, String amount) {
        ((TextView) payment.findViewById(R.id.edAmountToBePaid)).setText(amount);
        payment.findViewById(R.id.btn_makePayment).performClick();
    }

    /**
     * Idling after the click runs the work the dialog button posted, such as finishing the
     * activity or starting a print.
     */
    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Db_POS_Order storedOrder() {
        return db.getAllOrdersBySession(1).get(0);
    }

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void showsTheOrderWithItsTotalPaidAndRemainingAmounts() {
        storeOrder("17.25");
        // A payment of 5 is already stored for the order before the activity opens, so the paid
        // and remaining amounts must take it into account.
        db.addPaymentInfo(new OrderPaymentInfo(orderId, 12, new BigDecimal("5"), 2, 4));
        Payment payment = openPayment("17.25");
        assertEquals("Checkout", payment.getSupportActionBar().getTitle());
        assertEquals("Order 0001", text(payment, R.id.tvOrderRef));
        assertEquals("Deco Addict", text(payment, R.id.tvCustName));
        assertEquals("17.25", text(payment, R.id.tvTotalAmount));
        assertEquals("5.00", text(payment, R.id.tvPaidAmount));
        // 17.25 less the 5.00 already paid gives 12.25.
        assertEquals("12.25", text(payment, R.id.tvRemainingAmount));
    }

    @Test
    public void paysInCashPickedFromTheSessionJournalsAndOffersToPrint() throws InterruptedException {
        String date = "2019-06-01 08:00:00";
        // Config 1 lists journals 3 and 2, in that order. The dialog still lists Cash (2) before
        // Bank (3), as the checks below expect.
        db.addPosConfigToLocal(1, "Main Shop", Arrays.asList(3, 2), true, date);
        db.addAccountJournalLocal(2, "Cash", "cash", date, 12);
        db.addAccountJournalLocal(3, "Bank", "bank", date, 11);
        // Two statements exist for journal 2. The payment is stored with 4, the one whose third
        // value is session 1, not 5.
        db.addAccountBankJournalLocal(4, 2, 1, date);
        db.addAccountBankJournalLocal(5, 2, 9, date);
        final Payment payment = openPayment("17.25");

        payment.findViewById(R.id.tvAddPaymentMethod).performClick();
        // The dialog's list fills in asynchronously. journals() returns null until the fragment,
        // its view and its adapter all exist.
        TestOdoo.waitFor(() -> journals(payment) != null && journals(payment).getCount() == 2);
        ListView journals = journals(payment);
        assertEquals("Cash", ((TextView) journals.getAdapter().getView(0, null, journals)).getText().toString());
        assertEquals("Bank", ((TextView) journals.getAdapter().getView(1, null, journals)).getText().toString());
        journals.performItemClick(null, 0, 0);
        TestOdoo.waitFor(() -> text(payment, R.id.tvPaymentMethod).equals("Cash"));
        // Picking Cash sets the method and closes the dialog. The test waits for both before
        // tapping again.
        TestOdoo.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag("Fr_Payment_Method") == null);
        // A second tap while the dialog closes is not reported once it has closed.
        payment.findViewById(R.id.tvAddPaymentMethod).performClick();
        TestOdoo.waitFor(() -> journals(payment) != null && journals(payment).getCount() == 2);
        ((Fr_Payment_Method) payment.getSupportFragmentManager().findFragmentByTag("Fr_Payment_Method")).dismiss();
        // This tap on Bank comes after the dialog was dismissed. The sleep and idle give any late
        // callback time to run, and the method must still read Cash.
        journals(payment).performItemClick(null, 1, 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cash", text(payment, R.id.tvPaymentMethod));

        // Paying 20 on 17.25 marks the order paid with 2.75 in change.
        pay(payment, "20");
        assertEquals("Payment Successfully done.", ShadowToast.getTextOfLatestToast());
        Db_POS_Order order = storedOrder();
        assertEquals("paid", order.getState());
        assertEquals(0, new BigDecimal("20").compareTo(order.getAmount_paid()));
        assertEquals(0, new BigDecimal("2.75").compareTo(order.getAmount_return()));
        // The stored payment carries the Cash journal (2), statement 4 and that journal's account,
        // 12.
        PaymentInfoSyncItems stored = db.getPaymentInfoById(orderId).get(0);
        assertEquals(0, new BigDecimal("20").compareTo(stored.getAmount()));
        assertEquals(2, stored.getJournalId());
        assertEquals(4, stored.getState_id());
        assertEquals(12, stored.getAccount_id());
        // After paying, a dialog offers to print. The negative button declines and finishes the
        // activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(payment.isFinishing());
    }

    private static ListView journals(Payment payment) {
        Fr_Payment_Method dialog = (Fr_Payment_Method) payment.getSupportFragmentManager().findFragmentByTag("Fr_Payment_Method");
        ListView list = dialog == null || dialog.getView() == null ? null : (ListView) dialog.getView().findViewById(R.id.lvPayment);
        // Each step can still be missing while the dialog opens or closes, so callers can poll
        // this helper without null checks of their own.
        return list == null || list.getAdapter() == null ? null : list;
    }

    @Test
    public void refusesAPaymentWithNoMethodNoAmountOrTooLittle() {
        Payment payment = openPayment("17.25");
        pay(payment, "20");
        assertEquals("Select payment mode.", ShadowToast.getTextOfLatestToast());
        // Sets the method as the dialog would, with statement 4, journal 2, name "Cash" and
        // account 12, without opening the dialog.
        payment.onFragmentInteraction(4, 2, "Cash", 12);
        pay(payment, "");
        assertEquals("Please enter amount.", ShadowToast.getTextOfLatestToast());
        pay(payment, ".");
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
        // 17.24 is one cent short of the 17.25 total, so it is refused the same way as an
        // unreadable amount.
        pay(payment, "17.24");
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the order in draft and stores no payment row.
        assertEquals("draft", storedOrder().getState());
        assertTrue(db.getPaymentInfoById(orderId).isEmpty());
    }

    @Test
    public void takesAReturnWithANegativeTotalWithoutAMethod() {
        // For a negative total the amount field is disabled and no method is offered. Paying
        // records -5 paid and 5 to return.
        Payment payment = openPayment("-5");
        assertFalse(payment.findViewById(R.id.edAmountToBePaid).isEnabled());
        assertFalse(payment.findViewById(R.id.tvAddPaymentMethod).isShown());
        payment.findViewById(R.id.btn_makePayment).performClick();
        Db_POS_Order order = storedOrder();
        assertEquals("paid", order.getState());
        assertEquals(0, new BigDecimal("-5").compareTo(order.getAmount_paid()));
        assertEquals(0, new BigDecimal("5").compareTo(order.getAmount_return()));
        assertEquals(0, new BigDecimal("-5").compareTo(db.getPaymentInfoById(orderId).get(0).getAmount()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void printsTheReceiptOnThePrinterChosen() throws Exception {
        SharedData.setCompanyName(context, "My Company");
        SharedData.setCompanyPhone(context, "+32 2 290 34 90");
        SharedData.setCompanyEmail(context, "info@example.com");
        SharedData.setUserFullName(context, "Administrator");
        SharedData.setSessionName(context, "POS/00001");
        SharedData.setConnectedBTMac(context, PRINTER);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        // The stream returns the bytes the activity writes to the shadow device's socket.
        InputStream socket = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        Payment payment = openPayment("17.25");
        payment.onFragmentInteraction(4, 2, "Cash", 12);
        pay(payment, "20");

        // The positive button prints. The activity finishes once printing is done, which is what
        // the test waits for.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        TestOdoo.waitFor(payment::isFinishing);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Reads until end of stream, so every byte written before the activity finished is
        // captured.
        for (int b = socket.read(); b != -1; b = socket.read()) {
            received.write(b);
        }
        // The receipt prints today's date with dd/MM/yyyy in the default locale, so the expected
        // text builds it the same way.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        // In German the amounts print with a comma, and the line totals are worked out all the same.
        assertEquals("             POS              \n"
                + "          My Company          \n"
                + "Cashier : Administrator       \n"
                + "Date    : " + date + "          \n"
                + "                              \n"
                + "------------------------------\n"
                + "Coffee                        \n"
                + "2 * 03,00                06,00\n"
                + "\n"
                + "Cake                          \n"
                + "1 * 10,00                09,00\n"
                + "------------------------------\n"
                + "Subtotal                  15.0\n"
                + "Taxes                     2.25\n"
                + "------------------------------\n"
                + "TOTAL                    17.25\n"
                + "CASH                     20,00\n"
                + "CHANGE                   02,75\n"
                + "------------------------------\n"
                + "       +32 2 290 34 90        \n"
                + "      info@example.com        \n"
                + "                              \n"
                + "POS : POS/00001     Order 0001\n"
                + "                              \n"
                + "\n\n\n\n\n\n\n", received.toString());
    }

    @Test
    public void aFailedPrintSaysWhyAndEndsTheWait() throws Exception {
        SharedData.setConnectedBTMac(context, PRINTER);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothSocket socket = ShadowBluetoothDevice.newInstance(PRINTER).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Connecting to this socket fails with "refused", and the toast must pass that reason on.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        Payment payment = openPayment("17.25");
        payment.onFragmentInteraction(4, 2, "Cash", 12);
        pay(payment, "20");
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Waiting until the progress dialog has closed shows that the failed print also ends the
        // wait.
        TestOdoo.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not print \n\n\nReason: refused", ShadowToast.getTextOfLatestToast());

        // With Bluetooth off, printData fails before connecting. The activity stays open either
        // way.
        shadowOf(bluetooth).setEnabled(false);
        payment.printData();
        TestOdoo.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not print \n\n\nReason: Bluetooth is off", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void paymentLinesReportEachAmountUnderItsOwnRow() {
        List<Map<Integer, Double>> reported = new ArrayList<>();
        // Two rows, "Select" and "Cash", with amounts 1.0 and 2.0. Each reported change arrives as
        // a map from row position to amount.
        RecyclerView.Adapter lines = new PaymentLineAdapter(context, Arrays.asList(1.0, 2.0), Arrays.asList("Select", "Cash"),
                new HashMap<>(), reported::add, (journals, statements) -> { });
        RecyclerView.ViewHolder row = lines.createViewHolder(new FrameLayout(context), 0);
        // The same holder is bound to row 0 and then to row 1, so an edit must be reported only
        // under the row it shows now.
        lines.bindViewHolder(row, 0);
        lines.bindViewHolder(row, 1);
        EditText amount = row.itemView.findViewById(R.id.edPaymentAmount);
        // The lone point is not reported, and 5 is reported once, under row 1.
        amount.setText(".");
        amount.setText("5");
        assertEquals(Collections.singletonList(Collections.singletonMap(1, 5.0)), reported);
    }

    @Test
    public void saysWhereToChooseAPrinterWhenNoneIsChosen() {
        Payment payment = openPayment("17.25");
        payment.onFragmentInteraction(4, 2, "Cash", 12);
        pay(payment, "20");
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = alert.findViewById(android.R.id.message);
        // With no printer chosen, choosing to print points the user to Setting/Printer, and the
        // activity stays open.
        assertTrue(message.getText().toString().contains("Setting/Printer"));
        assertFalse(payment.isFinishing());
    }

    @Test
    public void paymentNewOpensOnTheOrderItWasGiven() throws Exception {
        Intent intent = new Intent(context, Payment_New.class)
                .putExtra(OrderDetails_New.INTENT_ORDER_ID, 7)
                .putExtra(OrderDetails_New.INTENT_ORDER_NAME, "Order 0007");
        Robolectric.buildActivity(Payment_New.class, intent).setup();
        // The order id and name are kept in static fields of Payment_New.
        assertEquals(7, field("mOrderId"));
        assertEquals("Order 0007", field("mOrderName"));
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field field = Payment_New.class.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null works because the field is static.
        return field.get(null);
    }
}
