/*
 * Finds the id of an account.bank.statement record for a journal and broadcasts it. onHandleIntent
 * filters on journal_id equal to the intent's statementId extra. It asks only for the id field,
 * with the saved language in the context, and passes this service as the search_read callback.
 * onResponse broadcasts the id of the last returned record as the int extra statementId under
 * action com.statement.id. If no record matches, it broadcasts 0. The error handlers have empty
 * bodies and send nothing.
 */
package com.ixverio.mobile.android_pos_v12.addons.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetStatementId extends IntentService implements XMLRPCCallback{

    private XMLRPCCallback callback;

    public GetStatementId() {
        super("GetStatementId");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The extra named statementId is used as the journal id in the filter. If the extra is
        // absent, the value is 0.
        List params = Arrays.asList(Arrays.asList(
                Arrays.asList("journal_id", "=", intent.getIntExtra("statementId", 0))
        ));

        String lang = SharedData.getLangCode(getApplication());
        Map<String, Object> contextOptions = new HashMap<>();
        contextOptions.put("lang", lang);

        Map<String, Object> options = new HashMap<>();
        // Only the record id is needed, so no other fields are fetched.
        options.put("fields", Arrays.asList("id"));
        options.put("context", contextOptions);

        // ORM Call for Get Statement Id
        String uid = SharedData.getID(this);
        String db = SharedData.getDatabaseName(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        new OdooUtility(url, "object").search_read(callback, db, uid, password, "account.bank.statement", params, options);
    }

    @Override
    public void onResponse(long id, Object result) {
        Looper.prepare();
        // Stays 0 when the reply is empty, so receivers get 0 rather than no extra.
        int id_number = 0;
        Object[] lst = (Object[]) result;

        // If several statements match the journal, each iteration overwrites id_number and the
        // last record's id is kept.
        for (Object obj: lst) {
            Map<String, Object> record = (Map<String, Object>) obj;
            id_number = OdooUtility.getInteger(record, "id");
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.statement.id");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("statementId", id_number);
        sendBroadcast(broadcastIntent);
        Looper.myLooper().quitSafely();
        Looper.loop();

    }

    @Override
    public void onError(long id, XMLRPCException error) {

    }

    @Override
    public void onServerError(long id, XMLRPCServerException error) {

    }
}
