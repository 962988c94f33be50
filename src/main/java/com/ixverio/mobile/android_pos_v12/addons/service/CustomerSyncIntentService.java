/*
 * Runs a two-way customer sync with an Odoo server over XML-RPC, on the IntentService worker
 * thread, when the service is started with its private action. handleActionFoo loads credentials
 * and opens the per-user DbHelper. It also prepares a field list that carries the language
 * context. With no local server ids it first downloads every partner. It then fetches all partner
 * ids, pushes locally created and edited customers, deletes local rows whose ids the server no
 * longer lists, and downloads partners written since the stored sync date. Each step after the
 * first is started from a callback of the request before it, so answers arrive on threads of their
 * own.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerDetailsItems;
import com.ixverio.mobile.android_pos_v12.data.OPartners;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odoo.utility.ImageBase64;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerSyncIntentService extends IntentService {

    /**
     * Only intents with this action are handled; startService sets it.
     */
    private static final String ACTION_FOO = "com.ixverio.mobile.android_pos_v12.addons.service.action.FOO";

    private static final String TAG = "com.ixverio.mobile" +
            "" +
            ".android_pos_v12.addons.service.CustomerSyncIntentService";

    /**
     * Shared keyword arguments for full reads: the field list plus a context that carries the
     * stored language code, filled in handleActionFoo.
     */
    private HashMap<String, Object> mFieldsMap = new HashMap<>();
    private OdooUtility odooUtility;
    private String mPassword;
    private String mDatabase;
    private String mId;
    private static final String MODEL_RES_PARTNER = "res.partner";
    /**
     * Empty domain: requests that use it match every res.partner record, with no customer filter.
     */
    private List mEmptyDomain = new ArrayList<>();
    /**
     * Server ids from the latest id fetch; cleared before each refill and used by
     * updateLocalDatabase to find deleted customers.
     */
    private List<Integer> customerIds = new ArrayList<>();
    private DbHelper dbHelper;


    public CustomerSyncIntentService() {
        super("CustomerSyncIntentService");
    }

    /**
     * Entry point for callers; onHandleIntent ignores intents without this action.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, CustomerSyncIntentService.class);
        intent.setAction(ACTION_FOO);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent, and it is ignored here like any other action.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                handleActionFoo();
            }
        }
    }

    private void handleActionFoo() {
        mDatabase = SharedData.getDatabaseName(this);
        mId = SharedData.getID(this);
        mPassword = SharedData.getPassword(this);
        String mURL = SharedData.getURL(this);
        String mLangCode = SharedData.getLangCode(this);

        // The database name plus the user id selects the local database of this user.
        String databaseName = mDatabase.concat(mId);
        dbHelper = DbHelper.getInstance(getApplicationContext(), databaseName);

        // Full-record fields; each returned map with these keys is passed to OPartners.setData in
        // saveCustomerToLocal.
        mFieldsMap.put("fields", Arrays.asList(new String[]{"id", "name", "street", "street2", "city", "website",
                "email", "phone", "mobile", "country_id", "country_name", "comment", "image", "is_company",
                "parent_id", "write_date"}));
        HashMap<String, String> context = new HashMap<>();
        context.put("lang", mLangCode);
        mFieldsMap.put("context", context);

        // The "object" endpoint serves all model calls below, and each call also passes the
        // database, user id and password.
        odooUtility = new OdooUtility(mURL, "object");
        List<Integer> localCustomerServerId = dbHelper.getLocalCustomerServerIds();
        // No stored server ids means a first run: download everything, then continue with the id
        // check as in the other branch.
        if (localCustomerServerId.isEmpty()) {
            getAllCustomers();
        } else {
            getCustomerIdsFromServer();
        }
    }

    /**
     * Reads only the id of every partner, refreshes customerIds, then starts the upload and
     * reconcile steps. Errors post the data error notification and stop the service.
     */
    private void getCustomerIdsFromServer() {
        HashMap<String, Object> fieldsMap = new HashMap<>();
        fieldsMap.put("fields", Arrays.asList(new String[]{"id"}));

        odooUtility.search_read(new XMLRPCCallback() {
            @Override
            public void onResponse(long l, Object o) {
                // The response is an array of maps, one per partner.
                Object[] objects = (Object[]) o;
                customerIds.clear();
                for (Object object : objects) {
                    Map map = (Map) object;
                    OdooUtility.getInteger(map, "id");
                    customerIds.add(OdooUtility.getInteger(map, "id"));
                }
                updateServerDatabase();
            }

            @Override
            public void onError(long l, XMLRPCException e) {
                showError();
            }

            @Override
            public void onServerError(long l, XMLRPCServerException e) {
                showError();
            }
        }, mDatabase, mId, mPassword, MODEL_RES_PARTNER, mEmptyDomain, fieldsMap);
    }

    /**
     * Pushes local changes before local rows are reconciled: customers created offline are sent
     * with create, and edited ones with write. These requests report through callbacks, so
     * updateLocalDatabase is reached as soon as they are issued rather than after they answer.
     */
    private void updateServerDatabase() {
        List<CustomerDetailsItems> customers = dbHelper.getLocalCreatedCustomers();
        if (!customers.isEmpty()) {
            for (CustomerDetailsItems items : customers) {
                createCustomersToServer(items);
            }
        }
        List<CustomerDetailsItems> updatedCustomers = dbHelper.getLocalUpdatedCustomers();
        if (!updatedCustomers.isEmpty()) {
            for (CustomerDetailsItems items : updatedCustomers) {
                updateCustomerToServer(items);
            }
        }
        updateLocalDatabase();
    }

    private void updateLocalDatabase() {
        // Example: local [4,8,9] and server [4,9] leave {8}, which is deleted as "8".
        List<Integer> localCustomerServerIds = dbHelper.getLocalCustomerServerIds();
        Set<Integer> serverIds = new HashSet<>(customerIds);
        Set<Integer> deleteIds = new HashSet<>(localCustomerServerIds);
        deleteIds.removeAll(serverIds);

        List<String> deleteCustomerIds = new ArrayList<>();
        for (Integer j : deleteIds) {
            deleteCustomerIds.add(String.valueOf(j));
        }
        // The delete call is skipped when no local id is missing on the server.
        if (!deleteCustomerIds.isEmpty()) {
            dbHelper.deleteNotInServerCustomer(deleteCustomerIds);
        }
        // The last sync date is read from the database after the deletes, and records changed
        // since then are fetched next.
        getUpdatedCustomersFromServerByDate(dbHelper.getCustomerLastSyncDate_New());
    }

    /**
     * Fetches partners with write_date at or after the given date, so a record written exactly at
     * that moment is read again; results are stored by saveCustomerToLocal. No customer filter is
     * applied.
     */
    private void getUpdatedCustomersFromServerByDate(String updatedDate) {
        // The filter triple sits in a list, the domain, which is itself wrapped in another list as
        // passed to search_read.
        List domainList = Arrays.asList(
                Arrays.asList(
                        Arrays.asList("write_date", ">=", updatedDate)));
        odooUtility.search_read(new XMLRPCCallback() {
            @Override
            public void onResponse(long l, Object o) {
                Object[] objects = (Object[]) o;
                saveCustomerToLocal(o);
            }

            @Override
            public void onError(long l, XMLRPCException e) {
                showError();
            }

            @Override
            public void onServerError(long l, XMLRPCServerException e) {
                showError();
            }
        }, mDatabase, mId, mPassword, MODEL_RES_PARTNER, domainList, mFieldsMap);
    }

    /**
     * Creates one server partner from a locally created customer and, on success, stores the
     * returned server id against the local row id.
     */
    private void createCustomersToServer(final CustomerDetailsItems updateItems) {
        HashMap<String, Object> updateFieldsMap = new HashMap<>();

        // A stored image path is read from file and sent base64-encoded; with no path the field is
        // sent as false.
        String image = updateItems.getImage();
        if (image != null && !image.isEmpty()) {
            String encodeImage = ImageBase64.convertFileToBase64(image);
            updateFieldsMap.put("image", encodeImage);
        } else {
            updateFieldsMap.put("image", false);
        }

        updateFieldsMap.put("name", updateItems.getName());
        updateFieldsMap.put("street", updateItems.getStreet());

        // Null, empty or the literal "false" is sent as an empty string; for example, street1
        // "false" becomes street2 "".
        if (updateItems.getStreet1() == null || updateItems.getStreet1().isEmpty() || updateItems.getStreet1().equalsIgnoreCase("false")) {
            updateFieldsMap.put("street2", "");
        } else {
            updateFieldsMap.put("street2", updateItems.getStreet1());
        }

        updateFieldsMap.put("city", updateItems.getCity());

        // For create, comment is left out entirely when it is null, empty, "false" or "0";
        // updateCustomerToServer instead sends an empty string and does not test for "0".
        if (updateItems.getInternalNotes() == null || updateItems.getInternalNotes().isEmpty() || updateItems.getInternalNotes().equalsIgnoreCase("false") || updateItems.getInternalNotes().equals("0")) {

        } else {
            updateFieldsMap.put("comment", updateItems.getInternalNotes());
        }

        if (updateItems.getWebsite() == null || updateItems.getWebsite().isEmpty() || updateItems.getWebsite().equalsIgnoreCase("false")) {
            updateFieldsMap.put("website", "");
        } else {
            updateFieldsMap.put("website", updateItems.getWebsite());
        }

        updateFieldsMap.put("phone", updateItems.getPhone());

        if (updateItems.getMobile() == null || updateItems.getMobile().isEmpty() || updateItems.getMobile().equalsIgnoreCase("false")) {
            updateFieldsMap.put("mobile", "");
        } else {
            updateFieldsMap.put("mobile", updateItems.getMobile());
        }

        if (updateItems.getEmail() == null || updateItems.getEmail().isEmpty() || updateItems.getEmail().equalsIgnoreCase("false")) {
            updateFieldsMap.put("email", "");
        } else {
            updateFieldsMap.put("email", updateItems.getEmail());
        }
        // create takes a single-element list that holds the values map.
        List params = Arrays.asList(updateFieldsMap);
        odooUtility.create(new XMLRPCCallback() {
            @Override
            public void onResponse(long l, Object o) {
                // The answer is the new partner's server id.
                int serverId = (Integer) o;
                dbHelper.updateCustomerServerId(serverId, updateItems.getId());
            }

            @Override
            public void onError(long l, XMLRPCException e) {
                // Looper.prepare throws if this thread already has a Looper, and Looper.loop
                // returns after the notification, as the looper is quit just before it.
                Looper.prepare();
                showNotification("Error while creating Customer at server");
                stopSelf();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onServerError(long l, XMLRPCServerException e) {
                Looper.prepare();
                showNotification("Server error while creating Customer at server");
                stopSelf();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }, mDatabase, mId, mPassword, MODEL_RES_PARTNER, params);
    }

    /**
     * Writes a locally edited customer to its existing server record, then marks the local row
     * through updateCustomerState once the server answers.
     */
    private void updateCustomerToServer(final CustomerDetailsItems updateItems) {
        HashMap<String, Object> updateFieldsMap = new HashMap<>();
        String image = updateItems.getImage();
        if (image != null && !image.isEmpty()) {
            String encodeImage = ImageBase64.convertFileToBase64(image);
            updateFieldsMap.put("image", encodeImage);
        }else {
            updateFieldsMap.put("image", false);
        }
        updateFieldsMap.put("name", updateItems.getName());
        updateFieldsMap.put("street", updateItems.getStreet());

        if (updateItems.getStreet1() == null || updateItems.getStreet1().isEmpty() || updateItems.getStreet1().equalsIgnoreCase("false")) {
            updateFieldsMap.put("street2", "");
        } else {
            updateFieldsMap.put("street2", updateItems.getStreet1());
        }
        updateFieldsMap.put("city", updateItems.getCity());

        if (updateItems.getInternalNotes() == null || updateItems.getInternalNotes().isEmpty() || updateItems.getInternalNotes().equalsIgnoreCase("false")) {
            updateFieldsMap.put("comment", "");
        } else {
            updateFieldsMap.put("comment", updateItems.getInternalNotes());
        }

        if (updateItems.getWebsite() == null || updateItems.getWebsite().isEmpty() || updateItems.getWebsite().equalsIgnoreCase("false")) {
            updateFieldsMap.put("website", "");
        } else {
            updateFieldsMap.put("website", updateItems.getWebsite());
        }
        updateFieldsMap.put("phone", updateItems.getPhone());

        if (updateItems.getMobile() == null || updateItems.getMobile().isEmpty() || updateItems.getMobile().equalsIgnoreCase("false")) {
            updateFieldsMap.put("mobile", "");
        } else {
            updateFieldsMap.put("mobile", updateItems.getMobile());
        }
        if (updateItems.getEmail() == null || updateItems.getEmail().isEmpty() || updateItems.getEmail().equalsIgnoreCase("false")) {
            updateFieldsMap.put("email", "");
        } else {
            updateFieldsMap.put("email", updateItems.getEmail());
        }
        // write arguments: a list with the one server id, then the values map.
        List params = Arrays.asList(Arrays.asList(updateItems.getServer_id()), updateFieldsMap);
        odooUtility.update(new XMLRPCCallback() {
            @Override
            public void onResponse(long l, Object o) {
                boolean object = (Boolean) o;
                dbHelper.updateCustomerState(updateItems.getId());
            }

            @Override
            public void onError(long l, XMLRPCException e) {
                Looper.prepare();
                showNotification("Error while creating Customer at server");
                stopSelf();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onServerError(long l, XMLRPCServerException e) {
                Looper.prepare();
                showNotification("Server error while creating Customer at server");
                stopSelf();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }, mDatabase, mId, mPassword, MODEL_RES_PARTNER, params);
    }

    /**
     * First-run download: reads every partner with the full field list, stores them, then starts
     * the id check from inside the callback.
     */
    private void getAllCustomers() {
        odooUtility.search_read(new XMLRPCCallback() {
            @Override
            public void onResponse(long id, Object result) {
                // The next request is started inside this callback; its answer comes on a
                // thread of its own, and this one ends after Looper.loop.
                Looper.prepare();
                saveCustomerToLocal(result);
                getCustomerIdsFromServer();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onError(long id, XMLRPCException error) {
                showError();
            }

            @Override
            public void onServerError(long id, XMLRPCServerException error) {
                showError();
            }
        }, mDatabase, mId, mPassword, MODEL_RES_PARTNER, mEmptyDomain, mFieldsMap);
    }

    /**
     * Notification id 1 is reused, so each status replaces the last one from this service; the
     * title comes from the Sync string resource.
     */
    private void showNotification(String content) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .setContentTitle(getResources().getString(R.string.Sync))
                        .setContentText(content);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(1, mBuilder.build());
        }
    }

    /**
     * Each element is a partner map; an OPartners is filled from it with setData and then stored
     * by addCustomersToLocal.
     */
    private void saveCustomerToLocal(Object result) {
        Object[] object = (Object[]) result;
        if (object.length > 0) {
            for (Object current : object) {
                Map map = (Map) current;
                OPartners oPartners = new OPartners();
                oPartners.setData(map);
                dbHelper.addCustomersToLocal(oPartners);
            }
        }
    }

    /**
     * Shared failure handler for the reads: posts the data_error text and stops the service. It
     * uses the same Looper steps as the create and write error callbacks, so it must run on a
     * thread that has no Looper yet.
     */
    private void showError() {
        Looper.prepare();
        showNotification(getResources().getString(R.string.data_error));
        stopSelf();
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
