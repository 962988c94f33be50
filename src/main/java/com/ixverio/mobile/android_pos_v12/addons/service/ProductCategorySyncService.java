/*
 * Mirrors the server's product.category records into the local database, with the service itself
 * acting as the XML-RPC callback. onCreate loads credentials and the last category sync date, then
 * sends a count request; onResponse tells replies apart by comparing the request id with
 * getCountId and getProCategId. With a stored date, one changed-since request fetches every
 * changed category. Without one, getProductAll pages in batches of 10 at an offset equal to the
 * local count, called again from each reply until the local count reaches the server count.
 * Progress and error messages use notification id 2.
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
import com.ixverio.mobile.android_pos_v12.data.OProductCategory;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.OdooVersion;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.listeners.IOdooResponse;
import oogbox.api.odoo.client.listeners.OdooConnectListener;
import oogbox.api.odoo.client.listeners.OdooErrorListener;

public class ProductCategorySyncService extends Service implements XMLRPCCallback {

    /**
     * Alias of this, passed as the callback to each XML-RPC request.
     */
    private XMLRPCCallback callback = this;
    /**
     * Id of the count request, replaced by the value searchCount returns.
     */
    private long getCountId = 12345;
    /**
     * Server category count and stored count, compared to decide when paging ends.
     */
    private int mServerCount, mLocalCount;

    /**
     * Id of the latest fetch request; each new request overwrites it, so only that request's reply
     * is handled as a page.
     */
    private long getProCategId = 12345;

    /**
     * Credentials and XML-RPC endpoint read once in onCreate; db holds the server database name,
     * not the local one.
     */
    private String id, password, db, url;
    private OdooUtility odooUtility;

    private DbHelper dbHelper;
    private String mProCategSyncDate = "";
    /**
     * True once the changed-since request is sent.
     */
    private boolean isProCategSynced;

    private String lang = "";
    private OdooClient odooClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Show notification that sync started
        showNotification(getResources().getString(R.string.sync_started));

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Local name, the server database name plus the user id; this local variable shadows the
        // db field, which is set to the plain server name just below.
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        id = SharedData.getID(this);
        password = SharedData.getPassword(this);
        this.db = SharedData.getDatabaseName(this);
        // The XML-RPC client uses getUrlUtility, whereas doConnect uses getURL.
        url = SharedData.getUrlUtility(this);
        lang = SharedData.getLangCode(this);

        dbHelper = DbHelper.getInstance(this, db);
        mProCategSyncDate = dbHelper.getLastProductCategorySyncDate();
        getProductCount();
        super.onCreate();
    }

    /**
     * Builds an OdooClient that authenticates with the stored session id; once connected it starts
     * a category search through that client.
     */
    private void doConnect(){
        String url = SharedData.getURL(this);
        String session_id = SharedData.getUserSessionId(this);

        OdooClient.Builder builder = new OdooClient.Builder(this)
                .setHost(url)
                .setSession(session_id)
                .setSynchronizedRequests(false);

        builder.setConnectListener(new OdooConnectListener() {
            @Override
            public void onConnected(OdooVersion odooVersion) {
                getProductCategoriesOOG();
            }
        });
        builder.setErrorListener(new OdooErrorListener() {
            @Override
            public void onError(OdooErrorException e) {
                // Connection errors show the client's message under id 2 and stop the service.
                showNotification("Connection error." + e.getMessage());
                stopSelf();
            }
        });
        odooClient = builder.build();
    }

    /**
     * Searches product.category with an empty domain and no listed fields; an error posts its
     * message and stops the service.
     */
    private void getProductCategoriesOOG() {
        ODomain domain = new ODomain();
        if (!odooClient.isConnected()) {
            odooClient.connect();
        }
        OdooFields fields = new OdooFields();
        odooClient.searchRead("product.category", domain, fields, 0, 0, null, new IOdooResponse() {
            @Override
            public boolean onError(OdooErrorException error) {
                showNotification(error.getMessage());
                stopSelf();
                return super.onError(error);
            }

            @Override
            public void onResult(OdooResult result) {
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private synchronized void getProductCount() {
        HashMap<String, Object> kwargs = new HashMap<String, Object>();
        // A single empty criteria list, so every category is counted.
        List<Object> params = Arrays.asList(Arrays.asList());
        // Creates the client that getProductAll reuses, so the count request must run before any
        // fetch.
        odooUtility = new OdooUtility(url, "object");

        getCountId = odooUtility.searchCount(callback, db, id, password, "product.category", params, kwargs);
    }

    private synchronized void getProductAll() {

        mLocalCount = dbHelper.getLocalCountOfProductCategory();

        // Example: 20 stored of 45 gives a notice reading 20, the of label, 45, then the category
        // synced label.
        if (!isProCategSynced) {
            showNotification(mLocalCount + " " + getResources().getString(R.string.of) + " " + mServerCount + " " + getResources().getString(R.string.pro_categ_synced));
        }

        if (mProCategSyncDate != null && !mProCategSyncDate.equals("")) {
            isProCategSynced = true;

            // The single triple write_date > last sync date, wrapped as the criteria list and then
            // as the only positional argument.
            List<Object> params = Arrays.asList(Arrays.asList(Arrays.asList("write_date", ">", mProCategSyncDate)));

            HashMap<String, String> context = new HashMap<String, String>();
            context.put("lang", lang);

            HashMap<String, Object> kwargs = new HashMap<String, Object>() {{
                put("context", context);
                put("fields", Arrays.asList("id", "name", "write_date"));
            }};
            getProCategId = odooUtility.search_read(callback, db, id, password, "product.category", params, kwargs);
        } else {
            // Example with 45 on the server: if each batch adds its rows to the count, offsets 0,
            // 10, 20, 30 and 40 are fetched and at 45 the loop ends here.
            if (mLocalCount >= mServerCount) {
                showNotification(getResources().getString(R.string.all_product_categ_synced));
                stopSelf();
            } else {
                List<Object> params = Arrays.asList(Arrays.asList());

                HashMap<String, String> context = new HashMap<String, String>();
                context.put("lang", lang);

                HashMap<String, Object> kwargs = new HashMap<String, Object>() {{
                    put("offset", mLocalCount);
                    // Ten categories per request, compared with one record per request in the
                    // pos.config services.
                    put("limit", 10);
                    put("context", context);
                    put("fields", Arrays.asList("id", "name", "write_date"));
                }};
                getProCategId = odooUtility.search_read(callback, db, id, password, "product.category", params, kwargs);
            }
        }

    }

    // A reply may come before the call that sent it has returned its id, so the replies and
    // the calls that store the ids hold the same lock.
    @Override
    public synchronized void onResponse(long l, Object o) {
        Looper.prepare();
        if (l == getCountId) {
            // A count of 0 stops the service without any sync notice.
            mServerCount = (Integer) o;
            if (mServerCount > 0) {
                getProductAll();
            } else {
                stopSelf();
            }
        } else if (l == getProCategId) {
            Object[] objProductCategList = (Object[]) o;
            // An empty page stores nothing and issues no further request; an empty changed-since
            // batch ends the sync.
            if (objProductCategList.length > 0 || isProCategSynced) {
                for (Object obj : objProductCategList) {
                    Map tempMap = (Map) obj;
                    OProductCategory mProductCateg = new OProductCategory();
                    // setData fills the category from the reply map before it is stored.
                    mProductCateg.setData(tempMap);
                    dbHelper.addProductCategToLocal(mProductCateg);
                }

                // Continue sync
                if (!isProCategSynced) {
                    // Paged mode keeps fetching batches of 10 until the local count reaches the
                    // server count. Incremental mode fetches every change in one batch.
                    getProductAll();
                } else {
                    showNotification(getResources().getString(R.string.all_product_categ_synced));
                    stopSelf();
                }
            }
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public synchronized void onError(long l, XMLRPCException e) {
        Looper.prepare();
        // A reply whose id matches neither request gets only the looper steps.
        if (l == getCountId) {
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
        } else if (l == getProCategId) {
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public synchronized void onServerError(long l, XMLRPCServerException e) {
        Looper.prepare();
        if (l == getCountId) {
            // Unlike the data_error case, this shows the server's own message.
            showNotification(e.getMessage());
            stopSelf();
        } else if (l == getProCategId) {
            showNotification(e.getMessage());
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    private void showNotification(String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync)).setContentText(msg);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // Id 2 keeps these notices apart from the id 1 notices of the pos.config services,
            // while each call here replaces the previous id 2 notice.
            mNotifyMgr.notify(2, mBuilder.build());
        }
    }
}
