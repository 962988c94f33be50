/*
 * Downloads customer partner records from an Odoo server into the local database of the signed-in
 * user and reports the outcome. Work begins in onCreate, which builds an OdooClient from the
 * stored URL and session. The client's connect callback opens the DbHelper and picks a path. With
 * no local server ids it fetches every customer in one request; otherwise it fetches the server id
 * list, deletes local rows whose ids are gone, downloads missing ids and then fetches records
 * changed since the stored write date. Each path ends by posting a notification, broadcasting the
 * message and stopping the service, and every full record is mapped by prepareCustomerItemsData
 * before it is stored.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.OdooVersion;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooRecord;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.listeners.IOdooResponse;
import oogbox.api.odoo.client.listeners.OdooConnectListener;
import oogbox.api.odoo.client.listeners.OdooErrorListener;

public class CustomerDownloadService extends Service {

    /**
     * Built in doConnect; the request methods are only reached from its connect callback, so it is
     * set by the time they run.
     */
    private OdooClient odooClient;
    private String model = "res.partner";
    /**
     * Fields requested for full customer records; prepareCustomerItemsData reads every one of them
     * by name, so the two lists must stay in step.
     */
    private String[] fields = new String[]{"id", "name", "image", "email", "website", "phone", "mobile", "street",
            "street2", "city", "country_id", "comment", "write_date"};
    /**
     * Broadcast action and extra key under which sendBroadcast(String) sends the status text to
     * receivers.
     */
    public static final String ACTION = "com.customer.download.service";
    public static final String MSG = "msg";
    /**
     * Server ids of customers already stored locally, loaded on connect; an empty list selects the
     * full first download.
     */
    private List<Integer> customersWithServerIdsList = new ArrayList<>();
    /**
     * Opened only after the connection succeeds, for the database named in doConnect.
     */
    private DbHelper dbHelper;

    public CustomerDownloadService() {
    }

    /**
     * The sync starts here rather than in onStartCommand, so it runs once per service instance;
     * further start requests while it is running do not begin another one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        doConnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the service is killed before it calls stopSelf, START_STICKY lets the system recreate
        // it, and the new instance runs onCreate and so the whole sync again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void doConnect() {
        String url = SharedData.getURL(this);
        String session_id = SharedData.getUserSessionId(this);
        // The local database name is the stored database name with the user id appended, so each
        // user of each server database gets a separate local database.
        final String database = SharedData.getDatabaseName(this).concat(SharedData.getID(this));

        odooClient = new OdooClient.Builder(this).setHost(url)
                .setSession(session_id)
                .setSynchronizedRequests(false)
                .setConnectListener(new OdooConnectListener() {
                    @Override
                    public void onConnected(OdooVersion version) {
                        dbHelper = DbHelper.getInstance(CustomerDownloadService.this, database);
                        // Ids are read for the current user id, and whether the list is empty
                        // decides between the full download and the incremental path.
                        customersWithServerIdsList = dbHelper.getCustomer_serverIds(SharedData.getID(CustomerDownloadService.this));
                        if (customersWithServerIdsList.isEmpty()) {
                            getAllCustomers();
                        } else {
                            getCustomerIdsFromServer();
                        }
                    }
                })
                .setErrorListener(new OdooErrorListener() {
                    @Override
                    public void onError(OdooErrorException e) {
                        // A failed connection ends the run before any local change is made.
                        sendBroadcast("Connection error.");
                        showNotification("Connection error.");
                        stopSelf();
                    }
                }).build();
    }

    /**
     * Full download for a first sync: reads every partner flagged as customer with all fields,
     * stores each one, then reports and stops. On failure nothing is stored and the service still
     * stops.
     */
    private void getAllCustomers() {
        ODomain domain = new ODomain();
        domain.add("customer", "=", true);

        OdooFields fields = new OdooFields();
        fields.addAll(this.fields);

        odooClient.searchRead(model, domain, fields, 0, 0, null, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    CustomerSyncItems customerSyncItems = prepareCustomerItemsData(record);
                    dbHelper.addCustomCustToLocal(customerSyncItems);
                }
                showNotification("All Customers are synced.");
                sendBroadcast("All Customers are synced.");
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException e) {
                showNotification("Sync Failed. " + e.getMessage());
                sendBroadcast("Sync Failed. " + e.getMessage());
                stopSelf();
                return super.onError(e);
            }
        });
    }

    /**
     * Incremental path: fetches only the ids of server customers, reconciles them with
     * customersWithServerIdsList, and then chains into getCustomerById, getCustomerByLastSync, or
     * both.
     */
    private void getCustomerIdsFromServer() {
        // Raw list filled with Integer ids from the response; it is compared against the local
        // list with containsAll and set difference.
        final List customerIds = new ArrayList<>();

        ODomain domain = new ODomain();
        domain.add("customer", "=", true);

        OdooFields fields = new OdooFields();
        fields.addAll("id");

        odooClient.searchRead(model, domain, fields, 0, 0, null, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    customerIds.add(record.getInt("id"));
                }
                // Local ids the server no longer has are deleted.
                // Example: local [1,2,3,4] and server [2,3,4,5] deletes "1".
                if (!customerIds.containsAll(customersWithServerIdsList)) {
                    Set<Integer> serverIds = new HashSet<>(customerIds);
                    Set<Integer> deleteIds = new HashSet<>(customersWithServerIdsList);
                    deleteIds.removeAll(serverIds);

                    // deleteNotInServer takes the ids as strings.
                    List<String> customerIdsToDelete = new ArrayList<>();
                    for (Integer j : deleteIds) {
                        customerIdsToDelete.add(String.valueOf(j));
                    }
                    dbHelper.deleteNotInServer(customerIdsToDelete);
                }

                // Server ids not stored here are fetched. Example: local [2,3] and server [2,3,7,9]
                // requests ids [7,9].
                if (!customersWithServerIdsList.containsAll(customerIds)) {
                    Set<Integer> localIds = new HashSet<>(customersWithServerIdsList);
                    Set<Integer> customerIdsFromServer = new HashSet<>(customerIds);
                    customerIdsFromServer.removeAll(localIds);

                    List<Integer> list = new ArrayList<>(customerIdsFromServer);
                    if (!list.isEmpty()) {
                        // That request runs the last-sync step below once they are stored.
                        getCustomerById(list);
                        return;
                    }
                }
                // Reached when no id was missing locally. With no stored date there is nothing to
                // compare against, so the run ends; otherwise records changed after that date are
                // fetched.
                String lastSyncDate = dbHelper.getCustomCustLastSyncDate();
                if (lastSyncDate == null || lastSyncDate.isEmpty()) {
                    showNotification("All Customers are synced");
                    sendBroadcast("All Customers are synced");
                    stopSelf();
                } else {
                    getCustomerByLastSync(lastSyncDate);
                }
            }

            @Override
            public boolean onError(OdooErrorException e) {
                // sendBroadcast(String) itself calls stopSelf, so this error path also stops the
                // service.
                showNotification("Sync Failed." + e.getMessage());
                sendBroadcast("Sync Failed." + e.getMessage());
                return super.onError(e);
            }
        });
    }

    /**
     * Fetches customers whose write_date is strictly later than the given date and stores each one
     * through addCustomCustToLocal, the same call used for new customers. A record written exactly
     * at that date is not returned.
     */
    private void getCustomerByLastSync(String lastSyncDate) {
        ODomain domain = new ODomain();
        domain.add("write_date", ">", lastSyncDate);
        domain.add("customer", "=", true);


        OdooFields fields = new OdooFields();
        fields.addAll(this.fields);

        odooClient.searchRead(model, domain, fields, 0, 0, null, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord o : result.getRecords()) {
                    CustomerSyncItems customerSyncItems = prepareCustomerItemsData(o);
                    dbHelper.addCustomCustToLocal(customerSyncItems);
                }
                showNotification("All Customers are synced.");
                sendBroadcast("All Customers are synced.");
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException e) {
                showNotification("Sync failed. " + e.getMessage());
                sendBroadcast("Sync failed. " + e.getMessage());
                stopSelf();
                return super.onError(e);
            }
        });
    }

    /**
     * Fetches full records for the given server ids and stores them, then either continues with
     * the changed-record check or finishes the run.
     */
    private void getCustomerById(List<Integer> list) {
        // Read before the fetched customers are stored, as their write dates may be newer.
        final String lastSyncDate = dbHelper.getCustomCustLastSyncDate();
        ODomain domain = new ODomain();
        domain.add("id", "in", list);
        domain.add("customer", "=", true);

        OdooFields fields = new OdooFields();
        fields.addAll(this.fields);

        // The limit equals the number of requested ids, since each id matches at most one record;
        // ids that fail the customer filter return nothing.
        odooClient.searchRead(model, domain, fields, 0, list.size(), null, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    CustomerSyncItems customerSyncItems = prepareCustomerItemsData(record);
                    dbHelper.addCustomCustToLocal(customerSyncItems);
                }
                // With a stored date the run continues with the changed-record check, which stops
                // the service itself; otherwise the run ends here.
                if (lastSyncDate != null && !lastSyncDate.isEmpty()) {
                    getCustomerByLastSync(lastSyncDate);
                    return;
                }
                showNotification("All Customers are synced.");
                sendBroadcast("All Customers are synced.");
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException e) {
                showNotification(e.getMessage());
                sendBroadcast(e.getMessage());
                stopSelf();
                return super.onError(e);
            }
        });
    }

    /**
     * Notification id 2 is reused, so each new status replaces the previous one from this service
     * instead of stacking.
     */
    private void showNotification(String text) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .setContentTitle("Sync")
                        .setContentText(text);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(2, mBuilder.build());
        }
    }

    // Broadcasts the sync status message and stops the service.
    public void sendBroadcast(String msg) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(MSG, msg);
        // An intent that carries a category only matches filters that list it, so receivers must
        // declare CATEGORY_DEFAULT along with ACTION.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Maps one server record to CustomerSyncItems; country_id arrives either as false or as a
     * two-element id and name list.
     */
    private CustomerSyncItems prepareCustomerItemsData(OdooRecord o) {
        CustomerSyncItems customerSyncItems = new CustomerSyncItems();
        customerSyncItems.setCust_id(o.getInt("id"));
        customerSyncItems.setName(o.getString("name"));
        try {
            // The image field is handed to UtilityImage.ConvertBinary2Image; a null file, or a
            // NullPointerException raised while converting, leaves the image path empty instead of
            // failing the record.
            File file = UtilityImage.ConvertBinary2Image(o.getString("image"));
            if (file != null) {
                customerSyncItems.setImage(file.getAbsolutePath());
            } else {
                customerSyncItems.setImage("");
            }
        } catch (NullPointerException e) {
            customerSyncItems.setImage("");
        }
        customerSyncItems.setEmail(o.getString("email"));
        customerSyncItems.setWebsite(o.getString("website"));
        customerSyncItems.setPhone(o.getString("phone"));
        customerSyncItems.setMobile(o.getString("mobile"));
        customerSyncItems.setStreet(o.getString("street"));
        // The server's street2 value goes into the setter named street1.
        customerSyncItems.setStreet1(o.getString("street2"));
        customerSyncItems.setCity(o.getString("city"));
        Object obj = o.get("country_id");
        // Example: false gives country id "0" and an empty name; [14, "Austria"] gives id "14" and
        // name "Austria".
        if (obj.toString().equalsIgnoreCase("false")) {
            customerSyncItems.setCountry_id("0");
            customerSyncItems.setCountry_name("");
        } else {
            ArrayList countryList = (ArrayList) obj;
            customerSyncItems.setCountry_id(countryList.get(0).toString());
            customerSyncItems.setCountry_name(countryList.get(1).toString());
        }
        customerSyncItems.setInternal_notes(o.getString("comment"));
        customerSyncItems.setWrite_date(o.getString("write_date"));
        return customerSyncItems;
    }
}
