// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooConnectListener, written for this project
// from its callers.
package oogbox.api.odoo.client.listeners;

import oogbox.api.odoo.client.OdooVersion;

public interface OdooConnectListener {

    void onConnected(OdooVersion version);
}
