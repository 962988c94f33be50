/*
 * Holds one paired Bluetooth device's name and address for the printer list.
 */
package com.ixverio.mobile.android_pos_v12.addons.printer;

public class BTItems {
    public String name, mac;

    public BTItems(String name, String mac) {

        this.name = name;
        this.mac = mac;
    }
}
