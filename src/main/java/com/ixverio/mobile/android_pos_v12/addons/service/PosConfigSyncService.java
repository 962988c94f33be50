/*
 * Mirrors the server's pos.config records into the local database in the background and reports
 * progress in a notification. onCreate reads the last sync date and asks the server to count
 * pos.config records. The count reply calls getProductsAll, which either requests every record
 * written after that date in one call or, when no date is stored, requests the record at an offset
 * equal to the local count. Each fetch reply stores the rows and, in paged mode, calls
 * getProductsAll again, so the work runs as a chain of callbacks until the local count reaches the
 * server count. isGetSync marks incremental mode, and any error reply posts a message and stops
 * the service.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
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
 * Work begins in onCreate rather than onStartCommand, so a second start request to an instance
 * that is already running does not begin a second sync.
 */
public class PosConfigSyncService extends Service {

    /**
     * Local store, fetched again in getProductsAll under the same name used in onCreate.
     */
    private DbHelper dbHelper;
    /**
     * Server pos.config count set by the count reply; it stays 0 until that reply arrives.
     */
    private Integer mTotalProductCount = 0;
    /**
     * Set true once the changed-since request is sent; it suppresses later progress notices and
     * makes the fetch reply finish instead of paging.
     */
    private boolean isGetSync = false;
    /**
     * Null or empty means no earlier sync, which selects paged mode in getProductsAll.
     */
    private String mLastSyncDate = "";
    private String language = "";

