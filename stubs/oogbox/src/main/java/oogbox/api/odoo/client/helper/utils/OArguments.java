// Stand-in for the oogbox.api.odoo JSON-RPC client's OArguments, written for this project from its
// callers (only a parameter type of OdooClient.call_kw).
package oogbox.api.odoo.client.helper.utils;

import java.util.ArrayList;

/**
 * The positional arguments of a model method called through call_kw.
 */
public class OArguments extends ArrayList<Object> {
}
