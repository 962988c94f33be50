// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooValues, written for this project from its
// callers (only a parameter type of OdooClient.write and create).
package oogbox.api.odoo.client.helper.utils;

import java.util.HashMap;

/**
 * Field values to write or create: field name to value.
 */
public class OdooValues extends HashMap<String, Object> {
}
