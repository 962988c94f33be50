/*
 * Downloads POS categories from an Odoo server into the per-user local database and reports
 * progress in a notification. onCreate reads the settings and the last category sync date and
 * starts a search_count; the class is its own XML-RPC callback and routes each reply by comparing
 * the call id with getCountId or getProductAllId. With no stored sync date, getProductAll fetches
 * pages of 10 starting at an offset equal to the local count, and is called again after each
 * stored page until the local count reaches the server count. With a date, one request fetches
 * every category written since then, and the service stops after storing it. An error on either
 * call posts a notification and stops the service.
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
import com.ixverio.mobile.android_pos_v12.data.OPosCategory;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosCategorySyncService extends Service implements XMLRPCCallback {

    private static final String TAG = "<>PosCategory";
    private String url, id, password, db;

    private DbHelper dbHelper;
    private OdooUtility odooUtility;

    /**
     * Passed to every call, so all replies reach this instance's synchronized callback methods.
     */
    private XMLRPCCallback callback = this;

    private int mLocalCount, mServerCount;

    /**
     * Ids returned by the latest count and fetch calls; onResponse and the error callbacks act
     * only on replies whose id matches one of them.
     */
    private long getCountId = 12345;
    private long getProductAllId = 12345;

    /**
     * Last stored category sync date; null or empty selects the full paged download instead of the
     * changed-since fetch.
     */
    private String mProductSyncDate = "";

    private boolean isProductSynced;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(getResources().getString(R.string.pos_categ_sync));
        // START_STICKY asks the system to recreate the service if it is killed; the sync itself
        // starts from onCreate, so a recreated service syncs again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        String databaseName = SharedData.getDatabaseName(this);
        // This local name shadows the field: DbHelper gets the server database name with the user
        // id appended, while this.db keeps the plain name used in RPC calls.
        String db = databaseName.concat(SharedData.getID(this));
        id = SharedData.getID(this);
        password = SharedData.getPassword(this);
        this.db = SharedData.getDatabaseName(this);
        url = SharedData.getUrlUtility(this);
        dbHelper = DbHelper.getInstance(this, db);
        mProductSyncDate = dbHelper.getLastPosCategorySyncDate();
        getProductCount();
        super.onCreate();
    }

    private synchronized void getProductCount() {
        HashMap<String, Object> kwargs = new HashMap<String, Object>(){};

        // An empty domain counts every pos.category on the server.
        List<Object> obj = Arrays.asList(new Object[0]);
        List<List<Object>> args = Arrays.asList(obj);

        odooUtility = new OdooUtility(url, "object");
        getCountId = odooUtility.searchCount(callback, db, id, password, "pos.category", args, kwargs);
    }

    private synchronized void getProductAll() {
        mLocalCount = dbHelper.getLocalCountOfPosCategory();

        // Shows progress as the local count of the server count before each request; in
        // changed-since mode the flag is still false on this first call, so it appears once there
        // too.
        if (!isProductSynced)
            showNotification(mLocalCount + getResources().getString(R.string.of) + mServerCount + " " + getResources().getString(R.string.pos_categ_synced));

        if (mProductSyncDate != null && !mProductSyncDate.equals("")) {
            // In incremental mode the flag makes onResponse stop after this single batch, which
            // holds every changed category.
            isProductSynced = true;
            /*Fetch categories changed since the last sync*/
            List changedSince = new ArrayList();
            // The domain term write_date > last sync date selects only categories changed after
            // the previous sync.
            changedSince.add("write_date");
            changedSince.add(">");
            changedSince.add(mProductSyncDate);

            List<List<Object>> args = Arrays.asList(
                    Arrays.asList(changedSince)
            );

            final Map contextParams = new HashMap();
            contextParams.put("lang", "");

            final HashMap<String, Object> kwargs = new HashMap<String, Object>(){
                {
                    put("context", contextParams);
                    put("fields", Arrays.asList(new String[]{"id", "name", "write_date"}));
                }
            };


            odooUtility = new OdooUtility(url, "object");
            getProductAllId = odooUtility.search_read(callback, db, id, password, "pos.category", args, kwargs);
        } else {

            /*All server categories are already stored locally*/
            if (mLocalCount >= mServerCount) {
                // Paged mode ends here. With 25 categories on the server, and one local row added
                // per stored category, requests at offsets 0, 10 and 20 store 10, 10 and 5 rows,
                // and a local count of 25 stops the service.
                showNotification(getResources().getString(R.string.all_pos_categ_sync));
                stopSelf();
                return;
            }

            /*Fetch the next page of categories from the server*/
            List<Object> obj = Arrays.asList(new Object[0]);
            List<List<Object>> args = Arrays.asList(obj);

            final Map contextParams = new HashMap();
            contextParams.put("lang", "");

            final HashMap<String, Object> kwargs = new HashMap<String, Object>(){
                {
                    // The offset is the local row count, so each page starts where the stored rows
                    // end.
                    put("offset", mLocalCount);
                    put("limit", 10);
                    put("context", contextParams);
                    put("fields", Arrays.asList(new String[]{"id", "name", "write_date"}));
                }
            };

            odooUtility = new OdooUtility(url, "object");
            getProductAllId = odooUtility.search_read(callback, db, id, password, "pos.category", args, kwargs);
        }
    }

    // A reply may come before the call that sent it has returned its id, so the replies and
    // the calls that store the ids hold the same lock.
    @Override
    public synchronized void onResponse(long id, Object result) {
        Looper.prepare();
        if (id == getCountId) {
            // search_count replies with an integer count; zero ends the sync at once without any
            // fetch.
            mServerCount = (Integer) result;

            if (mServerCount > 0) {
                getProductAll();
            } else {
                showNotification("No Categories found.Sync Completed.");
                stopSelf();
            }

        } else if (id == getProductAllId) {
            // The fetch reply is an array of maps, one per category, holding the requested id,
            // name and write_date fields.
            Object[] objects = (Object[]) result;
            // An empty changed-since batch ends the sync too.
            if (objects.length > 0 || isProductSynced) {
                setPosCategoryToLocal(objects);
                // In paged mode each stored page triggers the next request; in changed-since mode
                // storing the single batch ends the sync.
                if (!isProductSynced) {
                    getProductAll();
                } else {
                    showNotification(getResources().getString(R.string.all_pos_categ_sync));
                    stopSelf();
                }
            }
        }
        // quitSafely before loop lets loop return after the messages already due, so the reply
        // thread is released.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public synchronized void onError(long id, XMLRPCException error) {
        Looper.prepare();
        // A reply to any call other than the two tracked ids leaves the service running.
        if (id == getCountId) {
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
        } else if (id == getProductAllId) {
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public synchronized void onServerError(long id, XMLRPCServerException error) {
        Looper.prepare();
        if (id == getCountId) {
            showNotification(error.getMessage());
            stopSelf();
        } else if (id == getProductAllId) {
            showNotification(error.getMessage());
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }


    /**
     * Each result map is loaded into an OPosCategory and stored one at a time through
     * addPosCategoryToLocal.
     */
    private void setPosCategoryToLocal(Object[] objects) {
        for (Object object : objects) {
            Map map = (Map) object;
            OPosCategory oPosCategory = new OPosCategory();
            oPosCategory.setData(map);
            dbHelper.addPosCategoryToLocal(oPosCategory);
        }
    }

    private void showNotification(String msg) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(android.R.drawable.stat_notify_sync).
                setContentTitle(getResources().getString(R.string.Sync)).setContentText(msg);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Id 3 keeps category messages in one notification, each replacing the last, apart
            // from the order upload's notification; unlike there, posting here does not stop the
            // service.
            nm.notify(3, notificationBuilder.build());
        }
    }
}
