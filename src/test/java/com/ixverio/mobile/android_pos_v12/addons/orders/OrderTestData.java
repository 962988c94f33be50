package com.ixverio.mobile.android_pos_v12.addons.orders;

import android.content.Context;

import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.data.OAccountTax;
import com.ixverio.mobile.android_pos_v12.data.OPartners;
import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the order tests start from: signed in, an open session on the stand-in server resumed as
 * SessionAdapter's Resume does, and the server's taxes, POS products and a customer stored here.
 */
public class OrderTestData {

    /** Signs in and resumes the open session of the "Bar" config (no cash control), opening one if none is. */
    public static int openSession(Context context) throws Exception {
        TestOdoo.signIn(context);
        // The company's currency, as GetUserCurrency stores it after sign-in.
        SharedData.setCurrency(context, "€");
        List<Object> opened = Arrays.asList(Arrays.asList("config_id", "=", 2), Arrays.asList("state", "=", "opened"));
        if (TestOdoo.server().searchRead("pos.session", opened).isEmpty()) {
            TestOdoo.server().create("pos.session", map("config_id", 2));
        }
        Map<String, Object> session = TestOdoo.server().searchRead("pos.session", opened).get(0);
        int sessionId = ((Number) session.get("id")).intValue();
        SharedData.setConfigId(context, 2);
        SharedData.setSessionId(context, sessionId);
        SharedData.setSessionName(context, (String) session.get("name"));
        return sessionId;
    }

    public static DbHelper local(Context context) {
        return DbHelper.getInstance(context, SharedData.getDatabaseName(context).concat(SharedData.getID(context)));
    }

    /** Taxes 1-5, products 1-3 (Coca-Cola 6%, Sparkling Water 21% incl., Croissant 6%) and Anna Peeters. */
    public static void storeProductsAndCustomer(Context context) {
        DbHelper dbHelper = local(context);
        for (Map<String, Object> record : TestOdoo.server().searchRead("account.tax", Collections.emptyList())) {
            OAccountTax tax = new OAccountTax();
            tax.setData(asRpc(record));
            dbHelper.addAccountTaxesToLocal(tax);
        }
        for (Map<String, Object> record : TestOdoo.server().searchRead("product.product",
                Collections.singletonList(Arrays.asList("id", "in", Arrays.asList(1, 2, 3))))) {
            OProducts product = new OProducts();
            product.setData(asRpc(record));
            dbHelper.addProductsToLocal_New(product);
        }
        OPartners partner = new OPartners();
        partner.setData(asRpc(TestOdoo.server().searchRead("res.partner",
                Collections.singletonList(Arrays.asList("id", "=", 7))).get(0)));
        dbHelper.addCustomersToLocal(partner);
    }

    /** Stores an order made here, and its lines as [product id, name, price, qty, discount, tax id or ids], as the editor saves them. */
    public static int storeOrder(Context context, String name, String state, BigDecimal tax, BigDecimal total,
                                 Object[]... lines) {
        DbHelper dbHelper = local(context);
        BigDecimal zero = new BigDecimal(0);
        dbHelper.addOrdersToLocal(Collections.singletonList(new Db_POS_Order(0, 0, name, "2019-06-01 09:00:00",
                SharedData.getSessionId(context), SharedData.getSessionName(context), 8, "Bruno Martin", 2,
                "Administrator", 0, "", state, zero, zero, tax, total, null, true)));
        int localId = 0;
        for (Db_POS_Order order : dbHelper.getAllOrdersBySession(SharedData.getSessionId(context))) {
            localId = name.equals(order.getName()) ? order.get_id() : localId;
        }
        for (Object[] line : lines) {
            dbHelper.updateOrderLineLocal(Collections.singletonList(new Db_OrderLines(0, 0, localId, 0, name,
                    (Integer) line[0], (String) line[1], (Double) line[3], (Double) line[2],
                    line[5] instanceof List ? (List<Integer>) line[5] : Collections.singletonList((Integer) line[5]), (Double) line[4], null, true, (Double) line[3] < 0,
                    null, null, null, null, null, false, false, "")), true);
        }
        return localId;
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A record as XML-RPC gives it: lists as arrays, many2one as [id, name]. */
    private static Map<String, Object> asRpc(Map<String, Object> record) {
        Map<String, Object> rpc = new HashMap<>();
        for (Map.Entry<String, Object> field : record.entrySet()) {
            rpc.put(field.getKey(), field.getValue() instanceof List ? ((List) field.getValue()).toArray() : field.getValue());
        }
        return rpc;
    }
}