    @Override
    public void onCreate() {
        // The local database name is the server database name followed by the user id, which
        // differs from the plain server name sent in requests.
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        language = SharedData.getLangCode(this);

        dbHelper = DbHelper.getInstance(getApplicationContext(), db);
        // Read before the count request so that getProductsAll can choose between incremental and
        // paged mode.
        mLastSyncDate = dbHelper.getPosConfigLastSyncDate();
        // Starts the callback chain; onCreate returns before any reply arrives.
        getProductCount();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate and so the whole sync again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {

        public void onResponse(long id, Object result) {
            // These callbacks run on the XML-RPC worker thread. Looper.prepare gives that thread a
            // message loop, which is quit just before Looper.loop at the end, so the thread ends.
            Looper.prepare();
            // A false reply is taken as no count and ends the service without any notice.
            if (result instanceof Boolean && !(Boolean) result) {
                stopSelf();
            } else {
                try {
                    // A count of 0 still reaches getProductsAll; in paged mode 0 >= 0 ends the
                    // sync at once with the all-synced notice.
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
            // The data_error notice uses id 1 and so replaces the progress notice.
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

    private void getProductCount() {
        String id = SharedData.getID(this);
        String pass = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        String db = SharedData.getDatabaseName(this);

        Map<String, Object> kwargs = new HashMap<>();
        // One empty criteria list as the only positional argument, so every pos.config record is
        // counted.
        List<Object> params = Arrays.asList(Arrays.asList()); // used for criteria
        OdooUtility client = new OdooUtility(url, "object");
        client.searchCount(mProductCountCallback, db, id, pass, "pos.config", params, kwargs);
    }

    /**
     * Each paged call asks the server for at most one record (limit 1); a changed-since call asks
     * for every changed record. The next call is triggered from mFetchProductsCallback.
     */
    private void getProductsAll() {
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));

        dbHelper = DbHelper.getInstance(getApplicationContext(), db);
        // The next page's offset is this stored count, so paging continues from the rows already
        // in the local table.
        Integer mLocalProductCount = dbHelper.getLocalCountOfPosConfig();

        // Example: 2 stored of 5 on the server gives a notice reading 2, the of label, 5, then the
        // synced label. In incremental mode this shows only on the first call, before isGetSync is
        // set.
        if (!isGetSync) {
            // Update percentage of sync
            showNotification(mLocalProductCount + " " + getResources().getString(R.string.of) + " " + mTotalProductCount + " " + getResources().getString(R.string.pos_config_synced));
        }

        // A stored date selects incremental mode even on the first call, so the server count is
        // then used only for the progress text.
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {
            isGetSync = true;
            String id = SharedData.getID(this);
            String pass = SharedData.getPassword(this);
            String url = SharedData.getURL(this);
            String dbName = SharedData.getDatabaseName(this);

            List<List<String>> mCriteriaArray = new ArrayList<>();
            // Criteria triple write_date > last sync date, so only records changed since then come
            // back, with no offset or limit.
            mCriteriaArray.add(0, Arrays.asList("write_date", ">", mLastSyncDate));
            // Wrapped once more because the criteria list is the single positional argument.
            List<Object> params = Arrays.asList((Object) mCriteriaArray);

            HashMap<String, String> context = new HashMap<>();
            // The user's language in the context so the server returns translatable values in that
            // language.
            context.put("lang", language);
            Map<String, Object> kwargs = new HashMap<>();
            kwargs.put("context", context);
            kwargs.put("fields", Arrays.asList("id", "name", "journal_ids", "cash_control", "write_date"));

            OdooUtility client = new OdooUtility(url, "object");
            client.search_read(mFetchProductsCallback, dbName, id, pass, "pos.config", params, kwargs);
        } else {
            // Example: total 4 and local 4 stops here; local 3 requests offset 3 with limit 1, the
            // fourth record.
            if (mLocalProductCount >= mTotalProductCount) {
                showNotification(getResources().getString(R.string.all_pos_config_synced));
                stopSelf();
            } else {
                // Fetch the next POS configs
                String id = SharedData.getID(this);
                String pass = SharedData.getPassword(this);
                String url = SharedData.getURL(this);
                String dbName = SharedData.getDatabaseName(this);
                // No positional arguments, unlike the count request's one empty criteria list.
                List<Object> params = Arrays.asList();

                HashMap<String, String> context = new HashMap<>();
                context.put("lang", language);
                Map<String, Object> kwargs = new HashMap<>();
                // Because the offset is the stored count, the next request follows the last one
                // only while each stored row adds exactly one to that count.
                kwargs.put("offset", mLocalProductCount);
                kwargs.put("limit", 1);
                kwargs.put("context", context);
                kwargs.put("fields", Arrays.asList("id", "name", "journal_ids", "cash_control", "write_date"));

                OdooUtility client = new OdooUtility(url, "object");
                client.search_read(mFetchProductsCallback, dbName, id, pass, "pos.config", params, kwargs);
            }
        }
    }

    /**
     * Stores the rows of each page or changed-since batch and decides whether to request more.
     */
    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {

        public void onResponse(long id, Object result) {
            Looper.prepare();
            // On an empty page nothing is stored and no further request is made; an empty
            // changed-since batch ends the sync.
            Object[] objSessionList = (Object[]) result;
            if (objSessionList.length > 0 || isGetSync) {
                int count = objSessionList.length;
                for (int i = 0; i < count; i++) {
                    Map obj = (Map) objSessionList[i];
                    int configId = OdooUtility.getInteger(obj, "id");
                    String name = OdooUtility.getString(obj, "name");
                    List journal_ids = OdooUtility.getMany2Many(obj, "journal_ids");
                    boolean cash_control = OdooUtility.getBoolean(obj, "cash_control");
                    Date write_date = OdooUtility.getDate(obj, "write_date");
                    // The write date is stored as the text of the Date object; String.valueOf
                    // gives the text "null" if getDate returns null.
                    dbHelper.addPosConfigToLocal(configId, name, journal_ids, cash_control, String.valueOf(write_date));
                }

                // Continue sync
                if (!isGetSync) {
                    // Re-enters getProductsAll on the worker thread, which rereads the local count
                    // and requests the next offset.
                    getProductsAll();
                } else {
                    showNotification(getResources().getString(R.string.all_pos_config_synced));
                    stopSelf();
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

    /**
     * Every call posts under id 1, so each message replaces the previous one instead of adding
     * another notification.
     */
    private void showNotification(String msg) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync)).setContentText(msg);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotifyMgr != null) {
            mNotifyMgr.notify(1, mBuilder.build());
        }
    }
}
