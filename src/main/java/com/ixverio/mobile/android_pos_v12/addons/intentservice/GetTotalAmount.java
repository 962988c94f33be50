/*
 * Fetches the amount_total of one pos.order and broadcasts it. onHandleIntent filters on id equal
 * to the orderId extra, adds the saved language as context and SharedData's login details, and
 * starts search_read with this service as the callback. onResponse reads amount_total from the
 * returned record and broadcasts it as a double extra, total_amount, under action
 * com.total.amount. A reply with no records broadcasts 0. The error handlers have empty bodies, so
 * a failed call broadcasts nothing.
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

public class GetTotalAmount extends IntentService implements XMLRPCCallback {

    private XMLRPCCallback callback;

    public GetTotalAmount() {
        super("GetAmountInfo");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // A missing orderId extra defaults to 0, which becomes the id in the filter.
        List params = Arrays.asList(Arrays.asList(
                Arrays.asList("id", "=", intent.getIntExtra("orderId", 0))
        ));

        String lang = SharedData.getLangCode(getApplication());
        Map<String, Object> contextOptions = new HashMap<>();
        contextOptions.put("lang", lang);

        Map<String, Object> options = new HashMap<>();
        // Only the order total is requested.
        options.put("fields", Arrays.asList("amount_total"));
        options.put("context", contextOptions);

        // ORM Call
        String uid = SharedData.getID(this);
        String db = SharedData.getDatabaseName(this);
        String password = SharedData.getPassword(this);
        String url = SharedData.getURL(this);
        new OdooUtility(url, "object").search_read(callback, db, uid, password, "pos.order", params, options);

    }

    @Override
    public void onResponse(long id, Object result) {
        Looper.prepare();
        // Remains 0 if no order matches, and that 0 is still broadcast.
        double totalAmount = 0;
        Object[] lst = (Object[]) result;
        // An id match returns at most one order, so at most one value is assigned here.
        for (Object obj: lst) {
            Map<String, Object> record = (Map<String, Object>) obj;
            totalAmount = OdooUtility.getDouble(record, "amount_total");
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.total.amount");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as a double, unlike GetPaidAmount, which sends its sum as a string.
        broadcastIntent.putExtra("total_amount", totalAmount);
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
