/*
 * Stores the app's settings and the signed-in user's data in one private SharedPreferences file,
 * through static setter and getter pairs keyed by the constants below. Each setter fetches the
 * preferences, writes one value and applies it. Each getter reads that value back, or gives its
 * default: "" for most text, "after" for the currency position, "en_US" for the language code, "0"
 * for the customer id, 0 for ints and false for booleans. No object state is kept, and every
 * method needs a Context only to reach the file, so any Context of the app gives the same values.
 */
package com.ixverio.mobile.android_pos_v12.odooconstant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user's data, kept in SharedPreferences. A value read
 * before anything has stored it gives its default.
 */
public class SharedData {

    /**
     * The name of the file every accessor reads and writes. Changing it leaves the values already
     * stored under the old name unread, and every getter falls back to its default.
     */
    private static final String PREFERENCES_NAME = "SharedData";

    /**
     * These strings are the names the values are stored under on the device. Renaming one has the
     * same effect as renaming the file, but for that one value. A key must always be written and
     * read with the same type, because SharedPreferences throws ClassCastException when, for
     * example, a putInt value is read with getString.
     */
    private static final String KEY_ID = "ID";
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_URL = "URL";
    private static final String KEY_URL_UTILITY = "UrlUtility";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_DATABASE_NAME = "DatabaseName";
    private static final String KEY_HAS_LOGGING = "HasLogging";
    private static final String KEY_COMPANY_ID = "CompanyID";
    /**
     * Kept apart from KEY_SESSION_ID: this one holds the sign-in session's text id, and that one
     * holds the int id of the POS session.
     */
    private static final String KEY_USER_SESSION_ID = "UserSessionId";
    private static final String KEY_USER_CURRENCY_ID = "UserCurrencyId";
    private static final String KEY_CURRENCY = "Currency";
    private static final String KEY_CURRENCY_POSITION = "CurrencyPOS";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_USER_FULL_NAME = "UserFullName";
    private static final String KEY_COMPANY_NAME = "CompanyName";
    private static final String KEY_COMPANY_WEBSITE = "CompanyWebsite";
    private static final String KEY_COMPANY_EMAIL = "CompanyEmail";
    private static final String KEY_COMPANY_PHONE = "CompanyPhone";
    private static final String KEY_COMPANY_VAT = "CompanyVat";
    private static final String KEY_LANGUAGE_CODE = "LangCode";
    private static final String KEY_ALL_SYNC = "AllSync";
    private static final String KEY_CONFIG_ID = "ConfigId";
    private static final String KEY_SESSION_ID = "SessionId";
    private static final String KEY_SESSION_NAME = "SessionName";
    /**
     * The stored name is "ConnectedBTMac", so a renamed constant must keep this exact string to
     * keep finding the saved printer.
     */
    private static final String KEY_CONNECTED_BLUETOOTH_ADDRESS = "ConnectedBTMac";
    private static final String KEY_CUSTOMER_ID = "CustID";

    /**
     * Fetched on every call rather than cached in a field. Context.getSharedPreferences gives back
     * the same instance for the same name within a process, so every accessor works on the same
     * in-memory values. MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's id, as text.
     */
    public static void setID(Context context, String id) {
        // apply updates the in-memory values at once, so a getID straight after this call already
        // sees the new id. The disk write happens in the background, and a failure there is not
        // reported to the caller.
        getPreferences(context).edit().putString(KEY_ID, id).apply();
    }

    public static String getID(Context context) {
        // The default is "", not "0", so a caller that turns the id into a number has to handle
        // the empty text before Integer.parseInt, which throws on "".
        return getPreferences(context).getString(KEY_ID, "");
    }

    /**
     * The login typed on the sign-in screen.
     */
    public static void setUsername(Context context, String username) {
        getPreferences(context).edit().putString(KEY_USERNAME, username).apply();
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(KEY_USERNAME, "");
    }

    /**
     * The server address, "http://host[:port]".
     */
    public static void setURL(Context context, String url) {
        getPreferences(context).edit().putString(KEY_URL, url).apply();
    }

    public static String getURL(Context context) {
        return getPreferences(context).getString(KEY_URL, "");
    }

    /**
     * The server address used for XML-RPC, "http://host[:port]".
     */
    public static void setUrlUtility(Context context, String urlUtility) {
        getPreferences(context).edit().putString(KEY_URL_UTILITY, urlUtility).apply();
    }

    public static String getUrlUtility(Context context) {
        return getPreferences(context).getString(KEY_URL_UTILITY, "");
    }

