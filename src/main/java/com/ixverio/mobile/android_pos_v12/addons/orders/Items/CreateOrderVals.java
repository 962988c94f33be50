/*
 * Bundles a session id, a list of product items and a partner id, all set once in the constructor
 * and read through getters only. The list reference is kept as passed, so later changes the caller
 * makes to that list show through getProductItemList.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items;

import com.ixverio.mobile.android_pos_v12.data.OProductItem;

import java.util.List;

public class CreateOrderVals {

    private int sessionId;
    private List<OProductItem> productItemList;
    private int partnerId;

    public CreateOrderVals(int sessionId, List<OProductItem> productItemList, int partnerId) {
        this.sessionId = sessionId;
        this.productItemList = productItemList;
        this.partnerId = partnerId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public List<OProductItem> getProductItemList() {
        return productItemList;
    }

    public int getPartnerId() {
        return partnerId;
    }
}
