/*
 * Syncs Odoo product.product records that are saleable and available in POS into the local
 * database, and reports progress through a single notification. onCreate reads the last sync date
 * and asks the server for the product count, and the count callback then calls getProductsAll.
 * With no last sync date, getProductsAll fetches one record per request at an offset equal to the
 * local row count. The fetch callback stores that record and calls getProductsAll again until the
 * local count reaches the server count. With a last sync date it fetches every changed record in
 * one request, and isGetSync tells the fetch callback to finish after storing them. Every error
 * callback posts a notification and stops the service.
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
import com.ixverio.mobile.android_pos_v12.data.OProducts;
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

public class ProductSyncService2 extends Service {
    private DbHelper dbHelper;
    /**
     * Server-side count of matching products, set by the count callback; the paged fetch stops
     * once the local count reaches it.
     */
    private Integer mTotalProductCount = 0;
    /**
     * False while paging through the full catalogue. It is set true once getProductsAll takes the
     * changed-since path, after which the fetch callback stores the batch and finishes instead of
     * requesting another page.
     */
    private boolean isGetSync = false;
    /**
     * Read once in onCreate; a null or empty value selects the full paged fetch, and any other
     * value is sent as the write_date lower bound.
     */
    private String mLastSyncDate = "";
    private String language = "";
    private static final String ODOO_MODEL = "product.product";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, and recreation
        // runs onCreate, which starts the sync again from the stored state.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // The local database name joins the server database name and the user id, so each pair
        // gets its own store.
        String db = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        language = SharedData.getLangCode(this);
        dbHelper = DbHelper.getInstance(getApplicationContext(), db);

        // Read before the count request because getProductsAll, reached from the count callback,
        // branches on this value.
        mLastSyncDate = dbHelper.getProductLastSyncDate_New();
        getProductCount();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getProductCount() {
        String id = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        String urlUtility = SharedData.getUrlUtility(this);
        String database = SharedData.getDatabaseName(this);

        HashMap<String, Object> context = new HashMap<>();
        // The outer list holds the positional arguments of the call; domain is the domain itself,
        // whose conditions are ANDed.
        List args = new ArrayList();
        List domain = new ArrayList();
        domain.add(0, Arrays.asList("sale_ok", "=", true));
        domain.add(1, Arrays.asList("available_in_pos", "=", true));
        args.add(domain);
        new OdooUtility(urlUtility, "object").searchCount(mProductCountCallback, database, id, password, ODOO_MODEL, args, context);
    }

    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {
        public void onResponse(long id, Object result) {
            // Looper.prepare throws if the thread already has a Looper, so each callback must
            // arrive on a thread without one. The looper is quit before Looper.loop, so the thread
            // ends after the work.
            Looper.prepare();
            // A false result from the count call stops the service without posting a notification.
            if (result instanceof Boolean && !((boolean) result)) {
                String msgText = "[" + "false" + "] " + "Product Not Found";
                stopSelf();
            } else {
                try {
                    // A result that is not an Integer is only logged, so no fetch starts.
                    mTotalProductCount = (Integer) result;
                    getProductsAll();
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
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

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            showNotification(getResources().getString(R.string.server_error));
            stopSelf();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    private void getProductsAll() {
        // Read on every call, so the offset below follows the rows stored so far.
        Integer localCount = dbHelper.getLocalCountOfProduct_New();

        // Runs on every pass of the full fetch and refreshes the progress text.
        if (!isGetSync) {
            showNotification(localCount + " " + getResources().getString(R.string.of) + " " + mTotalProductCount + " " + getResources().getString(R.string.product_synced));
        }


        // On the first call isGetSync is still false, so an incremental run also posts the
        // progress text once before switching to the changed-since request.
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {
            isGetSync = true;
            String id = SharedData.getID(this);
            String password = SharedData.getPassword(this);
            String urlUtility = SharedData.getUrlUtility(this);
            String database = SharedData.getDatabaseName(this);

            List args = new ArrayList();
            List domain = new ArrayList();
            // Unlike the paged path this request has no offset or limit, so all products written
            // after mLastSyncDate come back in one response.
            domain.add(0, Arrays.asList("write_date", ">", mLastSyncDate));
            domain.add(1, Arrays.asList("available_in_pos", "=", true));
            domain.add(2, Arrays.asList("sale_ok", "=", true));
            args.add(domain);

            HashMap<String, Object> context = new HashMap<>();
            context.put("lang", language);

            HashMap<String, Object> post = new HashMap<>();
            post.put("context", context);
            String[] keys = new String[]{"id", "name", "product_tmpl_id", "type", "default_code", "list_price", "standard_price", "barcode", "image_medium"
                    , "available_in_pos", "categ_id", "pos_categ_id", "taxes_id", "write_date"};
            post.put("fields", Arrays.asList(keys));
            new OdooUtility(urlUtility, "object").search_read(mFetchProductsCallback, database, id, password, ODOO_MODEL, args, post);
        } else {
            // Example: 40 local rows against a count of 40 end the sync here, and a server count
            // of 0 ends it on the first call.
            if (localCount >= mTotalProductCount) {
                showNotification(getResources().getString(R.string.all_product_synced));
                stopSelf();
            } else {

                String id = SharedData.getID(this);
                String password = SharedData.getPassword(this);
                String urlUtility = SharedData.getUrlUtility(this);
                String database = SharedData.getDatabaseName(this);
                List args = new ArrayList();
                List domain = new ArrayList();
                domain.add(0, Arrays.asList("sale_ok", "=", true));
                domain.add(1, Arrays.asList("available_in_pos", "=", true));
                args.add(domain);

                HashMap<String, Object> context = new HashMap<>();
                context.put("lang", language);

                Map<String, Object> post = new HashMap();
                // Offset is the local row count and limit is 1, so each request asks for the
                // single next record: with 3 rows stored, offset 3 returns the fourth matching
                // product. This relies on each stored product raising the local count by one.
                post.put("offset", localCount);
                post.put("limit", 1);
                post.put("context", context);
                String[] keys = new String[]{"id", "name", "product_tmpl_id", "type", "default_code", "list_price", "standard_price", "barcode", "image_medium"
                        , "available_in_pos", "categ_id", "pos_categ_id", "taxes_id", "write_date"};
                post.put("fields", Arrays.asList(keys));
                new OdooUtility(urlUtility, "object").search_read(mFetchProductsCallback, database, id, password, ODOO_MODEL, args, post);
            }
        }
    }

    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            // search_read returns an array of record maps, and each map is handed to
            // OProducts.setData.
            Object[] objData = (Object[]) result;
            // An empty page ends the chain with no notification and no stopSelf; an empty
            // changed-since batch ends the sync.
            if (objData.length > 0 || isGetSync) {
                for (Object data : objData) {
                    Map userdt = (Map) data;
                    OProducts products = new OProducts();
                    products.setData(userdt);
                    dbHelper.addProductsToLocal_New(products);
                }

                if (!isGetSync) {
                    // Chains the next page from inside this callback, and the next response comes
                    // back through this same callback.
                    getProductsAll();
                } else {
                    // All changed records arrived in this one response, so storing them completes
                    // the incremental sync.
                    showNotification(getResources().getString(R.string.all_product_synced));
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

    private void showNotification(String msg) {
        // Every message uses notification id 1, so each new text replaces the previous one instead
        // of stacking.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(msg);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}
