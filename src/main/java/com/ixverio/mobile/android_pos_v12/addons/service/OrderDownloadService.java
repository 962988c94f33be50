/*
 * Pulls the current session's point-of-sale orders and their lines from the server into the local
 * database in response to an intent. onHandleIntent opens the per-user database and, unless a run
 * is already marked active, calls performSync. performSync checks whether the session has any
 * local orders. If it has none, it downloads every order in the session. Otherwise it reconciles
 * ids, deletes local rows the server no longer returns, fetches orders that exist only on the
 * server, and then fetches orders changed since the latest local write date. Each order fetch
 * stores the orders and then requests their lines. Every finishing step of a sync shows a
 * notification, broadcasts the same text and calls stopSelf. The static isRunning flag is raised
 * in performSync and lowered only in showNotification.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * onHandleIntent only sends the first server request. Every later step runs inside an
 * XMLRPCCallback, and each callback either sends the next request or ends the run. This is why the
 * shared fields below must stay valid after onHandleIntent returns.
 */
public class OrderDownloadService extends IntentService {

    /**
     * Replaced on every intent and read by all later callbacks. The database name is the server
     * database name joined with the user ID, so each login gets its own local store.
     */
    private DbHelper dbHelper;
    /**
     * Session whose orders are synced, read fresh on every intent. It is used as the session_id
     * condition in every order query, and passed as a string to the DbHelper queries.
     */
    private int sessionId;
    /**
     * Action set on each status broadcast. Receivers filter on this value and read the status text
     * from the MSG extra.
     */
    public static final String ACTION = "com.orders.download.service";
    public static final String MSG = "msg";
    /**
     * Static, so it is shared by all instances of the service. It is true from performSync until
     * showNotification runs. An intent that arrives in between is dropped by stopSelf in
     * onHandleIntent.
     */
    public static boolean isRunning = false;

    /**
     * Server ids of the orders stored locally for the session, filled by performSync. The
     * reconciliation callback compares them with the ids the server returns.
     */
    private List<Integer> saleOrderServerIds;

    /**
     * Fields requested by all three order fetches. The lines field supplies the line ids for the
     * follow-up pos.order.line request.
     */
    private static String[] ordersFields = {"id", "name", "date_order", "session_id", "partner_id", "user_id", "sale_journal", "write_date", "state", "write_date", "lines"};
    /**
     * Fields requested for each pos.order.line record in getLinesByOrderIds.
     */
    private static final String[] FIELDS = new String[]{"id", "order_id", "product_id", "qty", "price_unit", "tax_ids_after_fiscal_position", "discount","price_subtotal_incl", "write_date"};

    public OrderDownloadService() {
        super("OrderDownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The database handle and session are set before the running check, so a dropped intent
        // still replaces both fields.
        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(SharedData.getID(this)));
        sessionId = SharedData.getSessionId(this);

        // Only one sync chain runs at a time. If the flag is still up, this intent ends
        // immediately without a notification.
        if (!isRunning) {
            performSync();
        } else {

            stopSelf();
        }

    }

    private void performSync() {
        // Raised before any request is sent, so intents that arrive while a response is pending
        // are turned away.
        isRunning = true;
        // A null or empty result means nothing is stored locally, so the full download is used
        // instead of reconciliation.
        saleOrderServerIds = dbHelper.getPosOrders_serverIds(String.valueOf(sessionId));

        if(saleOrderServerIds != null && !saleOrderServerIds.isEmpty()) {

             getOrderIdsFromServer();
        } else {

            GetAllOrders();
        }

    }

