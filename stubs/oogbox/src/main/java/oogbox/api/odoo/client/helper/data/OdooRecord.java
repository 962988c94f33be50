// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooRecord, written for this project from its
// callers (getFloat, getInt, getString, getBoolean and Map.get).
package oogbox.api.odoo.client.helper.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One record of a search_read answer. Values are as Gson's untyped parse gives them: numbers are
 * Double, lists are ArrayList (a many2one is [Double id, String name]), and Odoo's empty value is
 * Boolean.FALSE.
 */
public class OdooRecord extends HashMap<String, Object> {

    public OdooRecord(Map<String, Object> values) {
        super(values);
    }

    /**
     * The number as a Double. Odoo's false gives 0.
     */
    public Double getFloat(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0.0;
    }

    /**
     * The number as an Integer, with any fraction dropped (a qty of 2.0 gives 2). Odoo's false
     * gives 0.
     */
    public Integer getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 0;
    }

    /**
     * The value as text. Odoo's false gives "false"; a field that is not in the record gives null.
     */
    public String getString(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    /**
     * True only for a true value, so a missing field or Odoo's false gives false.
     */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }
}
