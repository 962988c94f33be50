/*
 * Holds one stored order's header, which is fixed once built: the constructor is the only way to
 * set its values and the getters return them as given. It keeps the local and server keys side by
 * side, together with the ids and names of the session, customer, user and sale journal. Its
 * amounts are BigDecimal so that sums keep exact decimals.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items.db;

import java.math.BigDecimal;

/**
 * One row of the local pos_order table. The constructor takes the columns in the order the table
 * declares them: _id is the local key (0 for an order not stored yet), id the server id (0 for an
 * order created on this device and not uploaded yet).
 */
public class Db_POS_Order {
    private int _id;
    private int id;
    private String name;
    /**
     * Dates are kept as the strings passed in; nothing here parses them or checks their form.
     */
    private String date_order;
    private int session_id;
    private String session_name;
    private int partner_id;
    private String partner_name;
    private int user_id;
    private String user_name;
    private int sale_journal_id;
    private String sale_journal_name;
    private String state;
    /**
     * Compare these amounts with compareTo, not equals: equals also compares scale, so 2.0 and
     * 2.00 are unequal under equals but compareTo returns 0.
     */
    private BigDecimal amount_paid;
    private BigDecimal amount_return;
    private BigDecimal amount_tax;
    private BigDecimal amount_total;
    private String write_date;
    /**
     * The updated flag is read through isUpdated rather than a get-prefixed name.
     */
    private boolean is_updated;

    /**
     * The nineteen arguments come in field order, and many neighbours share a type (int ids,
     * String names, four BigDecimal amounts), so passing two of them in swapped order still
     * compiles and silently stores wrong values.
     */
    public Db_POS_Order(int _id, int id, String name, String date_order, int session_id, String session_name,
                        int partner_id, String partner_name, int user_id, String user_name, int sale_journal_id,
                        String sale_journal_name, String state, BigDecimal amount_paid, BigDecimal amount_return,
                        BigDecimal amount_tax, BigDecimal amount_total, String write_date, boolean is_updated) {
        this._id = _id;
        this.id = id;
        this.name = name;
        this.date_order = date_order;
        this.session_id = session_id;
        this.session_name = session_name;
        this.partner_id = partner_id;
        this.partner_name = partner_name;
        this.user_id = user_id;
        this.user_name = user_name;
        this.sale_journal_id = sale_journal_id;
        this.sale_journal_name = sale_journal_name;
        this.state = state;
        this.amount_paid = amount_paid;
        this.amount_return = amount_return;
        this.amount_tax = amount_tax;
        this.amount_total = amount_total;
        this.write_date = write_date;
        this.is_updated = is_updated;
    }

    public int get_id() {
        return _id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate_order() {
        return date_order;
    }

    public int getSession_id() {
        return session_id;
    }

    public String getSession_name() {
        return session_name;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getSale_journal_id() {
        return sale_journal_id;
    }

    public String getSale_journal_name() {
        return sale_journal_name;
    }

    public String getState() {
        return state;
    }

    public BigDecimal getAmount_paid() {
        return amount_paid;
    }

    public BigDecimal getAmount_return() {
        return amount_return;
    }

    public BigDecimal getAmount_tax() {
        return amount_tax;
    }

    public BigDecimal getAmount_total() {
        return amount_total;
    }

    public String getWrite_date() {
        return write_date;
    }

    public boolean isUpdated() {
        return is_updated;
    }
}
