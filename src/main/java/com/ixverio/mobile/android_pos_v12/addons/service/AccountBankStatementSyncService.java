/*
 * Copies account.bank.statement records from an Odoo server into the local database over XML-RPC,
 * reporting progress through one status notification. An intent starts the work: onHandleIntent
 * reads the flag extra, handleActionFoo opens the per-user database and reads the last sync date,
 * and getProductCount asks the server for a record count. The count callback calls getProductsAll.
 * That method either sends one request for records written after the last sync date, or pages
 * through the server one record per request. Each fetch response stores its rows and, in paging
 * mode, calls getProductsAll again. isGetSync, mTotalProductCount, mLastSyncDate and language
 * carry state between these asynchronous callbacks.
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

public class AccountBankStatementSyncService extends IntentService {
    /**
     * onHandleIntent acts only on intents carrying this action and silently ignores any other.
     */
    private static final String ACTION_CONFIG_SYNC = "com.ixverio.mobile.android_pos_v12.addons.service.action.account_bank_statement";


    /**
     * Extra key for the Boolean flag, which is read back with a default of false.
     */
    private static final String IS_NOTIFICATION_ENABLED = "com.ixverio.mobile.android_pos_v12.addons.service.extra.PARAM1";

    private DbHelper dbHelper;
    /**
     * Server record count from searchCount. It stays 0 until that reply arrives and is compared
     * with the local row count to end the paged sync.
     */
    private Integer mTotalProductCount = 0;
    /**
     * Becomes true once the changed-since request is sent. The fetch callback then finishes after
     * that single reply instead of calling getProductsAll again.
     */
    private boolean isGetSync = false;
    private boolean isNotificationEnabled = false;
    /**
     * Read from the local database before the count request. Null or empty selects the
     * offset-based paged sync in getProductsAll.
     */
    private String mLastSyncDate = "";
    /**
     * Sent as "lang" in the context of each fetch request, but not in the count request.
     */
    private String language = "";


    public AccountBankStatementSyncService() {
        super("AccountBankStatementSyncService");
    }

    /**
     * Starts this service to sync account bank statements. If the service
     * is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context context, Boolean isNotificationEnabled) {
        // Builds an explicit intent for this service. The Boolean is stored as an extra, and
        // IntentService queues the request behind any that are still running.
        Intent intent = new Intent(context, AccountBankStatementSyncService.class);
        intent.setAction(ACTION_CONFIG_SYNC);
        intent.putExtra(IS_NOTIFICATION_ENABLED, isNotificationEnabled);

        // Start the service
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

    /**
     * Loads the last sync date and starts the sync in the provided
     * background thread.
     */
    private void handleActionFoo() {

        // The database name joined with the user ID selects the per-user local database, the same
        // one getProductsAll opens again later.
        String mDbName = SharedData.getDatabaseName(AccountBankStatementSyncService.this)
                .concat(SharedData.getID(AccountBankStatementSyncService.this));

        language = SharedData.getLangCode(AccountBankStatementSyncService.this);
        dbHelper = DbHelper.getInstance(getApplicationContext(), mDbName);

        // Fixed for the whole run. Rows stored by this run do not change which mode getProductsAll
        // picks.
        mLastSyncDate = dbHelper.getAccBankJrLastSyncDate();
        getProductCount();

    }

    private void getProductCount() {
        SharedData.getLangCode(AccountBankStatementSyncService.this);
        String user_id = SharedData.getID(AccountBankStatementSyncService.this);
        String dbName = SharedData.getDatabaseName(AccountBankStatementSyncService.this);
        String password = SharedData.getPassword(AccountBankStatementSyncService.this);

        HashMap<String, Object> mLangContext = new HashMap<String, Object>();
        // Passed as the search domain: an outer list holding one empty list, so no conditions are
        // given. The context map is empty here.
        List<List<Object>> criteria = Arrays.asList(Arrays.asList());

        OdooUtility odooObject = new OdooUtility(SharedData.getURL(AccountBankStatementSyncService.this), "object");
        // The call returns at once, and its reply is delivered to mProductCountCallback on the
        // XML-RPC callback thread.
        odooObject.searchCount(mProductCountCallback, dbName, user_id, password, "account.bank.statement", criteria, mLangContext);
    }

    XMLRPCCallback mProductCountCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            // Gives the XML-RPC callback thread a message queue. The loop() at the end runs that
            // queue and returns, as the looper is quit just before it.
            Looper.prepare();
            // A Boolean false reply stops the service with no notification. Any other value is
            // taken as the count, and a non-Integer reply is only logged.
            if (result instanceof Boolean && !((Boolean) result)) {
                stopSelf();
            } else {
                try {
                    mTotalProductCount = (Integer) result;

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
            // Transport and server failures post a notification and stop the service without
            // starting any fetch.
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
     * With a last sync date set, one request fetches every record written after that date
     * and then finishes. Otherwise, records are fetched one at a time starting at the local row
     * count. For example, with 5 on the server and 2 stored locally, offsets 2, 3 and 4 are
     * requested, provided each stored row raises the local count.
     */
    private void getProductsAll() {

        String mDbName = SharedData.getDatabaseName(AccountBankStatementSyncService.this)
                .concat(SharedData.getID(AccountBankStatementSyncService.this));


        dbHelper = DbHelper.getInstance(getApplicationContext(), mDbName);
        // Re-read on every pass, so the offset reflects the rows stored by the previous reply.
        Integer mOffset = dbHelper.getLocalCountOfAccBankJr();
        // Every full-sync pass, and the changed-since pass, first posts "local of total" progress.
        if (!isGetSync) {
            showNotification(mOffset + " " + getResources().getString(R.string.of) + " " + mTotalProductCount + " " + "Account Bank Journals are synced.");
            stopSelf();
        }

        // The date mode sends no offset or limit, so one reply can carry every record changed
        // since the last sync.
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {
            isGetSync = true;
            String user_id = SharedData.getID(AccountBankStatementSyncService.this);
            String password = SharedData.getPassword(AccountBankStatementSyncService.this);
            String url = SharedData.getURL(AccountBankStatementSyncService.this);
            String dbName = SharedData.getDatabaseName(AccountBankStatementSyncService.this);

            List<Object> criteria = new ArrayList<Object>();
            // A single condition triple, wrapped once more to form the domain list.
            criteria.add(0, Arrays.asList("write_date", ">", mLastSyncDate));
            List<List<Object>> domainArray = Arrays.asList(criteria);

            HashMap<String, Object> mLangContext = new HashMap<>();
            mLangContext.put("lang", language);

            HashMap<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("context", mLangContext);
            List<String> fields = Arrays.asList("id", "journal_id", "write_date", "pos_session_id");
            fieldMap.put("fields", fields);

            OdooUtility odooObject = new OdooUtility(url, "object");
            odooObject.search_read(mFetchProductsCallback, dbName, user_id, password, "account.bank.statement", domainArray, fieldMap);
        } else if (mOffset >= mTotalProductCount) {
            showNotification("All Account Bank Journals are synced.");
            stopSelf();
        } else {
            String user_id = SharedData.getID(AccountBankStatementSyncService.this);
            String password = SharedData.getPassword(AccountBankStatementSyncService.this);
            String url = SharedData.getURL(AccountBankStatementSyncService.this);
            String dbName = SharedData.getDatabaseName(AccountBankStatementSyncService.this);

            // Empty domain. The offset and limit below select the one record at position mOffset
            // in the server's result order.
            List<Object> criteria = Arrays.asList();

            HashMap<String, Object> mLangContext = new HashMap<String, Object>();
            mLangContext.put("lang", language);

            Map<String, Object> fieldMap = new HashMap<String, Object>();
            fieldMap.put("offset", mOffset);
            fieldMap.put("limit", 1);
            fieldMap.put("context", mLangContext);
            List<String> fields = Arrays.asList("id", "journal_id", "write_date", "pos_session_id");
            fieldMap.put("fields", fields);

            OdooUtility odooObject = new OdooUtility(url, "object");
            odooObject.search_read(mFetchProductsCallback, dbName, user_id, password, "account.bank.statement", criteria, fieldMap);

        }
    }

    private XMLRPCCallback mFetchProductsCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            // The reply is treated as an array of field maps, one per record.
            Object[] response = (Object[]) result;
            if (response.length > 0) {
                for (Object object : response) {
                    Map product = (Map) object;

                    int line_id = OdooUtility.getInteger(product, "id");
                    // getMany2One(...).id takes the id part of each relation field.
                    int journal_id = OdooUtility.getMany2One(product, "journal_id").id;
                    Date line_date = OdooUtility.getDate(product, "write_date");
                    int pos_session_id = OdooUtility.getMany2One(product, "pos_session_id").id;

                    //Add Accounting journal details
                    dbHelper.addAccountBankJournalLocal(line_id, journal_id, pos_session_id, String.valueOf(line_date));

                }
                // In paged mode each non-empty reply starts the next pass. In date mode one reply
                // ends the sync. An empty array ends the chain here without a notification.
                if (!isGetSync) {
                    getProductsAll();
                } else {
                    showNotification("All Account Bank Journal are synced.");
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

    private void showNotification(String message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .setContentTitle(getResources().getString(R.string.Sync))
                        .setContentText(message);

        final NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotifyMgr != null) {
            // The fixed id 14 makes each call replace the previous sync notification instead of
            // adding a new one.
            mNotifyMgr.notify(14, mBuilder.build());
        }
    }

}
