/*
 * Holds one point-of-sale configuration record read from a key/value map. setData fills the id,
 * name, journal list and write date through OdooUtility getters. Every field also has a public
 * setter.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import java.util.List;
import java.util.Map;

public class OPosConfig {

    private Integer pos_con_id;
    private String name;
    private List journal_ids;
    private String write_date;
    /**
     * setData never sets this flag, so it stays false until setCashControl is called.
     */
    private boolean isCashControl;

    public boolean isCashControl() {
        return isCashControl;
    }

    public void setCashControl(boolean cashControl) {
        isCashControl = cashControl;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setWrite_date(String write_date) {
        this.write_date = write_date;
    }

    public Integer getPos_con_id() {
        return pos_con_id;
    }

    public void setPos_con_id(Integer pos_con_id) {
        this.pos_con_id = pos_con_id;
    }

    public List getJournal_ids() {
        return journal_ids;
    }

    public void setJournal_ids(List journal_ids) {
        this.journal_ids = journal_ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(Map<String, Object> map) {
        setPos_con_id(OdooUtility.getInteger(map, "id"));
        setName(OdooUtility.getString(map, "name"));
        setJournal_ids(OdooUtility.getMany2Many(map, "journal_ids"));
        // The write date is stored as the text form of getDate's result. OAccountTax and OProducts
        // instead read write_date with getString.
        setWrite_date(String.valueOf(OdooUtility.getDate(map, "write_date")));
    }
}
