package com.ixverio.mobile.android_pos_v12.addons.language_config.items;

/**
 * A language the server offers: its display name and its code (e.g. "en_US").
 */
public class LanguageItem {
    public String name;
    public String code;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
