package com.ixverio.mobile.android_pos_v12.odooutility;

import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * XML-RPC calls to an Odoo server's /xmlrpc/2/PATH endpoint ("object" for model methods), each
 * made through execute_kw with the database, user id and password. Every call runs on a fresh
 * thread of its own and answers the callback there, so a callback may call Looper.prepare(). Each
 * method returns the call's id, the one the callback later receives.
 *
 * The static getters read one field of a record as aXMLRPC gives it: a struct is a Map, a list is
 * Object[], Odoo's empty value is Boolean.FALSE.
 */
public class OdooUtility {

    private static final String ODOO_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final XMLRPCClient client;

    public OdooUtility(String serverAddress, String path) {
        try {
            client = new XMLRPCClient(new URL(serverAddress + "/xmlrpc/2/" + path));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid server address: " + serverAddress, e);
        }
    }

    /**
     * args is the list of positional arguments, [domain] (or [] for every record); kwargs holds
     * fields, offset, limit and context.
     */
    public long search_read(XMLRPCCallback listener, String db, String uid, String password, String model, List args, Map<String, Object> kwargs) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, "search_read", args, kwargs);
    }

    public long searchCount(XMLRPCCallback listener, String db, String uid, String password, String model, List args, Map<String, Object> kwargs) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, "search_count", args, kwargs);
    }

    /**
     * args is [values]; the answer is the new record's id.
     */
    public long create(XMLRPCCallback listener, String db, String uid, String password, String model, List args) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, "create", args);
    }

    /**
     * Odoo's write: args is [[ids], values].
     */
    public long update(XMLRPCCallback listener, String db, String uid, String password, String model, List args) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, "write", args);
    }

    /**
     * Odoo's unlink: args is [[ids]].
     */
    public long delete(XMLRPCCallback listener, String db, String uid, String password, String model, List args) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, "unlink", args);
    }

    /**
     * Any model method, with positional arguments only.
     */
    public long exec(XMLRPCCallback listener, String db, String uid, String password, String model, String method, List args) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, method, args);
    }

    /**
     * Any model method, with keyword arguments too (such as {"context": {...}}).
     */
    public long execwithContext(XMLRPCCallback listener, String db, String uid, String password, String model, String method, List args, Map<String, Object> kwargs) {
        return client.callAsync(listener, "execute_kw", db, uid, password, model, method, args, kwargs);
    }

    /**
     * The value as text. Odoo's false gives "false"; a field that is not in the record gives null.
     */
    public static String getString(Map record, String field) {
        Object value = record.get(field);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    /**
     * The number as an int. For a many2one ([id, name]) it is the id; for Odoo's false or a missing
     * field, 0.
     */
    public static int getInteger(Map record, String field) {
        Object value = record.get(field);
        if (value instanceof Object[]) {
            value = ((Object[]) value)[0];
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 0;
    }

    /**
     * The number as a double; Odoo's false or a missing field gives 0.
     */
    public static double getDouble(Map record, String field) {
        Object value = record.get(field);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0;
    }

    /**
     * True only for a true value, so Odoo's false or a missing field gives false.
     */
    public static boolean getBoolean(Map record, String field) {
        return Boolean.TRUE.equals(record.get(field));
    }

    /**
     * A many2one [id, name] as an M2OField. Odoo's false gives id 0 and an empty value, never null.
     */
    public static M2OField getMany2One(Map record, String field) {
        Object value = record.get(field);
        if (value instanceof Object[]) {
            Object[] pair = (Object[]) value;
            return new M2OField(((Number) pair[0]).intValue(), (String) pair[1]);
        }
        return new M2OField(0, "");
    }

    /**
     * The ids of a many2many field; Odoo's false or a missing field gives an empty list.
     */
    public static List<Integer> getMany2Many(Map record, String field) {
        List<Integer> ids = new ArrayList<>();
        Object value = record.get(field);
        if (value instanceof Object[]) {
            for (Object id : (Object[]) value) {
                ids.add(((Number) id).intValue());
            }
        }
        return ids;
    }

    /**
     * The ids of a one2many field; Odoo's false or a missing field gives an empty list.
     */
    public static List<Integer> getOne2Many(Map record, String field) {
        return getMany2Many(record, field);
    }

    /**
     * A datetime field, sent by Odoo in UTC as "yyyy-MM-dd HH:mm:ss", as a java.util.Date. Odoo's
     * false, a missing field or any other text gives null.
     */
    public static Date getDate(Map record, String field) {
        Object value = record.get(field);
        if (!(value instanceof String)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(ODOO_DATETIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse((String) value);
        } catch (ParseException e) {
            return null;
        }
    }
}
