// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooResult, written for this project from its
// callers (getArray and getRecords).
package oogbox.api.odoo.client.helper.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The "result" of a JSON-RPC answer, as Gson's untyped parse gives it. A result that is a JSON
 * object becomes this map's entries (search_read gives "length" and "records"). Any other result
 * (a list of database names, an id, true) is kept under the key "result".
 */
public class OdooResult extends HashMap<String, Object> {

    @SuppressWarnings("unchecked")
    public OdooResult(Object result) {
        if (result instanceof Map) {
            putAll((Map<String, Object>) result);
        } else {
            put("result", result);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getArray(String key) {
        return (ArrayList<T>) get(key);
    }

    /**
     * One record for each row of a search_read answer.
     */
    public OdooRecord[] getRecords() {
        ArrayList<Map<String, Object>> rows = getArray("records");
        OdooRecord[] records = new OdooRecord[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            records[i] = new OdooRecord(rows.get(i));
        }
        return records;
    }
}
