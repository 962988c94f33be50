/*
 * Holds a list of tax items together with three BigDecimal amounts (excluded, tax included and
 * total tax), each exposed through a plain getter and setter. Nothing here computes or
 * cross-checks these values, so keeping them consistent is up to whoever fills them in.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;

import java.math.BigDecimal;
import java.util.List;

public class TaxCalcItems {

    /**
     * There is no constructor, so every field stays null until its setter runs, and the getters
     * return null until then.
     */
    private List<AccountTaxItems> accountTaxItems;
    private BigDecimal excluded;
    private BigDecimal taxIncluded;
    private BigDecimal totalTax;

    public List<AccountTaxItems> getAccountTaxItems() {
        return accountTaxItems;
    }

    public void setAccountTaxItems(List<AccountTaxItems> accountTaxItems) {
        this.accountTaxItems = accountTaxItems;
    }

    public BigDecimal getExcluded() {
        return excluded;
    }

    public void setExcluded(BigDecimal excluded) {
        this.excluded = excluded;
    }

    public BigDecimal getTaxIncluded() {
        return taxIncluded;
    }

    public void setTaxIncluded(BigDecimal taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

}
