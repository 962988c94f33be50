/*
 * Syncs POS configuration records from an Odoo server into the local database, handling each start
 * request on the IntentService worker thread. handleActionFoo builds the XML-RPC client, the
 * shared request options and the database helper, reads the last sync date, and then counts every
 * pos.config record; the count reply calls getProductsAll. Without a stored date it fetches one
 * config per request at the local count as offset, and calls getProductsAll again after each
 * stored record until the local and server counts match. With a date it fetches, once, all configs
 * written after that date. Replies and their follow-up requests run in the client's callbacks,
 * which share the count, the mode flag and the options map.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Intent_PosConfigSync extends IntentService {

    /**
     * onHandleIntent acts only on intents carrying this action; any other action is ignored.
     */
    private static final String ACTION_CONFIG_SYNC = "com.ixverio.mobile.android_pos_v12.addons.service.action.config_sync";

    private static final String IS_NOTIFICATION_ENABLED = "com.ixverio.mobile.android_pos_v12.addons.service.extra.PARAM1";

    private OdooUtility utilityOdoo;
    private DbHelper dbHelper;
    private Integer mTotalProductCount = 0;
    /**
     * Becomes true when the changed-since fetch is sent. It turns off the progress message and
     * makes the next fetch reply the final one.
     */
    private boolean isGetSync = false;
    private boolean isNotificationEnabled = false;
    /**
     * Null or empty until read from the database; it selects between the full download and the
     * changed-since fetch.
     */
    private String mLastSyncDate = "";
    /**
     * Shared request options: the language context and a fixed field list. The full request adds
     * a limit of 1 and its offset, so each of its responses holds at most one config.
     */
    private HashMap<String, Object> fields = new HashMap<>();
    private HashMap<String, Object> contextMap = new HashMap<>();
    private String strPosConfig = "pos.config";

    public Intent_PosConfigSync() {
        super("Intent_PosConfigSync");
    }

    /**
     * Starts this service to sync the POS configs. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context context,Boolean isEnabled) {
        Intent intent = new Intent(context, Intent_PosConfigSync.class);
        intent.setAction(ACTION_CONFIG_SYNC);
        intent.putExtra(IS_NOTIFICATION_ENABLED, isEnabled);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CONFIG_SYNC.equals(action)) {
                // A missing extra reads as false.
                isNotificationEnabled = intent.getBooleanExtra(IS_NOTIFICATION_ENABLED, false);
                handleActionFoo();
            }
        }
    }

    /**
     * Handle the config sync in the provided background thread.
     */

    private void handleActionFoo() {
        String url = SharedData.getURL(this);
        utilityOdoo = new OdooUtility(url, "object");

        String db = SharedData.getDatabaseName(this);
        String user = SharedData.getID(this);
        // The local database name is the server database name followed by the user id, matching
        // the name rebuilt in getProductsAll.
        String databaseName = db.concat(user);
        String language = SharedData.getLangCode(this);
        contextMap.put("lang", language);
        fields.put("context", contextMap);
        // Only these five fields are requested, and the fetch callback reads exactly these.
        fields.put("fields", Arrays.asList("id","name","journal_ids","cash_control","write_date"));

        dbHelper = DbHelper.getInstance(getApplicationContext(), databaseName);
        // A null or empty date selects the one-by-one full download; any other value selects the
        // changed-since fetch.
        mLastSyncDate = dbHelper.getPosConfigLastSyncDate();
        getProductCount();
    }
    //--------------------------------------Method for Getting Record Count-------------------------------------------------------------------------------

    private void getProductCount() {
        String id = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String dbName = SharedData.getDatabaseName(this);
        HashMap<String, Object> parStruct = new HashMap<>();
        // One positional argument holding an empty domain, so every pos.config record is counted.
        List domain = Arrays.asList(Arrays.asList(new Object[]{}));
        utilityOdoo.searchCount(mProductCountCallback, dbName, id, password, strPosConfig, domain, parStruct);
    }

    //--------------------------------------Callback for the Record Count-------------------------------------------------------------------------------
    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {
        public void onResponse(long id, Object result) {
            Looper.prepare();
            // A plain false reply instead of a count ends the service without fetching anything.
            if (result instanceof Boolean && !((boolean) result)){
                stopSelf();
            } else {
                try {
                    // A reply of any other type falls into the catch, and no fetch is sent.
                    mTotalProductCount = (Integer) result;
                    getProductsAll();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            showNotification(getResources().getString(R.string.server_error));
            stopSelf();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    private void getProductsAll(){


        String db = SharedData.getDatabaseName(this);
        String user = SharedData.getID(this);
        String databaseName = db.concat(user);
        dbHelper = DbHelper.getInstance(getApplicationContext(), databaseName);
        // In the full download this count is both the progress numerator and the offset of the
        // next request.
        Integer mLocalCount = dbHelper.getLocalCountOfPosConfig();

        // On each pass before the changed-since fetch is sent, this posts the local-of-server
        // progress.
        if(!isGetSync){
            showNotification(mLocalCount+" "+getResources().getString(R.string.of)+" "+mTotalProductCount+" "+getResources().getString(R.string.pos_config_synced));
            stopSelf();
        }
        if(mLastSyncDate != null && !mLastSyncDate.equals("")){
            isGetSync = true;
            String id = SharedData.getID(this);
            String password = SharedData.getPassword(this);
            String url = SharedData.getURL(this);
            String dbName = SharedData.getDatabaseName(this);

            List domain = new ArrayList();
            domain.add(0, Arrays.asList("write_date", ">", mLastSyncDate));

            // The single condition, written after the stored date, is wrapped as the only
            // positional argument; the shared options add the language context and the field list.
            List parameters = Arrays.asList(domain);

            utilityOdoo.search_read(mFetchProductsCallback, dbName, id, password,"pos.config",parameters, fields);
        }
        else {
            // Example with 3 configs on the server: requests at offsets 0, 1 and 2 each store one
            // record, and the fourth pass finds 3 >= 3 and ends here. This assumes each stored
            // config raises the local count by one; otherwise the same offset is requested again.
            if(mLocalCount >= mTotalProductCount){
                showNotification(getResources().getString(R.string.all_pos_config_synced));
                stopSelf();
            }else {
                String id = SharedData.getID(this);
                String password = SharedData.getPassword(this);
                String dbName = SharedData.getDatabaseName(this);
                // An empty argument list means no domain filter; the limit and offset come from fields.
                fields.put("limit", 1);
                fields.put("offset", mLocalCount);
                List parameters = Arrays.asList(new Object[]{});
                utilityOdoo.search_read(mFetchProductsCallback, dbName, id, password, strPosConfig, parameters, fields);
            }
        }
    }


    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {

        @Override
        public void onResponse(long requestId, Object result) {
            Looper.prepare();
            // A search_read reply is an array of records, each a map from field name to value.
            Object[] jsonArray = (Object[]) result;

            // An empty reply, including a changed-since check that finds no changes, stores
            // nothing and sends no further request.
            if(jsonArray.length>0) {
                for (Object anArray : jsonArray) {
                    Map<String, Object> m = (Map<String, Object>) anArray;
                    int id = OdooUtility.getInteger(m, "id");
                    String name = OdooUtility.getString(m, "name");
                    List<Integer> journal_ids = OdooUtility.getMany2Many(m, "journal_ids");
                    boolean cash_control = OdooUtility.getBoolean(m, "cash_control");
                    Date write_date = OdooUtility.getDate(m,"write_date");

                    // The write date is stored as the text of Date.toString, not in the form the
                    // server sent it.
                    dbHelper.addPosConfigToLocal(id,name,journal_ids,cash_control,String.valueOf(write_date));

                }

                // In the full download this asks for the next config at the updated local count.
                if(!isGetSync)
                    getProductsAll();
                else{
                    showNotification(getResources().getString(R.string.all_pos_config_synced));
                    stopSelf();
                }

            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            showNotification(getResources().getString(R.string.server_error));
            stopSelf();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };




    private void showNotification(String strMsg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(strMsg);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The fixed id 11 keeps these messages in their own notification, each replacing the
            // last, apart from the customer sync's notification.
            mNotificationManager.notify(11, mBuilder.build());
        }
    }
}
