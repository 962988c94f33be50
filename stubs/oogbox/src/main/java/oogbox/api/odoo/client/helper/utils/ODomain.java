// Stand-in for the oogbox.api.odoo JSON-RPC client's ODomain, written for this project from its
// callers (new ODomain() and add(field, operator, value)).
package oogbox.api.odoo.client.helper.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A search domain: the list of [field, operator, value] terms, which Odoo joins with AND.
 */
public class ODomain extends ArrayList<Object> {

    public ODomain add(String field, String operator, Object value) {
        add(Arrays.asList(field, operator, value));
        return this;
    }
}
