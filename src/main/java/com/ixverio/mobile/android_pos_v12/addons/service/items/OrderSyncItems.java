/*
 * Models one order for syncing: identifiers, a name, a partner, a date kept as raw text, a session
 * id, four BigDecimal money amounts, and two lists holding its lines and payment entries. The
 * constructor sets the scalar fields and amounts, but both lists stay null until their setters are
 * called. Code reading an order must therefore set or null-check them first. Accessors read or
 * replace one field each and compute nothing.
 */
package com.ixverio.mobile.android_pos_v12.addons.service.items;

import java.math.BigDecimal;
import java.util.List;

public class OrderSyncItems {
    private int _id;
    private int id;
    private String name;
    private int partner_id;
    /**
     * Kept as the text it was given; nothing here parses or checks its format.
     */
    private String dateOrder;
    private int sessionId;

    private List<OrderLineSyncItems> itemsList;
    private List<PaymentInfoSyncItems> paymentInfoList;

    /**
     * Field initializers run before the constructor body, so the constructor's arguments replace
     * the zero defaults on this amount and the three below. Passing null therefore leaves an
     * amount null rather than zero.
     */
    private BigDecimal amountPaid = new BigDecimal(0);

    public List<PaymentInfoSyncItems> getPaymentInfoList() {
        return paymentInfoList;
    }

    public void setPaymentInfoList(List<PaymentInfoSyncItems> paymentInfoList) {
        this.paymentInfoList = paymentInfoList;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(BigDecimal amountPaid) {
        this.amountPaid = amountPaid;
    }

    public BigDecimal getAmountReturn() {
        return amountReturn;
    }

    public void setAmountReturn(BigDecimal amountReturn) {
        this.amountReturn = amountReturn;
    }

    public BigDecimal getAmountTax() {
        return amountTax;
    }

    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }

    public BigDecimal getAmountTotal() {
        return amountTotal;
    }

    public void setAmountTotal(BigDecimal amountTotal) {
        this.amountTotal = amountTotal;
    }

    /**
     * These are declared after the accessors, yet like every field they are initialized in
     * declaration order before the constructor body, so their position has no effect.
     */
    private BigDecimal amountReturn = new BigDecimal(0);
    private BigDecimal amountTax = new BigDecimal(0);
    private BigDecimal amountTotal = new BigDecimal(0);


    public OrderSyncItems(int _id, int id, String name, int partner_id, String dateOrder, int sessionId, BigDecimal amountPaid,
                          BigDecimal amountReturn, BigDecimal amountTax, BigDecimal amountTotal) {
        this._id = _id;
        this.id = id;
        this.name = name;
        this.partner_id = partner_id;
        this.dateOrder = dateOrder;
        this.sessionId = sessionId;
        this.amountPaid = amountPaid;
        this.amountReturn = amountReturn;
        this.amountTax = amountTax;
        this.amountTotal = amountTotal;
    }

    public List<OrderLineSyncItems> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<OrderLineSyncItems> itemsList) {
        this.itemsList = itemsList;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String dateOrder) {
        this.dateOrder = dateOrder;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
