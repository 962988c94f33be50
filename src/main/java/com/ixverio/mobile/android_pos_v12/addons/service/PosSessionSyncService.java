/*
 * Copies pos.config records from the server into the local database while showing progress in a
 * notification. onCreate loads the last pos.config sync date and sends a count request. The count
 * reply calls getProductsAll, which sends either one changed-since request or a request for the
 * record at an offset equal to the local count. The fetch reply stores the rows and, in paged
 * mode, calls getProductsAll again, forming a chain of callbacks that ends when the local count
 * reaches the server count. isGetSync switches the fetch reply from paging to finishing, and every
 * error reply posts a notice and stops the service.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
 * Runs the same pos.config sync as the config service. Records are fetched one per request paged
 * by local count, or all at once filtered by the last-sync date.
 */
public class PosSessionSyncService extends Service {

    /**
     * Local store, fetched again in getProductsAll under the same name used in onCreate.
     */
    private DbHelper dbHelper;
    /**
     * Server count from the count reply; it is 0 until that reply arrives.
     */
    private Integer mTotalProductCount = 0;
    /**
     * Refreshed from the database at the start of each getProductsAll call and used as the next
     * offset.
     */
    private Integer mLocalProductCount = 0;
    /**
     * Set true once the changed-since request is sent; later progress notices are then skipped and
     * the fetch reply ends the sync.
     */
    private boolean isGetSync = false;
    /**
     * Null or empty selects paged mode.
     */
    private String mLastSyncDate = "";
    private String language = "";

    @Override
    public void onCreate() {
        // The local database name is the server database name followed by the user id; requests
        // use the plain server name.
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        language = SharedData.getLangCode(this);
        dbHelper = DbHelper.getInstance(getApplicationContext(), db);
        // Reads the pos.config sync date, which matches the pos.config model that every request
        // here targets.
        mLastSyncDate = dbHelper.getPosConfigLastSyncDate();
        // Sends the count request; its reply drives the rest of the sync on the XML-RPC worker
        // thread.
        getProductCount();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate a killed service, which reruns onCreate and so
        // restarts the sync.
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
            // The callback runs on the XML-RPC worker thread. Looper.prepare creates a loop for
            // it, and it is quit just before Looper.loop, so the thread ends.
            Looper.prepare();
            // A false reply is taken as no count and stops the service without any notice.
            if (result instanceof Boolean && !(Boolean) result) {
                stopSelf();
            } else {
                try {
                    // A count of 0 still reaches getProductsAll, where paged mode sees 0 >= 0 and
                    // reports everything synced.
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
            // Shown under id 1, replacing the progress notice.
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
        // A single empty criteria list, so the count covers every pos.config record.
        List<Object> params = Arrays.asList(Arrays.asList()); // used for criteria
        OdooUtility client = new OdooUtility(url, "object");
        client.searchCount(mProductCountCallback, db, id, pass, "pos.config", params, kwargs);
    }

    private void getProductsAll() {
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        dbHelper = DbHelper.getInstance(getApplicationContext(), db);
        // Used as the offset of the next page, so paging resumes after the rows already stored.
        mLocalProductCount = dbHelper.getLocalCountOfPosConfig();

        // Example: 1 stored of 3 on the server gives a notice reading 1, the of label, 3, then the
        // synced label.
        if (!isGetSync) {
            // Update percentage of sync
            showNotification(mLocalProductCount + " " + getResources().getString(R.string.of) + " " + mTotalProductCount + " " + getResources().getString(R.string.pos_config_synced));
        }

        // A stored date selects incremental mode on the very first call; the server count then
        // only feeds the progress text.
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {
            isGetSync = true;
            String id = SharedData.getID(this);
            String pass = SharedData.getPassword(this);
            String url = SharedData.getURL(this);
            String dbName = SharedData.getDatabaseName(this);

            List<List<String>> mCriteriaArray = new ArrayList<>();
            // Asks only for records whose write_date is later than the stored sync date, without
            // offset or limit.
            mCriteriaArray.add(0, Arrays.asList("write_date", ">", mLastSyncDate));
            List<Object> params = Arrays.asList((Object) mCriteriaArray);

            HashMap<String, String> context = new HashMap<>();
            context.put("lang", language);
            Map<String, Object> kwargs = new HashMap<>();
            kwargs.put("context", context);
            kwargs.put("fields", Arrays.asList("id", "name", "journal_ids", "cash_control", "write_date"));

            OdooUtility client = new OdooUtility(url, "object");
            client.search_read(mFetchProductsCallback, dbName, id, pass, "pos.config", params, kwargs);
        } else {
            // Example: total 3 and local 1 requests offset 1 with limit 1, the second record;
            // local 3 ends the sync here.
            if (mLocalProductCount >= mTotalProductCount) {
                showNotification(getResources().getString(R.string.all_pos_config_synced));
                stopSelf();
            } else {
                // Fetch the next POS configs
                String id = SharedData.getID(this);
                String pass = SharedData.getPassword(this);
                String url = SharedData.getURL(this);
                String dbName = SharedData.getDatabaseName(this);

                // No positional arguments, whereas the count request sends one empty criteria
                // list.
                List<Object> params = Arrays.asList();
                HashMap<String, String> context = new HashMap<>();
                context.put("lang", language);
                Map<String, Object> kwargs = new HashMap<>();
                // The next page follows the previous one only while each stored row raises the
                // local count by exactly one.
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
     * Handles each page or changed-since batch: stores its rows, then pages again or finishes.
     */
    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {

        public void onResponse(long id, Object result) {
            Looper.prepare();
            Object[] objSessionList = (Object[]) result;
            // An empty page stores nothing and issues no further request; an empty changed-since
            // batch ends the sync.
            if (objSessionList.length > 0 || isGetSync) {
                int count = objSessionList.length;
                for (int i = 0; i < count; i++) {
                    Map obj = (Map) objSessionList[i];
                    int configId = OdooUtility.getInteger(obj, "id");
                    String name = OdooUtility.getString(obj, "name");
                    List journal_ids = OdooUtility.getMany2Many(obj, "journal_ids");
                    boolean cash_control = OdooUtility.getBoolean(obj, "cash_control");
                    Date write_date = OdooUtility.getDate(obj, "write_date");
                    // String.valueOf stores the Date as text, and as the text "null" if getDate
                    // returns null.
                    dbHelper.addPosConfigToLocal(configId, name, journal_ids, cash_control, String.valueOf(write_date));
                }
                // Continue sync
                if (!isGetSync) {
                    // Runs again on the worker thread, rereading the local count before the next
                    // request.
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
     * Posts or replaces the single sync notification.
     */
    private void showNotification(String msg) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android 8.0, where a notice needs one to be shown;
        // creating a channel whose id already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // On versions before Android 8.0 the channel id given to the builder is ignored.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(msg);

        // Always id 1, so each message replaces the previous one.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
