package com.ixverio.mobile.android_pos_v12.addons.payment.Adapter;

import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import java.util.Map;

/**
 * The id of one account.bank.statement record, read from a search_read row.
 */
public class OBankStatementId {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setData(Map<String, Object> map) {
        id = OdooUtility.getInteger(map, "id");
    }
}
