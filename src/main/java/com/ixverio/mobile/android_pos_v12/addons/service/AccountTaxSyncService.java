/*
 * Keeps the local account.tax table in line with the server as a started service that is also its
 * own XML-RPC callback. On creation it loads the credentials and the last tax sync date, then
 * sends a count request. The reply callback tells replies apart by the ids those requests
 * returned. In full mode, each page of ten taxes is stored and the next page is requested at an
 * offset equal to the local row count, until that count reaches the server count. With a sync
 * date, one request brings every tax changed since then and ends the run.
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
import com.ixverio.mobile.android_pos_v12.data.OAccountTax;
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

public class AccountTaxSyncService extends Service implements XMLRPCCallback {

    private DbHelper dbHelper;
    /**
     * Server tax count taken from the count reply, and the local row count reread at each fetch
     * step.
     */
    private int mServerCount, mLocalCount;
    private String id, password, db, url, mProductSyncDate = "", language = "";
    /**
     * The service itself receives every reply, so onResponse must check which request each id
     * belongs to.
     */
    private XMLRPCCallback callback = this;
    /**
     * Ids returned by the count and fetch calls, used to route replies to the right branch.
     */
    private long getCountId = 12345, getProductAllId = 12345;
    private OdooUtility odooUtility;
    /**
     * True once the changed-since path is taken; the next fetch reply then ends the sync.
     */
    private boolean isProductSynced;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(getResources().getString(R.string.acount_sync_started));
        // START_STICKY lets the system recreate the service after it is killed; recreation runs
        // onCreate, which sends the count request again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        String databaseName = SharedData.getDatabaseName(AccountTaxSyncService.this).concat(SharedData.getID(AccountTaxSyncService.this));
        id = SharedData.getID(AccountTaxSyncService.this);
        password = SharedData.getPassword(AccountTaxSyncService.this);
        db = SharedData.getDatabaseName(AccountTaxSyncService.this);
        url = SharedData.getUrlUtility(AccountTaxSyncService.this);
        language = SharedData.getLangCode(AccountTaxSyncService.this);

        dbHelper = DbHelper.getInstance(AccountTaxSyncService.this, databaseName);

        mProductSyncDate = dbHelper.getLastSyncDateOfTax();

        // The count request goes out from onCreate, so a sync starts once per service creation,
        // not once per start command.
        getProductCount();
        super.onCreate();
    }

    private synchronized void getProductCount() {
        HashMap<String, Object> context = new HashMap<>();
        List filter = Arrays.asList();
        List filters = Arrays.asList(filter);
        odooUtility = new OdooUtility(url, "object");
        getCountId = odooUtility.searchCount(callback, db, id, password, "account.tax", filters, context);
    }

    private synchronized void getProductAll() {

        mLocalCount = dbHelper.getLocalCountOfTax();
        if ( !isProductSynced) {
            // Progress is posted on each full-mode step and on the first incremental call, because
            // the flag below is not yet set at that point.
            showNotification(mLocalCount + " " + getResources().getString(R.string.of) + " " + mServerCount + " " + getResources().getString(R.string.tax_synced));
        }

        // Incremental mode makes a single request for every tax changed since the last sync.
        if (mProductSyncDate != null && !mProductSyncDate.equals("")) {
            isProductSynced = true;

            List filter = new ArrayList();
            filter.add(0, Arrays.asList("write_date", ">", mProductSyncDate));
            List filters = Arrays.asList(filter);
            HashMap<String, Object> context = new HashMap<>();
            context.put("lang", language);
            // Double-brace initialisation creates an anonymous HashMap subclass that reads the
            // effectively final context.
            HashMap params = new HashMap() {{
                put("context", context);
                put("fields", Arrays.asList("id", "name", "amount", "children_tax_ids", "write_date", "amount_type", "price_include", "include_base_amount"));
            }
            };

            odooUtility = new OdooUtility(url, "object");
            getProductAllId = odooUtility.search_read(callback, db, id, password, "account.tax", filters, params);

        } else if (mLocalCount >= mServerCount) {
            showNotification(getResources().getString(R.string.all_tax_synced));
            stopSelf();
        } else {
            List filter = Arrays.asList();
            List filters = Arrays.asList(filter);

            HashMap<String, Object> context = new HashMap<>();
            context.put("lang", language);

            HashMap params = new HashMap() {{
                // Pages of ten start at mLocalCount: with 25 taxes on the server and 10 stored,
                // this asks for positions 10 to 19.
                put("offset", mLocalCount);
                put("limit", 10);
                put("context", context);
                put("fields", Arrays.asList("id", "name", "amount", "children_tax_ids", "write_date", "amount_type", "price_include", "include_base_amount"));
            }
            };

            odooUtility = new OdooUtility(url, "object");

            getProductAllId = odooUtility.search_read(callback, db, id, password, "account.tax", filters, params);

        }
    }

    // A reply may come before the call that sent it has returned its id, so the replies and
    // the calls that store the ids hold the same lock.
    @Override
    public synchronized void onResponse(long id, Object result) {
        Looper.prepare();
        if (id == getCountId) {
            mServerCount = (Integer) result;
            // A zero count stops the service without a notification, in both modes.
            if (mServerCount > 0) {
                getProductAll();
            } else {
                stopSelf();
            }
        } else if (id == getProductAllId) {
            Object[] dbProducts = (Object[]) result;
            // An empty changed-since page ends the sync too.
            if (dbProducts.length > 0 || isProductSynced) {

                setTaxesToLocal(dbProducts);
                // Full mode goes round again with a fresh local count. An empty full-mode page
                // skips this whole block, so no further request is sent and the service is left
                // running.
                if ( !isProductSynced) {
                    getProductAll();
                } else {
                    showNotification(getResources().getString(R.string.all_tax_synced));
                    stopSelf();
                }
            }
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public synchronized void onError(long id, XMLRPCException error) {
        Looper.prepare();
        // Both requests fail the same way, with an error notification and a stop; a reply whose id
        // matches neither runs only the looper steps.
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
            // Shows the server's own error message rather than a fixed string.
            showNotification(error.getMessage());
            stopSelf();
        } else if (id == getProductAllId) {
            showNotification(error.getMessage());
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    private void setTaxesToLocal(Object[] serverTaxes) {
        for (Object tax : serverTaxes) {
            // Each record map fills an OAccountTax through setData before it is handed to the
            // database helper.
            Map taxInfo = (Map) tax;
            OAccountTax oAccountTax = new OAccountTax();
            oAccountTax.setData(taxInfo);
            dbHelper.addAccountTaxesToLocal(oAccountTax);
        }
    }

    private void showNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(message);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Notification id 5 keeps tax messages apart from the journal service's id 12, and
            // each new tax message replaces the last.
            manager.notify(5, builder.build());
        }
    }
}
