// Stand-in for the oogbox.api.odoo JSON-RPC client's OdooErrorException, written for this project
// from its callers (they read getMessage() and the odooException field).
package oogbox.api.odoo.client.helper;

/**
 * An error answer from the server, or a failure to reach it.
 */
public class OdooErrorException extends Exception {

    /**
     * For a server error, the name of the Odoo exception (the error's data.name, for example
     * "odoo.exceptions.AccessDenied"). For a failure to reach the server, the name of the Java
     * exception.
     */
    public String odooException;

    public OdooErrorException(String message, String odooException) {
        super(message);
        this.odooException = odooException;
    }

    public OdooErrorException(Exception cause) {
        super(cause.getMessage(), cause);
        this.odooException = cause.getClass().getName();
    }
}
