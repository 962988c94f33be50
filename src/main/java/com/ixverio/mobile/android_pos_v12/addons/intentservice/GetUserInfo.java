/*
 * Loads the logged-in user's login, full name and company from res.users and saves them in
 * SharedData. onHandleIntent uses the saved uid both as the login id and as the record id to
 * filter on, and starts search_read with this service as the callback. onResponse saves the
 * company id, login and name, then stops the service when a record is returned. The error handlers
 * only stop the service. The company id saved here is the value GetCompanyInfo later reads through
 * getCompanyID, so this service should finish first.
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

public class GetUserInfo extends IntentService implements XMLRPCCallback {

    private XMLRPCCallback callback;

    public GetUserInfo() {
        super("GetUserInfo");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String uid = SharedData.getID(getApplication());
            String db = SharedData.getDatabaseName(getApplication());
            String password = SharedData.getPassword(getApplication());
            String url = SharedData.getURL(getApplication());

            // The uid string must be decimal digits. "7" filters on id 7, while non-numeric text
            // makes Integer.parseInt throw.
            List params = Arrays.asList(Arrays.asList(
                    Arrays.asList("id", "=", Integer.parseInt(uid))
            ));


            Map<String, Object> options = new HashMap<>();
            options.put("fields", Arrays.asList("login", "company_id", "name"));
            // One record is enough, because the filter is on id.
            options.put("limit", 1);

            new OdooUtility(url, "object").search_read(callback, db, uid, password, "res.users", params, options);
        }
    }

    @Override
    public void onResponse(long id, Object result) {
        Looper.prepare();
        Object[] content = (Object[]) result;

        // An empty reply saves nothing and leaves the service running, though the Looper is still
        // ended.
        if (content.length > 0) {
            String login="", user_name = "";
            int company_id=0;
            for (Object obj: content) {
                Map<String, Object> record = (Map<String, Object>) obj;
                login = OdooUtility.getString(record, "login");
                user_name = OdooUtility.getString(record, "name");
                // company_id is a many-to-one field; only the id from getMany2One's result is
                // kept, not the company name.
                company_id = OdooUtility.getMany2One(record, "company_id").id;
            }

            // The login is saved with setEmail, since the user's login is what this code stores as
            // the email.
            SharedData.setCompanyID(this, company_id);
            SharedData.setEmail(this, login);
            SharedData.setUserFullName(this, user_name);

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
