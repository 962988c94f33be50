/*
 * Carries one order line between the local table, the order editor and a dialog. The main
 * constructor fills every field. The Parcel constructor and writeToParcel move the same fields
 * through a Parcel in one shared order, and CREATOR rebuilds a line by calling the Parcel
 * constructor. Only qty and discount can change after construction. The money fields are
 * BigDecimal and travel as Serializable.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the local pos_order_line table. _id is the local key, id the server id,
 * local_order_id the _id of the order in pos_order and order_id the order's server id. Parcelable
 * so a line can be handed to LineDetailsFragment in its arguments.
 */
public class Db_OrderLines implements Parcelable {
    private int _id;
    private int id;
    private int local_order_id;
    private int order_id;
    private String order_name;
    private int product_id;
    private String product_name;
    /**
     * The boxed Doubles qty, price and discount may be null; writeValue records a type tag with
     * each value, so a null goes through the parcel and comes back as null.
     */
    private Double qty;
    private Double price;
    private List<Integer> tax_ids;
    private Double discount;
    private String write_date;
    private boolean is_line_updated;
    private boolean is_return;
    private BigDecimal price_subtotal;
    private BigDecimal price_subtotal_incl;
    private BigDecimal tax_amount;
    private BigDecimal discount_amount;
    private BigDecimal total_amount;
    /**
     * How the line's tax is applied: whether it is included in the price, whether it affects the
     * base of the taxes after it, and its amount type ("percent", "fixed", ...).
     */
    private boolean price_include;
    private boolean affect_base;
    private String amount_type;

    public Db_OrderLines(int _id, int id, int local_order_id, int order_id, String order_name, int product_id,
                         String product_name, Double qty, Double price, List<Integer> tax_ids, Double discount,
                         String write_date, boolean is_line_updated, boolean is_return, BigDecimal price_subtotal,
                         BigDecimal price_subtotal_incl, BigDecimal tax_amount, BigDecimal discount_amount,
                         BigDecimal total_amount, boolean price_include, boolean affect_base, String amount_type) {
        this._id = _id;
        this.id = id;
        this.local_order_id = local_order_id;
        this.order_id = order_id;
        this.order_name = order_name;
        this.product_id = product_id;
        this.product_name = product_name;
        this.qty = qty;
        this.price = price;
        this.tax_ids = tax_ids;
        this.discount = discount;
        this.write_date = write_date;
        this.is_line_updated = is_line_updated;
        this.is_return = is_return;
        this.price_subtotal = price_subtotal;
        this.price_subtotal_incl = price_subtotal_incl;
        this.tax_amount = tax_amount;
        this.discount_amount = discount_amount;
        this.total_amount = total_amount;
        this.price_include = price_include;
        this.affect_base = affect_base;
        this.amount_type = amount_type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one method and not the other shifts every later read onto the wrong
     * value.
     */
    protected Db_OrderLines(Parcel in) {
        _id = in.readInt();
        id = in.readInt();
        local_order_id = in.readInt();
        order_id = in.readInt();
        order_name = in.readString();
        product_id = in.readInt();
        product_name = in.readString();
        qty = (Double) in.readValue(Double.class.getClassLoader());
        price = (Double) in.readValue(Double.class.getClassLoader());
        // The list is created first because readList appends into an existing list rather than
        // making one, so the rebuilt line never shares its list with the line that was written.
        tax_ids = new ArrayList<>();
        in.readList(tax_ids, Integer.class.getClassLoader());
        discount = (Double) in.readValue(Double.class.getClassLoader());
        write_date = in.readString();
        // Each boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        is_line_updated = in.readByte() != 0;
        is_return = in.readByte() != 0;
        // The BigDecimal amounts come back through Java serialization and are cast, so scale is
        // kept: 2.50 returns as 2.50, not 2.5. A null written by writeSerializable reads back as
        // null.
        price_subtotal = (BigDecimal) in.readSerializable();
        price_subtotal_incl = (BigDecimal) in.readSerializable();
        tax_amount = (BigDecimal) in.readSerializable();
        discount_amount = (BigDecimal) in.readSerializable();
        total_amount = (BigDecimal) in.readSerializable();
        price_include = in.readByte() != 0;
        affect_base = in.readByte() != 0;
        amount_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(id);
        dest.writeInt(local_order_id);
        dest.writeInt(order_id);
        dest.writeString(order_name);
        dest.writeInt(product_id);
        dest.writeString(product_name);
        dest.writeValue(qty);
        dest.writeValue(price);
        dest.writeList(tax_ids);
        dest.writeValue(discount);
        dest.writeString(write_date);
        dest.writeByte((byte) (is_line_updated ? 1 : 0));
        dest.writeByte((byte) (is_return ? 1 : 0));
        dest.writeSerializable(price_subtotal);
        dest.writeSerializable(price_subtotal_incl);
        dest.writeSerializable(tax_amount);
        dest.writeSerializable(discount_amount);
        dest.writeSerializable(total_amount);
        dest.writeByte((byte) (price_include ? 1 : 0));
        dest.writeByte((byte) (affect_base ? 1 : 0));
        dest.writeString(amount_type);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The Parcelable mechanism finds this creator only by its public static field named CREATOR.
     */
    public static final Creator<Db_OrderLines> CREATOR = new Creator<Db_OrderLines>() {
        @Override
        public Db_OrderLines createFromParcel(Parcel in) {
            return new Db_OrderLines(in);
        }

        @Override
        public Db_OrderLines[] newArray(int size) {
            // Returns an array of nulls of the requested size, to be filled by the caller.
            return new Db_OrderLines[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public int getId() {
        return id;
    }

    public int getLocal_order_id() {
        return local_order_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProductName() {
        return product_name;
    }

    public Double getQty() {
        return qty;
    }

    /**
     * One of the only two setters, together with setDiscount: a line edit changes the quantity and
     * the discount in place, while every other field stays as it was built.
     */
    public void setQty(Double qty) {
        this.qty = qty;
    }

    public Double getPrice() {
        return price;
    }

    public List<Integer> getTax_ids() {
        return tax_ids;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getWrite_date() {
        return write_date;
    }

    /**
     * These amounts are set only through the constructor and may be null for a line built without
     * them, so check for null before doing arithmetic on them.
     */
    public BigDecimal getPrice_subtotal() {
        return price_subtotal;
    }

    public BigDecimal getPrice_subtotal_incl() {
        return price_subtotal_incl;
    }
}
