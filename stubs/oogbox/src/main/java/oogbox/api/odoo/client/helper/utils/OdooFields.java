// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooFields, written for this project from its
// callers (new OdooFields() and addAll(String...)).
package oogbox.api.odoo.client.helper.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The field names to read. Left empty, the server returns every field.
 */
public class OdooFields extends ArrayList<String> {

    public OdooFields addAll(String... fields) {
        addAll(Arrays.asList(fields));
        return this;
    }
}
