/*
 * Downloads the customer partner records from an Odoo server over XML-RPC into the local database
 * for the signed-in user, and reports progress in one notification. Creation reads the credentials
 * and the last sync date, then asks for the count of partners flagged as customers, and the count
 * reply starts getCustomerAll. With no stored date it pages through customers ten at a time, using
 * the local row count as the offset, until the local count reaches the server count. With a stored
 * date it fetches every customer written after that date in one request and then stops. Request
 * ids held in fields route the fetch replies that arrive in the service's own callback methods.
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
import com.ixverio.mobile.android_pos_v12.data.OPartners;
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

import oogbox.api.odoo.OdooClient;

public class CustomerSyncService extends Service  implements XMLRPCCallback {

    /**
     * Server count from the count request, and the local count reread before each page; the full
     * sync ends once the local count reaches the server count.
     */
    private int mServerCount, mLocalCount;
    private XMLRPCCallback callback = this;

    /**
     * Ids returned by the client for the count and fetch requests. Replies are matched against
     * them, and each new request overwrites its id.
     */
    private long getCountId = 12345;
    private long getProductAllId = 12345;
    private OdooUtility odooUtility;
    private OdooClient odooClient;
    private String mProductSyncDate = "";
    Integer mTotalProductCount = 0;
    String lang = "";
    private String db, id, password, url;
    private DbHelper dbHelper;
    /**
     * Set when the changed-since fetch is sent; it suppresses the progress message and makes the
     * next fetch reply the final one.
     */
    private boolean isProductSynced;

    //------------------------Method of starting a Service--------------------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work starts in onCreate, so a start call on a running instance only reposts this
        // message. START_STICKY lets the system recreate a killed service, which runs onCreate and
        // the whole sync again.
        showNotification("Sync process started to sync customers");
        return START_STICKY;
    }

    //---------------------------------------Method creating a Service Class--------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        // The local database name is the server database name followed by the user id, so each
        // database and user pair keeps its own store.
        String dbName = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        id = SharedData.getID(this);
        password = SharedData.getPassword(this);
        db = SharedData.getDatabaseName(this);
        url = SharedData.getURL(this);
        lang = SharedData.getLangCode(this);
        dbHelper = DbHelper.getInstance(this, dbName);
        // A null or empty date means no earlier customer sync and selects the paged full download
        // in getCustomerAll; any other value selects the changed-since fetch.
        mProductSyncDate = dbHelper.getLastSyncDateOfCustomer();
        getCustomercount();
        super.onCreate();
    }
    //-------------------------------------------get Count Of Customers----------------------------------------------------------------------------------------------
    private void getCustomercount() {
        String uid = SharedData.getID(this);
        String password = SharedData.getPassword(this);
        // The client built below from the utility URL is reused by every fetch in getCustomerAll,
        // so this method must run before any fetch.
        String urlUtilitys= SharedData.getUrlUtility(this);
        String db = SharedData.getDatabaseName(this);
        // One positional argument, the domain, holding the single condition customer = true.
        List criteria = Arrays.asList(Arrays.asList(Arrays.asList("customer", "=", true)));
        odooUtility = new OdooUtility(urlUtilitys, "object");
        getCountId = odooUtility.searchCount(mProductCountCallback, db, uid, password, "res.partner", criteria, new HashMap<String, Object>());
    }
    /**
     * Handles the count result on the client's callback thread. Looper.prepare throws if that
     * thread already has a looper; the looper is quit before Looper.loop, so the thread ends.
     */
    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {
        public void onResponse(long id, Object result) {
            Looper.prepare();
            // A plain false reply instead of a count ends the service without fetching anything.
            if (result instanceof Boolean && !((boolean) result)){
                stopSelf();
            } else {
                try {
                    // A reply of any other type falls into the catch and leaves the service
                    // running with nothing fetched.
                    mServerCount = (Integer) result;
                    getCustomerAll();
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

    //-----------------------------------------------Fetching a data from Odoo-------------------------------------------------------------------------------------------
    private synchronized void getCustomerAll() {
        // In the full sync this count is both the progress numerator and the offset of the next
        // page.
        mLocalCount = dbHelper.getLocalCountOfCustomer();
        if(!isProductSynced){
            showNotification(mLocalCount+" "+getResources().getString(R.string.of)+" "+ mServerCount +" "+getResources().getString(R.string.customer_synced));
        }

        if(mProductSyncDate != null && !mProductSyncDate.equals("") )
        {
            isProductSynced = true;
            List domain = new ArrayList();
            domain.add(0, Arrays.asList("write_date", ">", mProductSyncDate));
            domain.add(1,Arrays.asList("customer", "=", true));
            // Wraps the two-condition domain (written after the stored date, and customer = true)
            // as the single positional argument.
            List fields = Arrays.asList(domain);
            HashMap<String, Object> context = new HashMap<String, Object>();
            context.put("lang", lang);
            HashMap<String, Object> fieldsMap = new HashMap<String, Object>() {
                {
                    // An empty field list asks for every field of each partner. No limit or offset
                    // is set, so all changed customers come back in one reply.
                    put( "fields", Arrays.asList());
                    put( "context", context);
                }
            };
            getProductAllId = odooUtility.search_read(callback, db, id, password, "res.partner", fields, fieldsMap);
        }
        else {
            // Example with a server count of 25: pages at offsets 0, 10 and 20 bring the local
            // count to 25, and the next call ends here. Paging assumes each stored customer raises
            // the local count by one; otherwise the same offset is requested again.
            if (mLocalCount >= mServerCount) {
                showNotification(getResources().getString(R.string.all_customer_synced));
                stopSelf();
            } else {
                HashMap<String, Object> context = new HashMap<String, Object>();
                context.put("lang", lang);
                List fields = Arrays.asList(Arrays.asList(Arrays.asList("customer", "=", true)));
                HashMap<String, Object> fieldsMap = new HashMap<String, Object>() {
                    {
                        put("offset", mLocalCount);
                        put("limit", 10);
                        put("context", context);
                        put("fields", Arrays.asList());
                    }
                };
                getProductAllId = odooUtility.search_read(callback, db, id, password, "res.partner", fields, fieldsMap);
            }
        }
    }

    // A reply may come before the call that sent it has returned its id, so the replies and
    // the calls that store the ids hold the same lock.
    @Override
    public synchronized void onResponse(long id, Object result) {
        Looper.prepare();
        if(id == getCountId){
            // The count arrives as an Integer; a positive count starts the fetch, and zero ends
            // the service.
            mServerCount = (Integer) result;
            if(mServerCount> 0  ){
                getCustomerAll();
            } else {
                stopSelf();
            }
        }else if(id == getProductAllId){

            Object[] jsonArray = (Object[]) result;

            // An empty page stores nothing and sends no further request; an empty changed-since
            // batch ends the sync.
            if (jsonArray.length > 0 || isProductSynced) {
                setCustomersToLocal(jsonArray);
                // In the full sync this requests the next page, which rereads the local count as
                // its offset.
                if(!isProductSynced)
                    getCustomerAll();
                else{
                    showNotification(getResources().getString(R.string.all_customer_synced));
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
        // Errors whose id matches neither pending request only release the looper.
        if (id == getCountId) {
            showNotification(getResources().getString(R.string.data_error));
            stopSelf();
        }else if(id == getProductAllId){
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
            // Shows the server's own fault message, not the fixed resource text used for transport
            // errors.
            showNotification(error.getMessage());
            stopSelf();
        }else if(id == getProductAllId){
            showNotification(error.getMessage());
            stopSelf();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    private void setCustomersToLocal(Object[] jsonArray) {
        for (Object customer : jsonArray) {
            // Each element of a search_read reply is one record, given as a map from field name to
            // value; it is loaded into an OPartners object and handed to the database helper.
            Map<String, Object> m = (Map<String, Object>) customer;
            OPartners oPartners = new OPartners();
            oPartners.setData(m);
            dbHelper.addCustomersToLocal(oPartners);
        }
    }

    private void showNotification(String strMsg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(strMsg);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The fixed id 4 makes each message replace the previous one in the same notification.
            mNotificationManager.notify(4, mBuilder.build());
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, so binding returns no interface.
        return null;
    }
}
