// Stand-in for the oogbox.api.odoo JSON-RPC client's AuthenticateListener, written for this
// project from its callers (Login).
package oogbox.api.odoo.client.listeners;

import oogbox.api.odoo.OdooUser;
import oogbox.api.odoo.client.AuthError;

public interface AuthenticateListener {

    void onLoginSuccess(OdooUser user);

    void onLoginFail(AuthError error);
}
