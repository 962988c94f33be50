/*
 * Loads the current company's name, website, email, phone and VAT number from the Odoo server and
 * saves them in SharedData. onHandleIntent reads the saved company ID and login details, then
 * starts a search_read on res.company with this service as the callback. The reply arrives in
 * onResponse, onError or onServerError. Each handler gives the calling thread a Looper and then
 * ends it. The error handlers, and a reply with at least one record, also stop the service. The
 * company ID must already be saved, as GetUserInfo does with setCompanyID, or the lookup uses
 * whatever value SharedData returns.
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

public class GetCompanyInfo extends IntentService implements XMLRPCCallback {

    /**
     * Holds this instance so onHandleIntent can hand it to search_read as the receiver of the
     * reply.
     */
    private XMLRPCCallback callback;

    public GetCompanyInfo() {
        // This names the IntentService worker thread; it is the same name GetUserInfo uses.
        super("GetUserInfo");
        callback = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            int companyID = SharedData.getCompanyID(this);

            String uid = SharedData.getID(getApplication());
            String db = SharedData.getDatabaseName(getApplication());
            String password = SharedData.getPassword(getApplication());
            String url = SharedData.getURL(getApplication());

            // The domain has one condition, id = companyID, wrapped in an outer list of positional
            // arguments; a company ID of 3 gives [[["id","=",3]]].
            List params = Arrays.asList(Arrays.asList(
                    Arrays.asList("id", "=",companyID)
            ));

            Map<String, Object> options = new HashMap<>();
            options.put("fields", Arrays.asList("name", "website", "email", "phone", "vat"));
            // Only one record is requested, because an id match can return at most one company.
            options.put("limit", 1);

            new OdooUtility(url, "object").search_read(callback, db, uid, password, "res.company", params, options);
        }
    }

    @Override
    public void onResponse(long id, Object result) {
        // Gives the callback thread its own Looper. Calling quitSafely before loop below makes
        // loop return once any messages queued meanwhile have been handled.
        Looper.prepare();
        String name = "", website = "", email = "", phone = "", vat = "";
        Object[] companies = (Object[]) result;

        // An empty reply leaves SharedData unchanged and does not call stopSelf, but the Looper is
        // still ended.
        if (companies.length > 0) {
            // With limit 1 this runs once. If more records arrived, the last one's values would be
            // the ones saved.
            for (Object obj: companies) {
                Map<String, Object> company = (Map<String, Object>) obj;
                name = OdooUtility.getString(company, "name");
                website = OdooUtility.getString(company, "website");
                email = OdooUtility.getString(company, "email");
                phone = OdooUtility.getString(company, "phone");
                vat = OdooUtility.getString(company, "vat");
            }
            SharedData.setCompanyName(this, name);
            SharedData.setCompanyWebsite(this, website);
            SharedData.setCompanyEmail(this, email);
            SharedData.setCompanyPhone(this, phone);
            SharedData.setCompanyVat(this, vat);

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
