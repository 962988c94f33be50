/*
 * Brings the local account.journal table in line with the server over XML-RPC, running in the
 * background on an IntentService request. A start request loads the database, the language and the
 * last sync date, then asks the server how many journals exist. The count callback then hands over
 * to the fetch step. With no last sync date, the fetch step and its callback call each other,
 * storing one journal per request until the local count reaches the server count. With a sync
 * date, one request fetches every journal changed since then. Progress and results go out under
 * one notification id, so each message replaces the last.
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
 * IntentService that copies account.journal records from the server into the local database, one
 * record per request until the local count catches up, or every changed journal in one page.
 */
public class AccountJournalSyncService extends IntentService {

    /**
     * Action and extra key that startService writes and onHandleIntent reads back; a request with
     * any other action is ignored.
     */
    private static final String ACTION_CONFIG_SYNC = "com.ixverio.mobile.android_pos_v12.addons.service.action.account_journal";
    private static final String IS_NOTIFICATION_ENABLED = "com.ixverio.mobile.android_pos_v12.addons.service.extra.PARAM1";
    /**
     * Server-side count of account.journal records, set by the count callback and compared with
     * the local row count to decide when the full sync is done.
     */
    private Integer mTotalProductCount = 0;

    private DbHelper dbHelper;

    /**
     * Set to true once the fetch step takes the changed-since path; from then on the fetch
     * callback notifies and stops instead of asking for the next record.
     */
    private boolean isGetSync = false;
    private boolean isNotificationEnabled = false;
    /**
     * Last journal sync date read from the local database; null or empty selects the
     * one-record-at-a-time full sync.
     */
    private String mLastSyncDate = "";
    private String language = "";

    public AccountJournalSyncService() {
        super("AccountJournalSyncService");
    }

