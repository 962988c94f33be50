// Stand-in for the oogbox.api.odoo JSON-RPC client's IOdooResponse, written for this project from
// its callers (anonymous subclasses override both methods and call super.onError).
package oogbox.api.odoo.client.listeners;

import android.util.Log;

import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooResult;

/**
 * The answer to one request, delivered on the main thread.
 */
public abstract class IOdooResponse {

    private static final String TAG = "IOdooResponse";

    public abstract void onResult(OdooResult result);

    /**
     * Logs the error. Returns false: nothing more is done with it.
     */
    public boolean onError(OdooErrorException error) {
        Log.e(TAG, "Request failed: " + error.odooException + ": " + error.getMessage());
        return false;
    }
}
