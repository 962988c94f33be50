/*
 * Builds read-only queries for point-of-sale orders, order lines, payments, products, customers
 * and sessions on an Odoo server. Each method fills an OdooFields list with the columns to return
 * and an ODomain with the conditions, then hands both to OdooHelpers.searchRead with a model name,
 * so results reach the caller only through the IOdooResponse passed in. Most date-bound methods
 * turn a filter word into a pair of "day HH:MM:SS" strings spanning whole days, taken from
 * DateHelpers for named periods or from the caller's dates when the filter is empty. No state is
 * kept between calls; ids from one response, such as GetOrderIdsForTopProducts, can be fed into a
 * later call such as GetTopProducts.
 */
package com.ixverio.mobile.android_pos_v12.helpers;

import android.content.Context;
import android.util.Log;

import java.util.List;

import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.listeners.IOdooResponse;

public class OdooCalls {

    /**
     * Returns the amount of each account.bank.statement.line whose date falls within today; no sum
     * is formed here, so the caller gets one row per line.
     */
    public static void getTodaysTotalPayment(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("amount");

        // Appending a time turns a bare day into a timestamp bound: for a day string D the range
        // is D 00:00:01 to D 23:59:59, so a row stamped exactly D 00:00:00 lies outside it.
        String start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
        Log.d("<>test","start date -->"+start_date_text);
        String end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";
        Log.d("<>test","end date -->"+end_date_text);

        ODomain domain = new ODomain();

        // The two terms are added separately and Odoo joins domain terms with AND by default, so
        // only rows between both bounds match.
        domain.add("date", ">=", start_date_text);
        domain.add("date", "<=", end_date_text);

        OdooHelpers.searchRead(context, "account.bank.statement.line",domain ,fields , iOdooResponse);

    }

    /**
     * An empty domain matches every pos.order the session can read; only ids are requested, so
     * each order costs one column in the response.
     */
    public static void GetTotalOrders(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("id");

        ODomain domain = new ODomain();

        OdooHelpers.searchRead(context,"pos.order",domain,fields,iOdooResponse);

    }

    /**
     * Returns session, total and state for orders whose date_order lies in the range chosen by
     * filter. The named words Today, Yesterday, This Week, This Month and This Year are compared
     * ignoring case; filter must not be null, since isEmpty is called on it first.
     */
    public static void GetDetailsByStatus(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){
        OdooFields fields = new OdooFields();
        fields.addAll("id", "session_id", "amount_total", "state");

        // Unknown filters fall back to the given dates as they are
        String start_date_text = from_date;
        String end_date_text = to_date;

        // An empty filter means a custom range: from_date D1 and to_date D2 become D1 00:00:01 and
        // D2 23:59:59, so both end days are included whole.
        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        // This check stands outside the else-if chain, but its word differs from every word above,
        // so it only replaces the fallback values; it limits the range to the single day from_date
        // and does not use to_date.
        if(filter.equalsIgnoreCase("Search by Date")){

            start_date_text = from_date + " 00:00:01";
            end_date_text = from_date + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        // The bounds apply to date_order, the time the order was placed, not to when it was last
        // written.
        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse );
    }

