// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooVersion, written for this project from
// its callers (they receive it in onConnected and read nothing from it).
package oogbox.api.odoo.client;

import java.util.Map;

/**
 * The server's answer to /web/webclient/version_info.
 */
public class OdooVersion {

    public String serverVersion;

    public OdooVersion(Map<String, Object> versionInfo) {
        serverVersion = String.valueOf(versionInfo.get("server_version"));
    }
}
