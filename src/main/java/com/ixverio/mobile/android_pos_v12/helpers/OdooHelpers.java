/*
 * Wraps the oogbox OdooClient for the app's requests. Each method reads the server host and
 * session id from SharedData, builds a fresh client, connects, and issues one request
 * (search_read, write, create or call_kw) whose result goes to the supplied IOdooResponse. Nothing
 * is kept between calls, so a new stored URL or session takes effect on the next request.
 */
package com.ixverio.mobile.android_pos_v12.helpers;

import android.content.Context;

import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.helper.utils.OArguments;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.helper.utils.OdooValues;
import oogbox.api.odoo.client.listeners.IOdooResponse;

public class OdooHelpers {

    public static void searchRead(Context context, String model, ODomain domain, OdooFields fields, IOdooResponse iOdooResponse) {

        // Retrieve server URL from SharedPref
        String ip = SharedData.getURL(context);

        // Retrieve token from sharedPref
        String token = SharedData.getUserSessionId(context);

        OdooClient client = new OdooClient.Builder(context)
                .setHost(ip)
                .setSession(token)
                .build();

        client.connect();

        // Offset and limit are both passed as 0 and no sort order is given; the domain and fields
        // come as built by the caller.
        client.searchRead(model, domain,
                fields, 0,
                0, null,
                iOdooResponse);

    }

    public static void updateRecord(Context context, String model, Integer[] parameters, OdooValues odooValues, IOdooResponse iOdooResponse) {

        // Retrieve server URL from SharedPref
        String ip = SharedData.getURL(context);

        // Retrieve token from sharedPref
        String token = SharedData.getUserSessionId(context);

        OdooClient client = new OdooClient.Builder(context)
                .setHost(ip)
                .setSession(token)
                .build();

        client.connect();


        // Applies odooValues to each record of model whose id is listed in parameters.
        client.write(model, parameters, odooValues, iOdooResponse);


    }

    public static void createRecord(Context context, String model, OdooValues odooValues, IOdooResponse iOdooResponse) {


        String ip = SharedData.getURL(context);

        // Retrieve token from sharedPref
        String token = SharedData.getUserSessionId(context);

        OdooClient client = new OdooClient.Builder(context)
                .setHost(ip)
                .setSession(token)
                .build();

        // Only this method checks isConnected before connecting; the other methods call connect
        // unconditionally.
        if (!client.isConnected()) {
            client.connect();
        }
        client.create(model, odooValues, iOdooResponse);


    }


    public static void executeWithContext(Context context, String model, String Method, OArguments oArguments, IOdooResponse iOdooResponse){


        // Retrieve server URL from SharedPref
        String ip = SharedData.getURL(context);

        // Retrieve token from sharedPref
        String token = SharedData.getUserSessionId(context);

        OdooClient client = new OdooClient.Builder(context)
                .setHost(ip)
                .setSession(token)
                .build();

        client.connect();

        // Runs the named model method on the server with oArguments as its arguments.
        client.call_kw(model, Method, oArguments, iOdooResponse);


    }

    public static void execute(Context context, String model, String Method, OArguments oArguments, IOdooResponse iOdooResponse){


        // Retrieve server URL from SharedPref
        String ip = SharedData.getURL(context);

        // Retrieve token from sharedPref
        String token = SharedData.getUserSessionId(context);

        OdooClient client = new OdooClient.Builder(context)
                .setHost(ip)
                .setSession(token)
                .build();

        client.connect();

        // The same call_kw request as executeWithContext, with the same arguments.
        client.call_kw(model, Method, oArguments, iOdooResponse);


    }

}
