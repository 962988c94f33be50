/*
 * Holds shared constants: server and public link addresses, RPC retry and timeout settings,
 * date-range and filter labels, a product id and the database version. All are static final
 * primitives or strings set from constants, so Java inlines them into each class that uses them,
 * and changing a value needs those classes recompiled.
 */
package com.ixverio.mobile.android_pos_v12.appconstant;

public class OConstants {
    public static final String ODOO_COMPANY_NAME = "Odoo";

    public static final String URL_ODOO = "http://203.0.113.10:8069";
    /**
     * The sign-up and reset-password addresses are built from URL_ODOO, so changing the base
     * address moves both.
     */
    public static final String URL_ODOO_SIGN_UP = URL_ODOO + "/web/signup";
    /**
     * The trailing question mark lets callers append query parameters directly, without adding
     * their own separator.
     */
    public static final String URL_ODOO_RESET_PASSWORD = URL_ODOO + "/web/reset_password?";
    public static final String URL_ODOO_MOBILE_GIT_HUB = "https://github.com/Odoo-mobile";
    public static final String URL_ODOO_APPS_ON_PLAY_STORE = "https://play.google.com/store/apps/developer?id=Odoo+SA";

    public static final int RPC_REQUEST_RETRIES = 1;
    public static final int RPC_REQUEST_TIME_OUT = 30000;

    public static final String TODAY = "Today";
    public static final String YESTERDAY = "Yesterday";
    public static final String THIS_WEEK = "This Week";
    public static final String THIS_MONTH = "This Month";
    public static final String THIS_YEAR = "This Year";
    public static final String SEARCH_BY_DATE = "Search by Date";
    public static final int DOWN_PAYMENT_PRODUCT_ID = 43;

    public static final String FILTER_BY_ORDERS = "Orders";
    public static final String FILTER_BY_AMOUNT = "Amount";
    public static final String FILTER_BY_QTY = "Quantity";

    public static final int DATABASE_VERSION = 1;
}
