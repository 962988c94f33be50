/*
 * Reads the symbol and position of the user's currency from res.currency and saves them in
 * SharedData. onHandleIntent takes the saved currency id and login details, filters on that id
 * with a one-record limit, and starts search_read with this service as the callback. onResponse
 * saves symbol and position and stops the service when a record comes back. The error handlers
 * only stop the service. Every handler gives the calling thread a Looper and then ends it with
 * quitSafely followed by loop.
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

public class GetUserCurrency extends IntentService implements XMLRPCCallback {

    private XMLRPCCallback callback;

    public GetUserCurrency() {
        super("GetUserCurrency");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {

            String uid = SharedData.getID(getApplication());
            // The currency id is stored as a string and converted to an int below for the filter.
            String user_currency = SharedData.getUserCurrencyId(getApplication());
            String db = SharedData.getDatabaseName(getApplication());
            String password = SharedData.getPassword(getApplication());
            String url = SharedData.getURL(getApplication());

            // Integer.parseInt requires the saved id to be decimal digits: "2" becomes 2. Any
            // other text throws NumberFormatException before the call is made.
            List params = Arrays.asList(Arrays.asList(
                    Arrays.asList("id", "=", Integer.parseInt(user_currency))
            ));


            Map<String, Object> options = new HashMap<>();
            options.put("fields", Arrays.asList("symbol", "position"));
            // One record is enough, because the filter is on id.
            options.put("limit", 1);

            new OdooUtility(url, "object").search_read(callback, db, uid, password, "res.currency", params, options);
        }
    }

    @Override
    public void onResponse(long id, Object result) {
        Looper.prepare();
        Object[] content = (Object[]) result;

        // With an empty reply, the stored currency values are left unchanged and the service is
        // not stopped here.
        if (content.length > 0) {
            String currency_symbol="", currency_position="";

            for (Object item: content) {
                Map<String, Object> record = (Map<String, Object>) item;
                currency_symbol = OdooUtility.getString(record, "symbol");
                currency_position = OdooUtility.getString(record, "position");
            }

            // The symbol is saved with setCurrency and the position with setCurrencyPOS, both as
            // the server's strings.
            SharedData.setCurrency(getApplication(), currency_symbol);
            SharedData.setCurrencyPOS(getApplication(), currency_position);

            stopSelf();
        }

        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public void onError(long id, XMLRPCException error) {
        Looper.prepare();
        stopSelf();
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    @Override
    public void onServerError(long id, XMLRPCServerException error) {
        Looper.prepare();
        stopSelf();
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
