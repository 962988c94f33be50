/*
 * Uploads the point-of-sale orders stored on the device for the current session to an Odoo server,
 * and removes them locally once the server accepts them. Each start intent reads the user's
 * settings and opens the per-user local database. doConnect then opens an OdooClient session whose
 * connect callback runs doUpload, which checks for orders and hands off to prepareOrderValues.
 * That method reads the orders with their lines and payments, builds the create_from_ui payload
 * and passes it to createFromUi, whose XML-RPC callbacks delete the synced rows or report failure.
 * The todayDate, sessionId and dbHelper fields set in onHandleIntent are shared by all later
 * steps, and every report goes through showNotification or sendBroadcast, both of which call
 * stopSelf.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.addons.service.items.OrderLineSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.service.items.OrderSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.service.items.PaymentInfoSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.OdooVersion;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.listeners.OdooConnectListener;
import oogbox.api.odoo.client.listeners.OdooErrorListener;

public class OrderUploadService extends IntentService {

    /**
     * Per-user local database, opened in onHandleIntent and used both to build the upload and by
     * the callback that deletes synced rows.
     */
    private DbHelper dbHelper;

    /**
     * Current POS session id; it selects which local orders are checked for drafts and which are
     * uploaded.
     */
    private int sessionId;

    /**
     * Timestamp of the current intent, appended to each order name and used as each payment's
     * name.
     */
    private String todayDate = "";

    private OdooClient odooClient;

    public OrderUploadService() {
        super("OrderUploadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Date dat = new Date();
        // Formatted once per intent, so every order and payment in one upload carries the same
        // timestamp text.
        todayDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(dat.getTime());

        String userId = SharedData.getID(this);
        String db = SharedData.getDatabaseName(this);
        // The local database name is the server database name with the user id appended, e.g.
        // database "shop" and user id "7" give "shop7".
        String dbName = db.concat(userId);

        sessionId = SharedData.getSessionId(this);

        dbHelper = DbHelper.getInstance(this, dbName);

        // doConnect only starts the connection; the upload continues in the connect listener after
        // this method has returned.
        doConnect();
    }

    private void doConnect() {
        String url = SharedData.getURL(this);
        String session_id = SharedData.getUserSessionId(this);

        // The upload starts only from onConnected, so nothing is sent unless the stored session
        // connects; on an error the user gets a toast, a broadcast and a notification instead.
        odooClient = new OdooClient.Builder(this).setHost(url).setSession(session_id).setConnectListener(new OdooConnectListener() {
            @Override
            public void onConnected(OdooVersion odooVersion) {
                doUpload();
            }
        }).setErrorListener(new OdooErrorListener() {
            @Override
            public void onError(OdooErrorException e) {
                Toast.makeText(OrderUploadService.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                sendBroadcast("Connection error while syncing orders.");
                showNotification("Connection error while syncing orders.");
            }
        }).build();
    }

    private void doUpload() {
        showNotification("Order Sync Started ");
        // With no local order ids there is nothing to send, so the run ends here through
        // sendBroadcast, which stops the service.
        if (dbHelper.getPosOrders_LocalIds().isEmpty()) {
            Toast.makeText(OrderUploadService.this, "No Orders found to sync.", Toast.LENGTH_SHORT).show();
            sendBroadcast("Connection error while syncing orders.");
        } else {
            prepareOrderValues();
        }
    }

    private void prepareOrderValues() {
        // A single draft order in the session blocks the whole upload; no order is sent until none
        // of them is in draft.
        boolean isDraftAvail = dbHelper.isDraftOrdersAvail(String.valueOf(sessionId));
        if (isDraftAvail) {
            Toast.makeText(OrderUploadService.this, "Some Orders are not in Paid state. Please make them paid and try again.", Toast.LENGTH_SHORT).show();
            sendBroadcast("Connection error while syncing orders.");
        } else {

            List<OrderSyncItems> orderSyncList = dbHelper.getLocalCreatedOrders(String.valueOf(sessionId));

            // Lines and payments are attached in two passes keyed by the local order id, so each
            // OrderSyncItems carries everything the payload loop below needs.
            for (OrderSyncItems orderSyncItems : orderSyncList) {
                List<OrderLineSyncItems> lineItem = dbHelper.getPosOrderLinesByLocalOrderId(orderSyncItems.get_id());
                orderSyncItems.setItemsList(lineItem);
            }
            for (OrderSyncItems orderSyncItems : orderSyncList) {
                List<PaymentInfoSyncItems> paymentInfoSyncItemsList = dbHelper.getPaymentInfoById(orderSyncItems.get_id());
                orderSyncItems.setPaymentInfoList(paymentInfoSyncItemsList);
            }

            Log.d("<>check", "prepareOrderValues: list size " + orderSyncList.size());

            // Local ids of the orders in the payload; after the server accepts the batch they
            // select the orders, statements and lines to delete.
            List<String> orderIds = new ArrayList<>();

            List orderVals = new ArrayList();

            for (OrderSyncItems order : orderSyncList) {

                orderIds.add(String.valueOf(order.get_id()));

                Map<String, Object> order_vals = new HashMap<>();
                Map<String, Object> order_fields = new HashMap<>();

                BigDecimal amount_total = order.getAmountTotal();

                BigDecimal amount_paid, amount_return, amount_tax;

                // Rounded to two places half up before conversion to double, e.g. 12.345 becomes
                // 12.35 and 12.344 becomes 12.34; amount_total is sent unrounded.
                amount_paid = order.getAmountPaid().setScale(2, BigDecimal.ROUND_HALF_UP);
                amount_return = order.getAmountReturn().setScale(2, BigDecimal.ROUND_HALF_UP);
                amount_tax = order.getAmountTax().setScale(2, BigDecimal.ROUND_HALF_UP);

                order_vals.put("amount_paid", amount_paid.doubleValue());
                order_vals.put("amount_return", amount_return.doubleValue());
                order_vals.put("amount_tax", amount_tax.doubleValue());
                // The order name gets a hyphen and the run's timestamp appended, so orders with
                // the same name sent in different runs reach the server under different names.
                order_vals.put("name", order.getName() + "-" + todayDate);
                order_vals.put("pos_session_id", order.getSessionId());
                order_vals.put("user_id", Integer.parseInt(SharedData.getID(this)));

                Log.d("<>check", "prepareOrderValues: partner id " + order.getPartner_id());
                // Only a positive partner id is sent; 0 or a negative id goes out as false, the
                // XML-RPC value Odoo reads as an empty relation.
                if (order.getPartner_id() > 0) {
                    order_vals.put("partner_id", order.getPartner_id());
                } else {
                    order_vals.put("partner_id", false);
                }

                order_vals.put("creation_date", order.getDateOrder());
                order_vals.put("fiscal_position_id", false);
                order_vals.put("sequence_number", false);
                order_vals.put("pricelist_id", 1);
                order_vals.put("amount_total", amount_total.doubleValue());

                List<OrderLineSyncItems> itemsList = order.getItemsList();
                List lines = new ArrayList();
                List line = null;
                // Each line becomes the Odoo one2many command [0, false, values], which asks the
                // server to create a new line record from values.
                for (OrderLineSyncItems orderLine : itemsList) {
                    line = new ArrayList();
                    line.add(0);
                    line.add(false);

                    List<Integer> tax_id = orderLine.getTax_ids_fiscal_position();
                    List<Integer> tax_ids = new ArrayList();
                    // Each tax id is turned into its text and parsed back to int, so an entry
                    // whose text is not an integer throws NumberFormatException and stops the
                    // upload.
                    for (int index = 0; index < tax_id.size(); index++) {
                        tax_ids.add(Integer.parseInt(String.valueOf(tax_id.get(index))));
                    }

                    // [6, false, ids] is the Odoo many2many command that sets the line's taxes to
                    // exactly these ids; it is wrapped in a one-element list because the field
                    // takes a list of commands.
                    List taxes = new ArrayList();
                    taxes.add(6);
                    taxes.add(false);
                    taxes.add(tax_ids);

                    List lastItem = new ArrayList();
                    lastItem.add(taxes);

                    Map<String, Object> line_fields = new HashMap<>();

                    line_fields.put("qty", orderLine.getQty());
                    line_fields.put("price_unit", orderLine.getPrice_unit());
                    line_fields.put("product_id", orderLine.getProduct_id());
                    line_fields.put("discount", orderLine.getDiscount());
                    line_fields.put("tax_ids", lastItem);
                    line_fields.put("price_subtotal", orderLine.getPriceSubTotal());
                    line_fields.put("price_subtotal_incl", orderLine.getPriceSubTotalInc());

                    line.add(line_fields);
                    lines.add(line);
                }

                order_vals.put("lines", lines);
                List<PaymentInfoSyncItems> paymentInfoList = order.getPaymentInfoList();
                List pay = null;
                List payments = new ArrayList();
                // Payments use the same [0, false, values] create command, and every payment in
                // the run is named with the run timestamp.
                for (PaymentInfoSyncItems paymentInfo : paymentInfoList) {
                    pay = new ArrayList();
                    pay.add(0);
                    pay.add(false);
                    Map<String, Object> pay_fields = new HashMap<>();
                    pay_fields.put("name", todayDate);
                    pay_fields.put("amount", paymentInfo.getAmount().doubleValue());
                    pay_fields.put("journal_id", paymentInfo.getJournalId());
                    pay_fields.put("statement_id", paymentInfo.getState_id());
                    pay_fields.put("account_id", paymentInfo.getAccount_id());
                    pay.add(pay_fields);
                    payments.add(pay);
                }

                // A negative total, such as a refund of -5.00, is sent with no payment lines at
                // all; otherwise every stored payment of the order is sent.
                if (amount_total.doubleValue() < 0) {
                    order_vals.put("statement_ids", new ArrayList());
                } else {
                    order_vals.put("statement_ids", payments);
                }

                Log.d("<>check", "Inner vals " + order_vals);
                // Each order goes out as a map holding to_invoice and, under data, the order
                // values built above.
                order_fields.put("to_invoice", false);
                order_fields.put("data", order_vals);

                orderVals.add(order_fields);
            }

            // Wraps the whole order list as the single positional argument, so three orders go out
            // as [[o1, o2, o3]] in one call.
            List<List<Object>> orderArray = Arrays.asList(orderVals);

            createFromUi(orderArray, orderIds);

            Log.d("<>check", "order Vals " + orderVals);
        }
    }

    /**
     * Sends all orders in one pos.order create_from_ui call; the same orderIds list drives
     * deletion in the success callback, so it must list exactly the orders in the payload.
     */
    private void createFromUi(List orderVals, final List<String> orderIds) {
        final String userId = SharedData.getID(OrderUploadService.this);
        // The stored password is passed as the XML-RPC credential.
        final String password = SharedData.getPassword(OrderUploadService.this);
        final String db = SharedData.getDatabaseName(OrderUploadService.this);
        final String url = SharedData.getUrlUtility(this);

        OdooUtility mOdooUtility = new OdooUtility(url, "object");
        mOdooUtility.exec(new XMLRPCCallback() {
            @Override
            public void onResponse(long l, Object o) {
                // Callbacks run off the main thread. prepare() gives this thread a Looper so Toast
                // can be used here; loop() runs it until the looper quits, and the thread ends.
                Looper.prepare();
                Log.d("<>check", "onResponse: " + (Object[]) o);
                // Deletion happens only after a successful reply, so a failed call leaves every
                // order, statement and line on the device to be sent again.
                dbHelper.deleteSyncedOrders(orderIds);
                dbHelper.deleteStatements(orderIds);
                dbHelper.deleteSyncedLines(orderIds);

                showNotification("Order Sync Completed");
                sendBroadcast("Order Sync Complete");

                // quitSafely is called before loop, so loop handles only the messages already due
                // and then returns, ending the callback.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onError(long l, XMLRPCException e) {
                Looper.prepare();
                showNotification("Some Order were not Synced. Please sync again.");
                Toast.makeText(OrderUploadService.this, "Some Order were not Synced. Please sync again.", Toast.LENGTH_SHORT).show();
                sendBroadcast("");
                // Unlike the success path, this looper keeps running until quitAfterToast quits
                // it, which keeps the thread alive while the toast is shown.
                stopSelf();
                quitAfterToast();
                Looper.loop();
            }

            @Override
            public void onServerError(long l, XMLRPCServerException e) {
                Looper.prepare();
                showNotification("Some Order were not Synced. Please sync again.");
                Toast.makeText(OrderUploadService.this, "Some Order were not Synced. Please sync again.", Toast.LENGTH_SHORT).show();
                sendBroadcast("");
                stopSelf();
                quitAfterToast();
                Looper.loop();
            }

        }, db, userId, password, "pos.order", "create_from_ui", orderVals );
    }

    /** The toast above is shown and hidden through this thread's looper, so it quits once the toast is gone. */
    private void quitAfterToast() {
        // new Handler() binds to the calling thread's Looper, so Looper.prepare must run before
        // this call; the quit is posted 3500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quitSafely();
            }
        }, 3500);
    }

    private void showNotification(String msg) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(android.R.drawable.stat_notify_sync).
                setContentTitle("Sync").setContentText(msg);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // All messages use notification id 12, so each one replaces the previous sync
            // notification instead of stacking.
            nm.notify(12, notificationBuilder.build());
        }
        // Every notification also stops the service, including the "Order Sync Started" one.
        stopSelf();
    }

    /**
     * Receivers listen for this action with the default category; the MSG extra carries the status
     * text, which is empty after a failed upload call.
     */
    public static final String ACTION = "com.orders.upload.service";
    public static final String MSG = "msg";

    public void sendBroadcast(String msg) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(MSG, msg);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
        // Every broadcast also calls stopSelf, so sending one ends the run just as a notification
        // does.
        stopSelf();
    }
}
