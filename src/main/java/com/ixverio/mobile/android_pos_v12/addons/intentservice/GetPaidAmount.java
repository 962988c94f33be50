/*
 * Adds up the amounts of the bank statement lines linked to one order and broadcasts the total.
 * onHandleIntent filters account.bank.statement.line on pos_statement_id equal to the orderId
 * extra. It puts the saved language in the call context and sends SharedData's login details, with
 * this service as the callback. onResponse sums every returned amount with BigDecimal and
 * broadcasts the result as a string under action com.paid.amount. onError and onServerError have
 * empty bodies, so no broadcast follows a failed call.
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

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPaidAmount extends IntentService implements XMLRPCCallback {

    private XMLRPCCallback callback;

    public GetPaidAmount() {
        super("GetPaidAmount");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // If the intent has no orderId extra, getIntExtra returns 0 and that becomes the filter
        // value.
        List params = Arrays.asList(Arrays.asList(
                Arrays.asList("pos_statement_id", "=", intent.getIntExtra("orderId", 0))
        ));

        String lang = SharedData.getLangCode(getApplication());
        Map<String, Object> contextOptions = new HashMap<>();
        // The language code travels in the call context under the key lang.
        contextOptions.put("lang", lang);

        Map<String, Object> options = new HashMap<>();
        options.put("fields", Arrays.asList("id", "name", "amount"));
        options.put("context", contextOptions);

        // ORM Call for Get Paid Amount
        String uid = SharedData.getID(this);
        String db = SharedData.getDatabaseName(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        new OdooUtility(url, "object").search_read(callback, db, uid, password, "account.bank.statement.line", params, options);

    }

    @Override
    public void onResponse(long id, Object result) {
        Looper.prepare();
        Object[] lst = (Object[]) result;
        // BigDecimal keeps the sum free of double rounding drift. As doubles, 0.1 + 0.2 gives
        // 0.30000000000000004; summed here from BigDecimal.valueOf values, it gives 0.3.
        BigDecimal sum = new BigDecimal(0);

        // Every returned line is added, so an order paid in several parts yields their total. An
        // empty reply leaves the sum at 0.
        for (Object obj: lst) {
            Map<String, Object> record = (Map<String, Object>) obj;
            sum = sum.add(BigDecimal.valueOf(OdooUtility.getDouble(record, "amount")));
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.paid.amount");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The sum goes out as text. Amounts 12.5 and 7.5 produce "20.0", and no lines produce "0".
        broadcastIntent.putExtra("paid_amount", String.valueOf(sum));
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
