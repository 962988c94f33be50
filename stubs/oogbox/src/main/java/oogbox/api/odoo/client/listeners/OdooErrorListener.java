// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooErrorListener, written for this project
// from its callers.
package oogbox.api.odoo.client.listeners;

import oogbox.api.odoo.client.helper.OdooErrorException;

public interface OdooErrorListener {

    void onError(OdooErrorException error);
}