    public static void setPassword(Context context, String password) {
        getPreferences(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    public static String getPassword(Context context) {
        // Like the other text values, this reads back "" until a sign-in has stored one.
        return getPreferences(context).getString(KEY_PASSWORD, "");
    }

    public static void setDatabaseName(Context context, String databaseName) {
        getPreferences(context).edit().putString(KEY_DATABASE_NAME, databaseName).apply();
    }

    public static String getDatabaseName(Context context) {
        return getPreferences(context).getString(KEY_DATABASE_NAME, "");
    }

    /**
     * True once a user has signed in on this device.
     */
    public static void setHasLogging(Context context, boolean hasLogging) {
        getPreferences(context).edit().putBoolean(KEY_HAS_LOGGING, hasLogging).apply();
    }

    public static boolean getHasLogging(Context context) {
        // Until setHasLogging(context, true) has run on this device, the answer is false.
        return getPreferences(context).getBoolean(KEY_HAS_LOGGING, false);
    }

    public static void setCompanyID(Context context, int companyId) {
        getPreferences(context).edit().putInt(KEY_COMPANY_ID, companyId).apply();
    }

    public static int getCompanyID(Context context) {
        // The default of 0 is no real Odoo record id, since those start at 1, so 0 reads as "no
        // company stored yet".
        return getPreferences(context).getInt(KEY_COMPANY_ID, 0);
    }

    /**
     * The JSON-RPC session id from sign-in.
     */
    public static void setUserSessionId(Context context, String userSessionId) {
        getPreferences(context).edit().putString(KEY_USER_SESSION_ID, userSessionId).apply();
    }

    public static String getUserSessionId(Context context) {
        // "" until sign-in stores a session, so an empty answer means no session id is known.
        return getPreferences(context).getString(KEY_USER_SESSION_ID, "");
    }

    public static void setUserCurrencyId(Context context, String userCurrencyId) {
        getPreferences(context).edit().putString(KEY_USER_CURRENCY_ID, userCurrencyId).apply();
    }

    public static String getUserCurrencyId(Context context) {
        return getPreferences(context).getString(KEY_USER_CURRENCY_ID, "");
    }

    /**
     * The currency symbol.
     */
    public static void setCurrency(Context context, String currency) {
        getPreferences(context).edit().putString(KEY_CURRENCY, currency).apply();
    }

    public static String getCurrency(Context context) {
        return getPreferences(context).getString(KEY_CURRENCY, "");
    }

    /**
     * Where the currency symbol goes: "before" or "after" the amount.
     */
    public static void setCurrencyPOS(Context context, String currencyPosition) {
        getPreferences(context).edit().putString(KEY_CURRENCY_POSITION, currencyPosition).apply();
    }

    public static String getCurrencyPOS(Context context) {
        // Until a position is stored, the answer is "after", so the symbol follows the amount by
        // default.
        return getPreferences(context).getString(KEY_CURRENCY_POSITION, "after");
    }

    public static void setEmail(Context context, String email) {
        getPreferences(context).edit().putString(KEY_EMAIL, email).apply();
    }

    public static void setUserFullName(Context context, String userFullName) {
        getPreferences(context).edit().putString(KEY_USER_FULL_NAME, userFullName).apply();
    }

    public static String getUserFullName(Context context) {
        return getPreferences(context).getString(KEY_USER_FULL_NAME, "");
    }

    public static void setCompanyName(Context context, String companyName) {
        getPreferences(context).edit().putString(KEY_COMPANY_NAME, companyName).apply();
    }

    public static String getCompanyName(Context context) {
        return getPreferences(context).getString(KEY_COMPANY_NAME, "");
    }

    public static void setCompanyWebsite(Context context, String companyWebsite) {
        getPreferences(context).edit().putString(KEY_COMPANY_WEBSITE, companyWebsite).apply();
    }

    public static void setCompanyEmail(Context context, String companyEmail) {
        getPreferences(context).edit().putString(KEY_COMPANY_EMAIL, companyEmail).apply();
    }

    public static String getCompanyEmail(Context context) {
        return getPreferences(context).getString(KEY_COMPANY_EMAIL, "");
    }

    public static void setCompanyPhone(Context context, String companyPhone) {
        getPreferences(context).edit().putString(KEY_COMPANY_PHONE, companyPhone).apply();
    }

    public static String getCompanyPhone(Context context) {
        return getPreferences(context).getString(KEY_COMPANY_PHONE, "");
    }

    public static void setCompanyVat(Context context, String companyVat) {
        getPreferences(context).edit().putString(KEY_COMPANY_VAT, companyVat).apply();
    }

    /**
     * The language code sent in the XML-RPC context.
     */
    public static void setLangCode(Context context, String languageCode) {
        getPreferences(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    public static String getLangCode(Context context) {
        // Until a code is stored, the answer is "en_US".
        return getPreferences(context).getString(KEY_LANGUAGE_CODE, "en_US");
    }

    public static void setAllSync(Context context, boolean allSync) {
        getPreferences(context).edit().putBoolean(KEY_ALL_SYNC, allSync).apply();
    }

    /**
     * The POS config of the open session.
     */
    public static void setConfigId(Context context, int configId) {
        getPreferences(context).edit().putInt(KEY_CONFIG_ID, configId).apply();
    }

    public static int getConfigId(Context context) {
        // The default is 0, the same "nothing stored" value used for the company and session ids.
        return getPreferences(context).getInt(KEY_CONFIG_ID, 0);
    }

    /**
     * The open POS session; 0 when none is open.
     */
    public static void setSessionId(Context context, int sessionId) {
        getPreferences(context).edit().putInt(KEY_SESSION_ID, sessionId).apply();
    }

    public static int getSessionId(Context context) {
        return getPreferences(context).getInt(KEY_SESSION_ID, 0);
    }

    public static void setSessionName(Context context, String sessionName) {
        getPreferences(context).edit().putString(KEY_SESSION_NAME, sessionName).apply();
    }

    public static String getSessionName(Context context) {
        return getPreferences(context).getString(KEY_SESSION_NAME, "");
    }

    /**
     * The Bluetooth address of the chosen printer; empty when none is chosen.
     */
    public static void setConnectedBTMac(Context context, String bluetoothAddress) {
        getPreferences(context).edit().putString(KEY_CONNECTED_BLUETOOTH_ADDRESS, bluetoothAddress).apply();
    }

    public static String getConnectedBTMac(Context context) {
        return getPreferences(context).getString(KEY_CONNECTED_BLUETOOTH_ADDRESS, "");
    }

    /**
     * The customer id; "0" for none.
     */
    public static String getCustID(Context context) {
        // Unlike getID, the default is "0" rather than "", so the answer always parses as an int:
        // 0 when nothing has been stored.
        return getPreferences(context).getString(KEY_CUSTOMER_ID, "0");
    }
}