    // compare the session's orders and lines on the server with the local ones
    private void getOrderIdsFromServer() {

        // Filled inside the callback, so they are declared final for capture by the anonymous
        // class.
        final List<Integer> availableSoOnServer = new ArrayList<>();
        final List<Integer> availableSoLines = new ArrayList<>();

        // DbHelper takes ids as strings, so each Integer is converted first.
        List<String> ssaleOrderServerIds = new ArrayList<>();
        for(Integer soServerId: saleOrderServerIds) {
            ssaleOrderServerIds.add(String.valueOf(soServerId));
        }
         // Snapshot of the local line ids that belong to those orders, taken before the request.
         // The callback compares it with the server's line ids.
         final List<Integer> saleOrderLineServerIds = dbHelper.getPosOrderLine_ServerIds(ssaleOrderServerIds);

        // The outer list holds the positional arguments of the call. The single inner list is the
        // domain, with the one condition session_id equals the current session.
        List domain = Arrays.asList(new List[]{
                Arrays.asList(new List[]{
                        Arrays.asList(new Serializable[]{
                                "session_id", "=", sessionId
                        })
                })
        });

        String lang = SharedData.getLangCode(this);
        String username = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        String databaseName = SharedData.getDatabaseName(this);

        HashMap<String, String> context = new HashMap<String, String>();
        context.put("lang", lang);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("context", context);
        // Only id and lines are requested, because this pass compares ids and does not build
        // records.
        params.put("fields", Arrays.asList("id", "lines"));
        OdooUtility odooUtility = new OdooUtility(url,"object");
        odooUtility.search_read(new XMLRPCCallback() {
                                                @Override
                                                public void onResponse(long id, Object result) {
                                                    Object[] orders = (Object[]) result;
                                                    for (Object order : orders) {
                                                        HashMap<String, Object> orderMap = (HashMap<String, Object>) order;
                                                        availableSoOnServer.add(OdooUtility.getInteger(orderMap, "id"));
                                                        // Line ids from every server order are flattened
                                                        // into one list, so the check below compares all
                                                        // lines at once rather than order by order.
                                                        availableSoLines.addAll(OdooUtility.getOne2Many(orderMap, "lines"));
                                                    }

                                                    // Local line ids that the server no longer returns
                                                    // are deleted. Example: local lines {11,12,13},
                                                    // server lines {11,13} deletes 12.
                                                    if(!availableSoLines.containsAll(saleOrderLineServerIds)) {
                                                        HashSet<Integer> availableHashSoLines = new HashSet<Integer>(availableSoLines);
                                                        HashSet<Integer> saleOrderLineIds = new HashSet<Integer>(saleOrderLineServerIds);

                                                        saleOrderLineIds.removeAll(availableHashSoLines);

                                                        List<String> ssaleOrderLineIds = new ArrayList<>();
                                                        for(Integer soServerId: saleOrderLineIds) {
                                                            ssaleOrderLineIds.add(String.valueOf(soServerId));
                                                        }
                                                        // The set difference can still be empty when the
                                                        // lists differ only in duplicates, so the delete is
                                                        // skipped in that case.
                                                        if (!ssaleOrderLineIds.isEmpty()) {
                                                            dbHelper.deleteOrderLinesNotInServerId(ssaleOrderLineIds);
                                                        }
                                                    }

                                                    // Orders stored locally but missing from the server
                                                    // are removed. Example: local {5,6,7} and server
                                                    // {5,7} gives {6}. Order 6 is deleted for this
                                                    // session, and then its lines are deleted by order
                                                    // id.
                                                    if(!availableSoOnServer.containsAll(saleOrderServerIds)){
                                                        HashSet<Integer> availableHashSoOnServer = new HashSet<Integer>(availableSoOnServer);
                                                        HashSet<Integer> allSoServerIds = new HashSet<Integer>(saleOrderServerIds);

                                                        allSoServerIds.removeAll(availableHashSoOnServer);
                                                        List<String> sdeletedSoServerID = new ArrayList<>();
                                                        for(Integer soServerId: allSoServerIds) {
                                                            sdeletedSoServerID.add(String.valueOf(soServerId));
                                                        }

                                                        if (!sdeletedSoServerID.isEmpty()) {
                                                            dbHelper.deleteOrderNotInServer(sdeletedSoServerID, String.valueOf(sessionId));
                                                            dbHelper.deleteOrderLinesNotInServerByOrderId(sdeletedSoServerID);
                                                        }
                                                    }

                                                    // Missing orders are looked for only when the server
                                                    // has more orders than are stored locally. Example:
                                                    // local {5,6} and server {5,6,7} leaves {7}, which
                                                    // goes to getOrdersByIds. Server {5,7} is not
                                                    // larger, so that case skips straight to the
                                                    // incremental fetch.
                                                    if (availableSoOnServer.size() > saleOrderServerIds.size()) {

                                                        HashSet<Integer> allSoServerIds = new HashSet<Integer>(saleOrderServerIds);
                                                        HashSet<Integer> availableHashSoOnServer = new HashSet<Integer>(availableSoOnServer);

                                                        availableHashSoOnServer.removeAll(allSoServerIds);

                                                        List<Integer> missingSoOnLocal = new ArrayList<>(availableHashSoOnServer);

                                                        if (missingSoOnLocal.size() > 0) {

                                                            // The lines of these orders are then requested with
                                                            // isNext true, so the chain continues into
                                                            // getOrderByLastSyncDate afterward.
                                                            getOrdersByIds(missingSoOnLocal);
                                                        } else {

                                                            getOrderByLastSyncDate();
                                                        }
                                                    } else {

                                                        // When the counts do not show extra server orders,
                                                        // only orders changed since the last local write
                                                        // date are pulled.
                                                        getOrderByLastSyncDate();
                                                    }
                                                }

                                                @Override
                                                public void onError(long id, XMLRPCException error) {
                                                    // showNotification also clears isRunning, so a later
                                                    // intent can retry after a failed request.
                                                    showNotification("Error Syncing Orders.");
                                                    sendBroadcast("Error Syncing Orders.");
                                                    stopSelf();
                                                }

                                                @Override
                                                public void onServerError(long id, XMLRPCServerException error) {
                                                    showNotification("Server error Syncing Orders.");
                                                    sendBroadcast("Server error Syncing Orders.");
                                                    stopSelf();
                                                }
                                            },
                databaseName, username, password, "pos.order",
                domain, params);
    }

