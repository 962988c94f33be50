// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooUser, written for this project from its
// callers (Login reads these public fields after authenticate).
package oogbox.api.odoo;

import java.util.Map;

/**
 * The signed-in user, from the answer to /web/session/authenticate.
 */
public class OdooUser {

    public int uid;
    public String name;
    /** The user's time zone, or null when the user has none set. */
    public String tz;
    public int partnerId;
    public int companyId;
    public String sessionId;
    public String database;

    @SuppressWarnings("unchecked")
    public OdooUser(Map<String, Object> sessionInfo) {
        uid = ((Number) sessionInfo.get("uid")).intValue();
        name = (String) sessionInfo.get("name");
        partnerId = ((Number) sessionInfo.get("partner_id")).intValue();
        companyId = ((Number) sessionInfo.get("company_id")).intValue();
        sessionId = (String) sessionInfo.get("session_id");
        database = (String) sessionInfo.get("db");
        Map<String, Object> userContext = (Map<String, Object>) sessionInfo.get("user_context");
        Object timezone = userContext.get("tz");
        // Odoo sends false for a user without a time zone.
        tz = timezone instanceof String ? (String) timezone : null;
    }
}
