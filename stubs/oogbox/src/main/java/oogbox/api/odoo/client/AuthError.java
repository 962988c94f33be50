// Stand-in for the oogbox.api.odoo JSON-RPC client's AuthError, written for this project from its
// callers (Login passes it to onLoginFail and reads nothing from it).
package oogbox.api.odoo.client;

/**
 * Why an authenticate call failed.
 */
public enum AuthError {
    /** The server refused the login, password or database (odoo.exceptions.AccessDenied). */
    AuthenticationFailed,
    /** Any other failure: the server could not be reached or answered with another error. */
    UnknownError
}