    /**
     * Only an empty filter, This Month and This Year are mapped here; any other word, Today
     * included, sends from_date and to_date unchanged, with no time part added. The returned
     * date_order per order lets results be placed on a calendar.
     */
    public static void GetDetailsByMonth(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "date_order", "amount_total");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse );

    }

    /**
     * Fetches date_order and amount_total for every order from the start of the day given by
     * DateHelpers.getLast7thDayDateOdooFormat through the end of today, so one response covers
     * both days and every day between them.
     */
    public static void GetTodayTopHourlySaleComparison(Context context, String filter, String from_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("date_order", "amount_total");

        String todays_start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
        String todays_end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        String start_date_text = DateHelpers.getLast7thDayDateOdooFormat() + " 00:00:01";
        String end_date_text = DateHelpers.getLast7thDayDateOdooFormat() + " 23:59:59";

        Log.d("<>comp", "GetTodayTopHourlySaleComparison: today "+todays_end_date_text);
        Log.d("<>comp", "GetTodayTopHourlySaleComparison: last 7 "+start_date_text);

        ODomain domain = new ODomain();

        // The lower bound comes from the earlier day and the upper bound from today, which is what
        // makes the range span several days.
        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", todays_end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * The switch compares strings exactly, unlike the equalsIgnoreCase checks elsewhere, so
     * "today" in lower case matches no case, and a null filter throws NullPointerException. A
     * filter matching no case leaves both bounds at their initial values.
     */
    public static void GetTodayHourlySale(Context context,String filter, String selectedDate,IOdooResponse iOdooResponse){
        OdooFields fields = new OdooFields();
        fields.addAll("date_order", "amount_total");

        String start_date_text="";
        String end_date_text = "";

        switch (filter){

            case "Today":

                start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
                end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

                break;

            case "Yesterday":

                start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
                end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

                break;

            // The chosen day gives a single whole-day range, selectedDate 00:00:01 to selectedDate
            // 23:59:59.
            case "Search by Date":

                start_date_text = selectedDate + " 00:00:01";
                end_date_text = selectedDate + " 23:59:59";

                break;
        }
        Log.d("<>testDemo", "GetTodayHourlySale: ---->"+start_date_text);
        Log.d("<>testDemo", "end date: ---->"+end_date_text);

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * Uses the same filter mapping as GetDetailsByStatus except for Search by Date, but reads
     * account.bank.statement.line, returning journal_id and amount for each line in the range.
     */
    public static void GetPaymentDetailsByJournals(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "journal_id", "amount");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        // Statement lines are bounded by their date field, not by date_order as orders are.
        domain.add("date", ">=", start_date_text);
        domain.add("date", "<=", end_date_text);

        OdooHelpers.searchRead(context, "account.bank.statement.line",domain, fields,iOdooResponse);

    }

    /**
     * Reads the pos.order.line rows whose order_id is in orderIDs, for example the ids returned by
     * GetOrderIdsForTopProducts. Under Odoo's domain rules an empty list matches no lines.
     */
    public static void GetTopProducts(Context context, List<Integer> orderIDs, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "product_id", "qty", "write_date", "price_subtotal_incl");

        ODomain domain = new ODomain();

        domain.add("order_id", "in", orderIDs);

        OdooHelpers.searchRead(context, "pos.order.line", domain, fields, iOdooResponse);

    }

    /**
     * Reads product.product records whose id is in productIds, such as the product_id values of
     * order lines, returning each one's pos_categ_id.
     */
    public static void GetProductsInfo(Context context, List<Integer> productIds, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "pos_categ_id");

        ODomain domain = new ODomain();
        domain.add("id", "in", productIds);

        OdooHelpers.searchRead(context, "product.product", domain, fields, iOdooResponse);

    }

    /**
     * Applies the usual filter mapping but bounds write_date, so orders are picked by when they
     * were last modified rather than when they were placed. Only ids are returned, ready to pass
     * as orderIDs to GetTopProducts.
     */
    public static void GetOrderIdsForTopProducts(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>test","start date -->"+start_date_text);
        Log.d("<>test","end date -->"+end_date_text);

        ODomain domain = new ODomain();

        domain.add("write_date", ">=", start_date_text);
        domain.add("write_date", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * Returns the id of every res.partner the session can read, with no condition.
     */
    public static void getTotalPartners(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("id");

        ODomain domain = new ODomain();

        OdooHelpers.searchRead(context,"res.partner",domain,fields,iOdooResponse);

    }

    /**
     * Returns partner_id for each order whose write_date lies in the filtered range; the same
     * filter words and fallback as the other range methods apply.
     */
    public static void GetCustomerInfo(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "partner_id");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        domain.add("write_date", ">=", start_date_text);
        domain.add("write_date", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * Returns partner_id and amount_total for each order in the filtered range, bounded by
     * date_order, so totals can be grouped by customer.
     */
    public static void GetTopCustomers(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "partner_id", "amount_total");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * Returns user_id and amount_total for each order in the filtered range, bounded by
     * date_order.
     */
    public static void GetOrderBySalePerson(Context context, String filter, String from_date, String to_date, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "user_id", "amount_total");

        String start_date_text = from_date;
        String end_date_text = to_date;

        if (filter.isEmpty()){

            start_date_text = from_date + " 00:00:01";
            end_date_text = to_date + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Today")){

            start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
            end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("Yesterday")){

            start_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYesterdayDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Week")){

            start_date_text = DateHelpers.getWeekStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getWeekEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Month")){

            start_date_text = DateHelpers.getMonthStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getMonthEndDateOdooFormat() + " 23:59:59";

        }
        else if (filter.equalsIgnoreCase("This Year")){

            start_date_text = DateHelpers.getYearStartDateOdooFormat() + " 00:00:01";
            end_date_text = DateHelpers.getYearEndDateOdooFormat() + " 23:59:59";

        }

        Log.d("<>chartLoc", "start date " + start_date_text);
        Log.d("<>chartLoc", "end date " + end_date_text);

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    /**
     * This overload takes no filter and always uses today's bounds, giving the same fields and the
     * same range as the filtered version called with "Today".
     */
    public static void GetOrderBySalePerson(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "user_id", "amount_total");

        String start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
        String end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context, "pos.order",domain, fields,iOdooResponse);

    }

    //Overview

    public static void GetWeeklyOrders(Context context, String lastMonday, String nextSunday, IOdooResponse iOdooResponse) {

        // The bounds lastMonday and nextSunday go into the domain as given, with no time appended,
        // so the caller decides whether they carry a time part.
        OdooFields fields = new OdooFields();
        fields.addAll("id", "amount_total", "date_order");

        ODomain domain = new ODomain();
        domain.add("date_order", ">=", lastMonday);
        domain.add("date_order", "<=", nextSunday);

        OdooHelpers.searchRead(context, "pos.order", domain, fields, iOdooResponse);

    }

    /**
     * Reads id and qty of every pos.order.line with no date limit.
     */
    public static void GetSoldProducts(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "qty");

        ODomain domain = new ODomain();

        OdooHelpers.searchRead(context,"pos.order.line",domain,fields,iOdooResponse);

    }

    /**
     * Limits order lines to those whose write_date falls within today.
     */
    public static void GetTodaySoldProducts(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();
        fields.addAll("id", "qty");

        String start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
        String end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        ODomain domain = new ODomain();

        domain.add("write_date", ">=", start_date_text);
        domain.add("write_date", "<=", end_date_text);

        OdooHelpers.searchRead(context,"pos.order.line",domain,fields,iOdooResponse);

    }

    /**
     * Reads id and amount_total of every pos.order with no date limit.
     */
    public static void GetTotalSale(Context context, IOdooResponse odooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("id","amount_total");

        ODomain domain = new ODomain();

        OdooHelpers.searchRead(context,"pos.order",domain,fields,odooResponse);

    }

    /**
     * The same fields as GetTotalSale, limited to orders whose date_order falls within today.
     */
    public static void GetTodayTotalSale(Context context, IOdooResponse odooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("id","amount_total");

        String start_date_text = DateHelpers.getTodaysDateAppFormat() + " 00:00:01";
        String end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        ODomain domain = new ODomain();

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context,"pos.order",domain,fields,odooResponse);

    }

    /**
     * The range runs from the start of the day given by DateHelpers.lastMonthDate to the end of
     * today; partner_id comes back with each total so spending can be related to customers.
     */
    public static void GetAvgSpending(Context context, IOdooResponse iOdooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("id","amount_total","partner_id");

        ODomain domain = new ODomain();

        String start_date_text = DateHelpers.lastMonthDate() + " 00:00:01";
        String end_date_text = DateHelpers.getTodaysDateAppFormat() + " 23:59:59";

        domain.add("date_order", ">=", start_date_text);
        domain.add("date_order", "<=", end_date_text);

        OdooHelpers.searchRead(context,"pos.order",domain,fields,iOdooResponse);

    }

    /**
     * Only sessions whose state is exactly "opened" match; sessions in any other state are left
     * out.
     */
    public static void GetActiveSessions(Context context, IOdooResponse odooResponse){

        OdooFields fields = new OdooFields();

        fields.addAll("session_id","state");

        ODomain domain = new ODomain();
        domain.add("state", "=", "opened");

        OdooHelpers.searchRead(context,"pos.session",domain,fields,odooResponse);

    }

}
