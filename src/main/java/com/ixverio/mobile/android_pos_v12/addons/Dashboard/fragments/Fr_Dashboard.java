/*
 * Shows a point-of-sale sales dashboard. Once the layout exists, it binds the text views, reads
 * the currency symbol and its placement, and fires eight asynchronous server queries through
 * OdooCalls. Each query has its own IOdooResponse callback that adds up the returned records and
 * writes one or two views. All callbacks share the symbole and pos fields, so those are set before
 * any query starts. The staff and hourly callbacks group amounts by a key, sort the groups from
 * highest to lowest and show only the top one; on error every callback shows a toast and a
 * placeholder.
 */
package com.ixverio.mobile.android_pos_v12.addons.Dashboard.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.helpers.DateHelpers;
import com.ixverio.mobile.android_pos_v12.helpers.OdooCalls;
import com.ixverio.mobile.android_pos_v12.helpers.UtilityCommon;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooRecord;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.listeners.IOdooResponse;

public class Fr_Dashboard extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both ends must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bound in onViewCreated and written only from the response callbacks, which run after the
     * views exist.
     */
    TextView averageSpending, tvSales, tvOrders, tvProducts, tvTodaySales, tvTodayOrders, tvTodayProducts, topHoursToday, topHourAmount, topStaffAmount, topStaffName, tvSession, tvCustomerVisit;
    /**
     * Currency symbol and its placement: when pos equals "before", amounts show as "symbol
     * amount"; any other value, including the empty default, shows "amount symbol".
     */
    String symbole = "", pos = "";

    private String mParam1;
    private String mParam2;

    /**
     * Staff totals sorted highest first; each staff response replaces the whole list rather than
     * appending to it.
     */
    private List<Map.Entry<String, BigDecimal>> dataList = new ArrayList<Map.Entry<String, BigDecimal>>();
    /**
     * Hour-bucket totals sorted highest first; each hourly response replaces the whole list.
     */
    private List<Map.Entry<String, BigDecimal>> dataListTopHour = new ArrayList<>();

    public Fr_Dashboard() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment re-creation, unlike
     * constructor parameters.
     */
    public static Fr_Dashboard newInstance(String param1, String param2) {
        Fr_Dashboard fragment = new Fr_Dashboard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvOrders = view.findViewById(R.id.tvOrders);
        tvProducts = view.findViewById(R.id.tvProducts);
        tvSales = view.findViewById(R.id.tvSales);
        tvTodayOrders = view.findViewById(R.id.tvOrdersToday);
        tvTodayProducts = view.findViewById(R.id.tvProductsToday);
        tvTodaySales = view.findViewById(R.id.tvSalesToday);

        topHoursToday = view.findViewById(R.id.tvTopHour);
        topHourAmount = view.findViewById(R.id.tvTopHourAmount);

        topStaffAmount = view.findViewById(R.id.tvTopStaffAmount);
        topStaffName = view.findViewById(R.id.tvTopStaffName);

        tvSession = view.findViewById(R.id.tvSession);

        averageSpending = view.findViewById(R.id.averageSpending);
        tvCustomerVisit = view.findViewById(R.id.tvCustomerVisit);
        // Currency settings are read before any query starts because every amount-formatting
        // callback reads symbole and pos.
        symbole = SharedData.getCurrency(getActivity());
        pos = SharedData.getCurrencyPOS(getActivity());

        // The queries start one after another, but their results may arrive in any order. Each
        // callback writes only its own views, so the order of these calls does not change what is
        // shown.
        getTotalSale();
        getTodayTotalSale();
        getSoldProducts();
        // Empty from/to strings are passed through with the fixed "Today" period.
        getCustomerDetails("", "");
        getTodaySoldProducts();
        getActiveSessions();
        getAvgSpending();
        getTodaysHourlySale("");
    }

    private void getTotalSale() {
        // The order count is the number of returned records, and the total is the sum of their
        // amount_total values. For example, records of 10.5 and 4.25 give 2 orders and a total of
        // 14.75. The BigDecimal sum is turned back into a double before formatting.
        OdooCalls.GetTotalSale(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                BigDecimal totalAmount = new BigDecimal(0);
                Integer totalOrder = 0;
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    totalOrder++;
                    double num = record.getFloat("amount_total");
                    totalAmount = totalAmount.add(new BigDecimal(num));

                }
                String v = UtilityCommon.convertDoubleToTwoDigit(totalAmount.doubleValue());
                // Same placement rule as every other amount on the dashboard: the symbol goes
                // before only when pos is "before".
                if (pos.equals("before")) {
                    tvSales.setText(symbole + " " + v);
                } else {
                    tvSales.setText(v + " " + symbole);
                }
                tvOrders.setText(String.valueOf(totalOrder));
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                // Placeholders keep the cards from showing stale or empty text after a failed
                // call.
                tvSales.setText("00.00");
                tvOrders.setText("0");
                return super.onError(e);
            }
        });
    }

    /**
     * Same count-and-sum as getTotalSale, but on the today-only query, and it writes the today
     * views.
     */
    private void getTodayTotalSale() {
        OdooCalls.GetTodayTotalSale(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                BigDecimal totalAmount = new BigDecimal(0);
                Integer totalOrder = 0;
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    totalOrder++;
                    double num = record.getFloat("amount_total");
                    totalAmount = totalAmount.add(new BigDecimal(num));
                }
                String v = UtilityCommon.convertDoubleToTwoDigit(totalAmount.doubleValue());
                if (pos.equals("before")) {
                    tvTodaySales.setText(symbole + " " + v);
                } else {
                    tvTodaySales.setText(v + " " + symbole);
                }
                tvTodayOrders.setText(String.valueOf(totalOrder));
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                tvTodaySales.setText("00.00");
                tvTodayOrders.setText("0");
                return super.onError(e);
            }
        });
    }

    /**
     * Adds up the qty field of each record rather than counting records. For example, lines with
     * qty 2 and 3 show 5. getInt means fractional quantities are read as integers.
     */
    private void getSoldProducts() {
        OdooCalls.GetSoldProducts(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                Integer counter = 0;
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    int v = record.getInt("qty");
                    counter = counter + v;
                }
                tvProducts.setText(String.valueOf(counter));
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                tvProducts.setText("0");
                return super.onError(e);
            }
        });
    }

    /**
     * Same qty summation as getSoldProducts, applied to today's records.
     */
    private void getTodaySoldProducts() {
        OdooCalls.GetTodaySoldProducts(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                Integer counter = 0;
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    int v = record.getInt("qty");
                    counter = counter + v;
                }
                tvTodayProducts.setText(String.valueOf(counter));
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                tvTodayProducts.setText("0");
                return super.onError(e);
            }
        });
    }

    /**
     * The number of active sessions shown is just the number of records returned; no field of the
     * records is read.
     */
    private void getActiveSessions() {
        OdooCalls.GetActiveSessions(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                Integer counter = 0;
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    counter++;
                }
                tvSession.setText(String.valueOf(counter));
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                tvSession.setText("0");
                return super.onError(e);
            }
        });
    }

    /**
     * Sums amount_total over all returned records and counts those with a customer. Both figures
     * are then divided by a fixed 30, however many days the records actually cover. For example, a
     * sum of 600 with 12 records that have a customer shows spending 20.00 and visits 0.4.
     */
    private void getAvgSpending() {
        OdooCalls.GetAvgSpending(getActivity(), new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                BigDecimal sum = new BigDecimal(0);
                OdooRecord[] data = result.getRecords();
                Double counter = 0.0;
                for (OdooRecord record : data) {
                    double num = record.getFloat("amount_total");
                    Object customerId = record.get("partner_id");
                    // A record without a customer gives a partner_id whose string form is "false".
                    // Such records add to the spending sum but not to the visit count.
                    if (!customerId.toString().equalsIgnoreCase("false")) {
                        counter++;
                    }

                    sum = sum.add(new BigDecimal(num));
                }
                // The counter is a Double, so this divides as floating point, and a count below 30
                // gives a fraction instead of 0.
                Double visits = counter / 30;
                Double spending = sum.doubleValue() / 30;
                String visitsText = UtilityCommon.convertDoubleToTwoDigit(visits);
                String spendingText = UtilityCommon.convertDoubleToTwoDigit(spending);
                Log.d("<>test", "onResult:----- " + sum.doubleValue() / 30);

                averageSpending.setText(spendingText);
                tvCustomerVisit.setText(visitsText);
            }

            @Override
            public boolean onError(OdooErrorException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                // "-" marks the averages as unavailable, unlike the "00.00" used by the other
                // cards.
                averageSpending.setText("-");
                tvCustomerVisit.setText("-");
                return super.onError(e);
            }
        });
    }

    private void getCustomerDetails(String from, String to) {
        // Fetches the "Today" orders together with their user_id, then totals amount_total per
        // staff member to find the top seller.
        OdooCalls.GetOrderBySalePerson(getActivity(), "Today", from, to, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                Map<String, BigDecimal> map = new WeakHashMap<>();
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    String staffName = "";
                    Object user = record.get("user_id");
                    // A set user_id is read as a list, and the element at index 1 becomes the
                    // staff label. A user_id that reads "false" puts the order under "Other".
                    if (!user.toString().equalsIgnoreCase("false")) {
                        staffName = ((ArrayList<Object>) record.get("user_id")).get(1).toString();
                    } else {
                        staffName = "Other";
                    }
                    BigDecimal score = new BigDecimal(record.getFloat("amount_total"));
                    // Amounts for the same label accumulate. For example, orders A 10, B 5, A 7
                    // give A 17 and B 5.
                    if (map.containsKey(staffName)) {
                        BigDecimal val = map.get(staffName);
                        map.put(staffName, val.add(score));
                    } else {
                        map.put(staffName, score);
                    }
                }

                // No records means no staff totals, so the placeholders are shown instead.
                if (map.isEmpty()) {
                    topStaffAmount.setText("00.00");
                    topStaffName.setText("-");
                } else {
                    // The map entries are copied into a list because a map cannot be sorted in
                    // place.
                    dataList = new LinkedList(map.entrySet());
                    // Highest amount first
                    Collections.sort(dataList, new Comparator() {
                        // Compares o2 against o1, so larger totals sort first. The order among
                        // equal totals depends on the map's iteration order, which is unspecified.
                        public int compare(Object o1, Object o2) {
                            return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
                        }
                    });
                    Log.d("<>test", "onResult:map " + map);
                    Log.d("<>test", "onResult:list " + dataList.size());
                    Map<String, BigDecimal> newList = new LinkedHashMap<>();
                    // With several entries only index 0 is copied, and with one entry that single
                    // entry is copied. Either way newList holds exactly the top entry.
                    if (dataList.size() > 1) {
                        for (int i = 0; i < 1; i++) {
                            newList.put(dataList.get(i).getKey(), dataList.get(i).getValue());
                        }
                    } else {
                        for (Map.Entry<String, BigDecimal> entry : dataList) {
                            newList.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Log.d("<>test", "onResult:list new " + newList);
                    // Runs once, because newList holds one entry, so the texts are set to the top
                    // staff member and their total.
                    for (String key : newList.keySet()) {
                        String v = UtilityCommon.convertDoubleToTwoDigit(newList.get(key).doubleValue());
                        if (pos.equals("before")) {
                            topStaffAmount.setText(symbole + " " + v);
                        } else {
                            topStaffAmount.setText(v + " " + symbole);
                        }
                        topStaffName.setText(key);
                    }
                }
            }

            @Override
            public boolean onError(OdooErrorException e) {
                // Reset before the toast so the card never keeps a previous day's leader.
                topStaffAmount.setText("00.00");
                topStaffName.setText("-");
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return super.onError(e);
            }
        });
    }

    /**
     * Buckets today's orders by hour of date_order, totals amount_total per bucket and shows the
     * busiest hour with its amount.
     */
    private void getTodaysHourlySale(String from) {
        OdooCalls.GetTodayHourlySale(getActivity(), "Today", from, new IOdooResponse() {
            @Override
            public void onResult(OdooResult result) {
                Map<String, BigDecimal> map = new WeakHashMap<>();
                Log.d("<>", "onResult:---- " + result.getRecords());
                OdooRecord[] data = result.getRecords();
                for (OdooRecord record : data) {
                    BigDecimal score = new BigDecimal(record.getFloat("amount_total"));
                    // The hour is taken from the parsed date_order string. Any time zone shift or
                    // parse behavior comes from DateHelpers, not from this code.
                    long hour = DateHelpers.getHourFromDate(DateHelpers.convertStringToDate(record.getString("date_order")));
                    String time = String.valueOf(hour);
                    // Turns an hour into a one-hour range label. For example, 14 becomes "14-15",
                    // and 23 becomes "23-0" because the range wraps to midnight.
                    switch (time) {
                        case "0": {
                            time = "0-1";
                            break;
                        }
                        case "1": {
                            time = "1-2";
                            break;
                        }
                        case "2": {
                            time = "2-3";
                            break;
                        }
                        case "3": {
                            time = "3-4";
                            break;
                        }
                        case "4": {
                            time = "4-5";
                            break;
                        }
                        case "5": {
                            time = "5-6";
                            break;
                        }
                        case "6": {
                            time = "6-7";
                            break;
                        }
                        case "7": {
                            time = "7-8";
                            break;
                        }
                        case "8": {
                            time = "8-9";
                            break;
                        }
                        case "9": {
                            time = "9-10";
                            break;
                        }
                        case "10": {
                            time = "10-11";
                            break;
                        }
                        case "11": {
                            time = "11-12";
                            break;
                        }
                        case "12": {
                            time = "12-13";
                            break;
                        }
                        case "13": {
                            time = "13-14";
                            break;
                        }
                        case "14": {
                            time = "14-15";
                            break;
                        }
                        case "15": {
                            time = "15-16";
                            break;
                        }
                        case "16": {
                            time = "16-17";
                            break;
                        }
                        case "17": {
                            time = "17-18";
                            break;
                        }
                        case "18": {
                            time = "18-19";
                            break;
                        }
                        case "19": {
                            time = "19-20";
                            break;
                        }
                        case "20": {
                            time = "20-21";
                            break;
                        }
                        case "21": {
                            time = "21-22";
                            break;
                        }
                        case "22": {
                            time = "22-23";
                            break;
                        }
                        case "23": {
                            time = "23-0";
                            break;
                        }
                        // An hour outside 0 to 23 falls into a shared bucket with an empty label,
                        // which is what the view shows if that bucket is the largest.
                        default: {
                            time = "";
                            break;
                        }
                    }
                    // Orders in the same hour add up. For example, 9:05 for 20 and 9:40 for 15
                    // make "9-10" total 35.
                    if (map.containsKey(time)) {
                        BigDecimal val = map.get(time);
                        map.put(time, val.add(score));
                    } else {
                        map.put(time, score);
                    }
                }
                // No orders today leaves the map empty, so the placeholders show.
                if (map.isEmpty()) {
                    topHourAmount.setText("00.00");
                    topHoursToday.setText("-");
                } else {
                    // Same copy-then-sort as the staff ranking; this list is only replaced, never
                    // merged with earlier results.
                    dataListTopHour = new LinkedList(map.entrySet());
                    // Highest amount first
                    Collections.sort(dataListTopHour, new Comparator() {
                        // Reversed comparison, so the highest-grossing hour comes first.
                        public int compare(Object o1, Object o2) {
                            return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
                        }
                    });
                    Log.d("<>test", "onResult:map TopHour" + map);
                    Log.d("<>test", "onResult:list " + dataListTopHour.size());
                    Map<String, BigDecimal> newTopHour = new LinkedHashMap<>();
                    // Keeps only the first sorted entry, so newTopHour always has exactly one
                    // bucket here.
                    if (dataListTopHour.size() > 1) {
                        for (int i = 0; i < 1; i++) {
                            newTopHour.put(dataListTopHour.get(i).getKey(), dataListTopHour.get(i).getValue());
                        }
                    } else {
                        for (Map.Entry<String, BigDecimal> entry : dataListTopHour) {
                            newTopHour.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Log.d("<>test", "onResult:list newTop Hour " + newTopHour);
                    // Runs once and writes the top hour label and its formatted amount, placing
                    // the symbol according to pos.
                    for (String key : newTopHour.keySet()) {
                        String v = UtilityCommon.convertDoubleToTwoDigit(newTopHour.get(key).doubleValue());
                        if (pos.equals("before")) {
                            topHourAmount.setText(symbole + " " + v);
                        } else {
                            topHourAmount.setText(v + " " + symbole);
                        }
                        topHoursToday.setText(key);
                    }
                }
            }

            @Override
            public boolean onError(OdooErrorException e) {
                // Placeholders match the empty-result case, so a failure looks the same as a day
                // with no sales apart from the toast.
                topHourAmount.setText("00.00");
                topHoursToday.setText("-");
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return super.onError(e);
            }
        });
    }
}