    // get orders by ids
    private void getOrdersByIds(List<Integer> saleOrderServerIds) {

        // Two conditions in one domain, both of which must hold: the order is in this session and
        // its id is in the given list. Here saleOrderServerIds is the parameter, which hides the
        // field of the same name.
        List domain = new ArrayList();
        domain.add(0, Arrays.asList(new Serializable[]{
                "session_id", "=", sessionId
        }));
        domain.add(1, Arrays.asList(new Object[]{
                "id", "in", saleOrderServerIds
        }));

        // Wrapping the domain in a single-element list gives the same argument shape as the nested
        // Arrays.asList form used elsewhere.
        List list = new ArrayList();
        list.add(domain);

        String lang = SharedData.getLangCode(this);
        String username = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        String databaseName = SharedData.getDatabaseName(this);

        HashMap<String, String> context = new HashMap<String, String>();
        context.put("lang", lang);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("context", context);
        params.put("fields", Arrays.asList(ordersFields));
        OdooUtility odooUtility = new OdooUtility(url,"object");
        odooUtility.search_read(new XMLRPCCallback() {

                                                @Override
                                                public void onResponse(long id, Object result) {

                                                    Object[] orders = (Object[]) result;
                                                    List<Db_POS_Order> orderList = new ArrayList<>();
                                                    List<Integer> orderLines = new ArrayList<>();



                                                    // An empty array ends the run with a message. This
                                                    // can happen when the requested ids have left the
                                                    // session between the two requests.
                                                    if (orders.length > 0) {

                                                        for (Object order : orders) {


                                                            HashMap<String, Object> orderMap = (HashMap<String, Object>) order;

                                                            int serverId = OdooUtility.getInteger(orderMap, "id");

                                                            String orderName = OdooUtility.getString(orderMap, "name");
                                                            String dateOrder = OdooUtility.getString(orderMap, "date_order");
                                                            M2OField many2OneSession = OdooUtility.getMany2One(orderMap, "session_id");
                                                            // This local sessionId hides the service field. It
                                                            // holds the session id taken from the order's own
                                                            // many2one value.
                                                            int sessionId = many2OneSession.id;
                                                            String sessionName = many2OneSession.value;
                                                            M2OField many2OneCustomer = OdooUtility.getMany2One(orderMap, "partner_id");
                                                            int customerId = many2OneCustomer.id;
                                                            String customerName = many2OneCustomer.value;
                                                            M2OField many2OneUser = OdooUtility.getMany2One(orderMap, "user_id");
                                                            int userId = many2OneUser.id;
                                                            String userName = many2OneUser.value;
                                                            M2OField many2OneSaleJournal = OdooUtility.getMany2One(orderMap, "sale_journal");
                                                            int saleJournalId = many2OneSaleJournal.id;
                                                            String saleJournalName = many2OneSaleJournal.value;
                                                            String state = OdooUtility.getString(orderMap, "state");

                                                            Date last_update_time = OdooUtility.getDate(orderMap, "write_date");

                                                            orderLines.addAll(OdooUtility.getOne2Many(orderMap,"lines"));

                                                            // The local id is 0 and the four amounts start at
                                                            // zero. String.valueOf stores the Date's toString
                                                            // text, or the text null when the date is null.
                                                            orderList.add(new Db_POS_Order(0, serverId, orderName, dateOrder, sessionId, sessionName, customerId, customerName, userId, userName, saleJournalId, saleJournalName, state, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0),
                                                                    String.valueOf(last_update_time), false));

                                                        }

                                                        // Orders are written before the line request is
                                                        // sent, so they stay stored even if that request
                                                        // fails.
                                                        dbHelper.addOrdersToLocal(orderList);



                                                            // Orders without any lines need no second request,
                                                            // so the run finishes here.
                                                            if (orderLines.isEmpty()) {

                                                                showNotification("All Orders Synced.");
                                                                sendBroadcast("All Orders Synced.");
                                                                stopSelf();
                                                            } else {

                                                                // isNext is true, so the line callback moves on to
                                                                // the incremental fetch instead of ending the run.
                                                                getLinesByOrderIds(orderLines, true);
                                                            }



                                                    } else {

                                                        showNotification("No Orders found in this Session.");
                                                        sendBroadcast("No Orders found in this Session.");
                                                        stopSelf();
                                                    }

                                                }

                                                @Override
                                                public void onError(long id, XMLRPCException error) {

                                                    showNotification("Error Syncing Orders.");
                                                    sendBroadcast("Error Syncing Orders.");
                                                    stopSelf();
                                                }

                                                @Override
                                                public void onServerError(long id, XMLRPCServerException error) {

                                                    showNotification("Server error Syncing Orders.");
                                                    sendBroadcast("Server error Syncing Orders.");
                                                    stopSelf();
                                                }
                                            }, databaseName, username, password, "pos.order",
                list, params);
    }


    // get all orders
    public void GetAllOrders() {
        // Same single-condition session domain as the reconciliation request, but with the full
        // order field list.
        List domain = Arrays.asList(new List[]{
                Arrays.asList(new List[]{
                        Arrays.asList(new Serializable[]{
                                "session_id", "=", sessionId
                        })
                })
        });
        String lang = SharedData.getLangCode(this);
        String username = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        String databaseName = SharedData.getDatabaseName(this);

        HashMap<String, String> context = new HashMap<String, String>();
        context.put("lang", lang);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("context", context);
        params.put("fields", Arrays.asList(ordersFields));
        OdooUtility odooUtility = new OdooUtility(url,"object");
        // Results go to the shared getAllOrderCallback field, which getOrderByLastSyncDate also
        // uses.
        odooUtility.search_read(getAllOrderCallback,
                            databaseName, username, password, "pos.order",
                            domain, params);
    }


    /**
     * Handles responses from both the full download and the incremental fetch in the same way. It
     * stores the orders and then requests their lines with isNext false, so the run ends after the
     * lines. This keeps the incremental fetch from starting itself again.
     */
    private XMLRPCCallback getAllOrderCallback = new XMLRPCCallback() {

        @Override
        public void onResponse(long id, Object result) {
            Object[] orders = (Object[]) result;
            List<Db_POS_Order> orderList = new ArrayList<>();
            List<Integer> orderLines = new ArrayList<>();
            // No orders returned. For the incremental fetch this means nothing changed after the
            // last write date, yet it still reports that no orders were found.
            if (orders.length > 0) {

                for (Object order : orders) {

                    HashMap<String, Object> orderMap = (HashMap<String, Object>) order;

                    int serverId = OdooUtility.getInteger(orderMap, "id");
                    String orderName = OdooUtility.getString(orderMap, "name");
                    String dateOrder = OdooUtility.getString(orderMap, "date_order");
                    M2OField many2OneSession = OdooUtility.getMany2One(orderMap, "session_id");
                    int sessionId = many2OneSession.id;
                    String sessionName = many2OneSession.value;
                    M2OField many2OneCustomer = OdooUtility.getMany2One(orderMap, "partner_id");
                    int customerId = many2OneCustomer.id;
                    String customerName = many2OneCustomer.value;
                    M2OField many2OneUser = OdooUtility.getMany2One(orderMap, "user_id");
                    int userId = many2OneUser.id;
                    String userName = many2OneUser.value;
                    M2OField many2OneSaleJournal = OdooUtility.getMany2One(orderMap, "sale_journal");
                    int saleJournalId = many2OneSaleJournal.id;
                    String saleJournalName = many2OneSaleJournal.value;
                    String state = OdooUtility.getString(orderMap, "state");

                    Date last_update_time = OdooUtility.getDate(orderMap, "write_date");

                    // Line ids from all returned orders are collected into one list for a single
                    // line request.
                    orderLines.addAll(OdooUtility.getOne2Many(orderMap, "lines"));

                    orderList.add(new Db_POS_Order(0, serverId, orderName, dateOrder, sessionId, sessionName, customerId, customerName,
                            userId, userName, saleJournalId, saleJournalName, state, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0),
                            String.valueOf(last_update_time), false));
                }
                // Stored before the line request, as in getOrdersByIds.
                dbHelper.addOrdersToLocal(orderList);
                if (orderLines.isEmpty()) {
                    showNotification("All Orders Synced.");
                    sendBroadcast("All Orders Synced.");
                    stopSelf();
                } else {
        // false makes the line callback finish the run. true here would send
        // getOrderByLastSyncDate back through this same callback on every pass.
        getLinesByOrderIds(orderLines, false);
    }

            } else {
                showNotification("No Orders found in this Session.");
                sendBroadcast("No Orders found in this Session.");
                stopSelf();
            }
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            showNotification("Error Syncing Orders.");
            sendBroadcast("Error Syncing Orders.");
            stopSelf();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            showNotification("Server error Syncing Orders.");
            sendBroadcast("Server error Syncing Orders.");
            stopSelf();
        }
    };

    /**
     * Fetches pos.order.line records whose ids are in orderLines and writes them locally. isNext
     * decides whether the incremental order fetch follows or the run finishes.
     */
    private void getLinesByOrderIds(List<Integer> orderLines, final boolean isNext) {

        // One id-in condition covers the line ids of every fetched order, so all lines come back
        // in a single response.
        List domain = Arrays.asList(new List[]{
                Arrays.asList(new List[]{
                        Arrays.asList(new Object[]{
                                "id", "in", orderLines
                        })
                })
        });

        String lang = SharedData.getLangCode(this);
        String username = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        String databaseName = SharedData.getDatabaseName(this);

        HashMap<String, String> context = new HashMap<String, String>();
        context.put("lang", lang);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("context", context);
        params.put("fields", Arrays.asList(FIELDS));
        OdooUtility odooUtility = new OdooUtility(url,"object");
        odooUtility.search_read(new XMLRPCCallback() {
                                                @Override
                                                public void onResponse(long id, Object result) {
                                                    Object[] lines = (Object[]) result;
                                                    List<Db_OrderLines> orderLineList = new ArrayList<>();
                                                    for (Object line : lines) {
                                                        HashMap<String, Object> orderLineMap = (HashMap<String, Object>) line;

                                                        int serverId = OdooUtility.getInteger(orderLineMap, "id");
                                                        M2OField many2OneOrder = OdooUtility.getMany2One(orderLineMap, "order_id");
                                                        int orderId = many2OneOrder.id;
                                                        String orderName = many2OneOrder.value;
                                                        M2OField many2OneProduct = OdooUtility.getMany2One(orderLineMap, "product_id");
                                                        int productId = many2OneProduct.id;
                                                        String productName = many2OneProduct.value;
                                                        Double qty = OdooUtility.getDouble(orderLineMap, "qty");
                                                        Double priceUnit = OdooUtility.getDouble(orderLineMap, "price_unit");
                                                        // Tax ids are read as a many2many list of ids.
                                                        List<Integer> tax_ids = OdooUtility.getMany2Many(orderLineMap, "tax_ids_after_fiscal_position");
                                                        Double discount = OdooUtility.getDouble(orderLineMap, "discount");

                                                        Date last_update_time = OdooUtility.getDate(orderLineMap, "write_date");
                                                        // The local id and the parent-order slot are 0, the
                                                        // flags are false, the amounts start at zero and the
                                                        // last argument is an empty string. The server order
                                                        // id and name come from the order_id many2one.
                                                        orderLineList.add(new Db_OrderLines(0, serverId, 0, orderId, orderName, productId, productName, qty, priceUnit,
                                                                tax_ids, discount, String.valueOf(last_update_time), false, false, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), false, false, ""));
                                                    }

                                                    dbHelper.updateOrderLineLocal(orderLineList, false);

                                                    // Example chain: getOrdersByIds passes true, so this
                                                    // step continues to getOrderByLastSyncDate. That
                                                    // fetch returns through getAllOrderCallback, which
                                                    // passes false, and the next visit here ends the
                                                    // run.
                                                    if (isNext) {

                                                        getOrderByLastSyncDate();
                                                    } else {

                                                        showNotification("All Orders Synced.");
                                                        sendBroadcast("All Orders Synced.");
                                                        stopSelf();
                                                    }
                                                }

                                                @Override
                                                public void onError(long id, XMLRPCException error) {
                                                    // Unlike the order callbacks, line errors broadcast
                                                    // the raw exception message, and the notification
                                                    // adds a prefix to it.
                                                    sendBroadcast(error.getMessage());
                                                    showNotification("Sync failed. " + error.getMessage());
                                                    stopSelf();
                                                }

                                                @Override
                                                public void onServerError(long id, XMLRPCServerException error) {
                                                    sendBroadcast(error.getMessage());
                                                    showNotification("Sync failed. " + error.getMessage());
                                                    stopSelf();
                                                }
                                            },
                databaseName, username, password, "pos.order.line",
                domain, params);

    }

    /**
     * Pulls session orders whose server write date is later than the latest write date stored
     * locally for the session.
     */
    private void getOrderByLastSyncDate() {

        String lastOrderSyncDate = dbHelper.getOrdersLastSyncDate(String.valueOf(sessionId));
        // With no stored date there is nothing to compare against, so the run is reported as
        // synced and ends.
        if (lastOrderSyncDate != null && !lastOrderSyncDate.isEmpty()) {
            List domain = new ArrayList();
            domain.add(0, Arrays.asList(new Serializable[]{
                    "session_id", "=", sessionId
            }));
            // The date is passed as text and compared with greater-than, so orders written exactly
            // at the stored time are not fetched again.
            domain.add(1, Arrays.asList(new String[]{
                    "write_date", ">", lastOrderSyncDate
            }));

            // Wrapped as the single positional argument, matching the shape built in
            // getOrdersByIds.
            List list = new ArrayList();
            list.add(domain);

            String lang = SharedData.getLangCode(this);
            String username = SharedData.getID(this);
            String password = SharedData.getPassword(this);
            String url = SharedData.getURL(this);
            String databaseName = SharedData.getDatabaseName(this);

            HashMap<String, String> context = new HashMap<String, String>();
            context.put("lang", lang);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("context", context);
            params.put("fields", Arrays.asList(ordersFields));
            OdooUtility odooUtility = new OdooUtility(url,"object");
            // Shares getAllOrderCallback, so changed orders are stored and their lines fetched
            // with isNext false, which ends the run.
            odooUtility.search_read(getAllOrderCallback,
                                databaseName, username, password, "pos.order",
                                list, params);
        } else {

            showNotification("All Orders Synced.");
            sendBroadcast("All Orders Synced.");
            stopSelf();
        }
    }

    /**
     * This String overload builds the intent and hands it to the inherited
     * Context.sendBroadcast(Intent) call below.
     */
    public void sendBroadcast(String messageStr) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(MSG, messageStr);
        // The default category is added so that receivers whose filters list it still match this
        // intent.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void showNotification(String msg){
        // Every status shown here ends the run, so the next intent syncs again.
        isRunning = false;
        // The builder is created with only a Context, so no channel is set on it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Sync")
                .setContentText(msg);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, so the notification is skipped in that case.
        if (mNotifyMgr != null) {
            // A fixed id is used, so each new status replaces the previous notification instead of
            // adding another one.
            mNotifyMgr.notify(10, mBuilder.build());
        }
    }
}