    public static void startService(Context context, Boolean isNotificationEnabled) {
        Intent intent = new Intent(context, AccountJournalSyncService.class);
        intent.setAction(ACTION_CONFIG_SYNC);
        intent.putExtra(IS_NOTIFICATION_ENABLED, isNotificationEnabled);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CONFIG_SYNC.equals(action)) {
                isNotificationEnabled = intent.getBooleanExtra(IS_NOTIFICATION_ENABLED, false);
                handleActionFoo();
            }
        }
    }

    private void handleActionFoo() {
        // The local database name is the server database name with the user id appended, so
        // different users of the same server database get different local database names.
        String databaseName = SharedData.getDatabaseName(AccountJournalSyncService.this).concat(SharedData.getID(AccountJournalSyncService.this));
        language = SharedData.getLangCode(AccountJournalSyncService.this);
        dbHelper = DbHelper.getInstance(getApplicationContext(), databaseName);
        mLastSyncDate = dbHelper.getAccJrLastSyncDate();

        getProductCount();

    }

    private void getProductCount() {
        String langCode = SharedData.getLangCode(AccountJournalSyncService.this),
                userId = SharedData.getID(AccountJournalSyncService.this),
                database = SharedData.getDatabaseName(AccountJournalSyncService.this),
                pass = SharedData.getPassword(AccountJournalSyncService.this);

        HashMap<String, Object> context = new HashMap<>();
        // An empty domain wrapped in the outer list, so the count covers every journal on the
        // server.
        List filter = Arrays.asList();
        List filters = Arrays.asList(filter);
        OdooUtility odooUtility = new OdooUtility(SharedData.getURL(AccountJournalSyncService.this), "object");
        odooUtility.searchCount(mProductCountCallback, database, userId, pass, "account.journal", filters, context);

    }

    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            // Prepared before any work on this callback thread; loop() then runs what was
            // posted to it and returns, as the looper is quit just before it.
            Looper.prepare();
            // A false reply means no count came back, and the run stops here without a fetch.
            if (result instanceof Boolean && !(Boolean) result) {
                String msgDisplay = String.format("[%s] Product Not Found", "false");
                stopSelf();
            } else {
                try {
                    // A reply that is neither false nor an Integer ends in the catch below, with
                    // no fetch and no notification.
                    mTotalProductCount = ((Integer) result).intValue();

                    getProductsAll();
                } catch (ClassCastException e) {
                    e.printStackTrace();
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

    /**
     * One journal per paged call: in full mode the fetch callback calls back here after each stored
     * record, and in incremental mode one page of every changed journal ends the run.
     */
    private void getProductsAll() {

        String databaseName = SharedData.getDatabaseName(AccountJournalSyncService.this).concat(SharedData.getID(AccountJournalSyncService.this));
        dbHelper = DbHelper.getInstance(getApplicationContext(), databaseName);
        Integer totalLocalProduct = dbHelper.getLocalCountOfAccJr();
        // Full mode posts progress on every step; on the first incremental call isGetSync is still
        // false, so the progress message also shows once there.
        if (!isGetSync) {
            showNotification(totalLocalProduct + " " + getResources().getString(R.string.of) + " " + mTotalProductCount + " Journals are synced.");
            stopSelf();
        }
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {

            // Setting the flag before the request makes the fetch callback treat its reply as the
            // last one.
            isGetSync = true;
            String id = SharedData.getID(AccountJournalSyncService.this);
            String password = SharedData.getPassword(AccountJournalSyncService.this);
            String url = SharedData.getURL(AccountJournalSyncService.this);
            String db = SharedData.getDatabaseName(AccountJournalSyncService.this);
            List filter = new ArrayList();

            // Domain with a single condition: write_date later than the stored sync date.
            filter.add(0, Arrays.asList("write_date", ">", mLastSyncDate));
            List filters = Arrays.asList(filter);
            HashMap context = new HashMap();
            context.put("lang", language);

            HashMap params = new HashMap<>();

            params.put("context", context);
            params.put("fields", Arrays.asList("id", "name", "default_debit_account_id",
                    "type", "write_date"));
            OdooUtility odooUtility = new OdooUtility(url, "object");
            odooUtility.search_read(mFetchProductsCallback, db, id, password, "account.journal", filters, params);

        } else if (totalLocalProduct >= mTotalProductCount) {
            // Reached only in full mode, when the local table already holds at least as many
            // journals as the server counted, so nothing is fetched.
            showNotification("All Journals are synced.");
            stopSelf();
        } else {

            String id = SharedData.getID(AccountJournalSyncService.this);
            String password = SharedData.getPassword(AccountJournalSyncService.this);
            String url = SharedData.getURL(AccountJournalSyncService.this);
            String db = SharedData.getDatabaseName(AccountJournalSyncService.this);
            List filter = Arrays.asList();

            HashMap context = new HashMap();
            context.put("lang", language);

            Map<String, Object> params = new HashMap<>();

            // Offset equals the local row count and the limit is one, so each call asks for the
            // next journal by position; with 2 stored and 5 on the server it asks for position 2,
            // the third journal.
            params.put("offset", totalLocalProduct);
            params.put("limit", 1);
            params.put("context", context);

            params.put("fields", Arrays.asList("id", "default_debit_account_id", "name", "type", "write_date"));

            OdooUtility odooUtility = new OdooUtility(url, "object");
            odooUtility.search_read(mFetchProductsCallback, db, id, password, "account.journal", filter, params);

        }
    }

    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            Object[] response = (Object[]) result;
            // An empty page skips both branches below, so neither another request nor a completion
            // notification follows.
            if (response.length > 0) {
                Map journal;
                for (Object res : response) {
                    journal = (Map) res;

                    int jrId = OdooUtility.getInteger(journal, "id");
                    String name = OdooUtility.getString(journal, "name");
                    String type = OdooUtility.getString(journal, "type");
                    Date date = OdooUtility.getDate(journal, "write_date");
                    // The many2one value is reduced to its id, and the write date is stored in the
                    // Date's string form.
                    int acc_id = OdooUtility.getMany2One(journal, "default_debit_account_id").id;

                    dbHelper.addAccountJournalLocal(jrId, name, type, String.valueOf(date), acc_id);


                }

                if (!isGetSync) {
                    // Full mode calls the fetch step again, which rereads the local count to
                    // choose the next offset.
                    getProductsAll();
                } else {
                    showNotification("All Account Journal are synced.");
                    stopSelf();
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
			Looper.prepare();
			// Transport and server failures both post an error notification and stop the service;
			// no retry is made.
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

    /**
     * Posts under id 12, so each call replaces the previous journal message, while the tax
     * service's id 5 stays separate.
     */
    private void showNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getResources().getString(R.string.Sync))
                .setContentText(message);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(12, builder.build());
        }
    }
}
