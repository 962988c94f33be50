package com.ixverio.mobile.android_pos_v12.helpers.accounts.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.ixverio.mobile.android_pos_v12.helpers.accounts.OUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the users signed in on this device as Android accounts of this app's type: the account's
 * name is the user's getAndroidName(), its password the user's password, and the other OUser
 * fields are the account's user data.
 */
public class OdooAccountManager {

    public static final String ACCOUNT_TYPE = "com.ixverio.mobile.android_pos_v12.auth";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_DATABASE = "database";
    private static final String KEY_NAME = "name";
    private static final String KEY_TIMEZONE = "timezone";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_HOST = "host";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PARTNER_ID = "partner_id";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_ALLOW_FORCE_CONNECT = "allow_force_connect";

    public static List<OUser> getAllAccounts(Context context) {
        List<OUser> users = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            users.add(getDetails(context, account.name));
        }
        return users;
    }

    /**
     * Adds the user's account. Returns false when it could not be added, for example because an
     * account of that name already exists.
     */
    public static boolean createAccount(Context context, OUser user) {
        Bundle userData = new Bundle();
        putUserData(userData, KEY_USERNAME, user.getUsername());
        putUserData(userData, KEY_DATABASE, user.getDatabase());
        putUserData(userData, KEY_NAME, user.getName());
        putUserData(userData, KEY_TIMEZONE, user.getTimezone());
        putUserData(userData, KEY_AVATAR, user.getAvatar());
        putUserData(userData, KEY_HOST, user.getHost());
        putUserData(userData, KEY_USER_ID, String.valueOf(user.getUserId()));
        putUserData(userData, KEY_PARTNER_ID, String.valueOf(user.getPartnerId()));
        putUserData(userData, KEY_COMPANY_ID, String.valueOf(user.getCompanyId()));
        putUserData(userData, KEY_IS_ACTIVE, String.valueOf(user.isActive()));
        putUserData(userData, KEY_ALLOW_FORCE_CONNECT, String.valueOf(user.isAllowForceConnect()));
        Account account = new Account(user.getAndroidName(), ACCOUNT_TYPE);
        return AccountManager.get(context).addAccountExplicitly(account, user.getPassword(), userData);
    }

    /**
     * The user stored in the account of that name, or null when there is no such account.
     */
    public static OUser getDetails(Context context, String androidName) {
        Account account = getAccount(context, androidName);
        if (account == null) {
            return null;
        }
        AccountManager accountManager = AccountManager.get(context);
        OUser user = new OUser();
        user.setUsername(accountManager.getUserData(account, KEY_USERNAME));
        user.setDatabase(accountManager.getUserData(account, KEY_DATABASE));
        user.setPassword(accountManager.getPassword(account));
        user.setName(accountManager.getUserData(account, KEY_NAME));
        user.setTimezone(accountManager.getUserData(account, KEY_TIMEZONE));
        user.setAvatar(accountManager.getUserData(account, KEY_AVATAR));
        user.setHost(accountManager.getUserData(account, KEY_HOST));
        user.setUserId(Integer.valueOf(accountManager.getUserData(account, KEY_USER_ID)));
        user.setPartnerId(Integer.valueOf(accountManager.getUserData(account, KEY_PARTNER_ID)));
        user.setCompanyId(Integer.parseInt(accountManager.getUserData(account, KEY_COMPANY_ID)));
        user.setIsActive(Boolean.parseBoolean(accountManager.getUserData(account, KEY_IS_ACTIVE)));
        user.setAllowForceConnect(Boolean.parseBoolean(accountManager.getUserData(account, KEY_ALLOW_FORCE_CONNECT)));
        return user;
    }

    /**
     * Makes the account of that name the active one, and every other account inactive. Returns
     * that user, or null when there is no such account.
     */
    public static OUser login(Context context, String androidName) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            accountManager.setUserData(account, KEY_IS_ACTIVE, String.valueOf(account.name.equals(androidName)));
        }
        return getDetails(context, androidName);
    }

    /**
     * Leaves out a null value: it reads back as null all the same, and Robolectric's account
     * manager cannot store one.
     */
    private static void putUserData(Bundle userData, String key, String value) {
        if (value != null) {
            userData.putString(key, value);
        }
    }

    private static Account getAccount(Context context, String androidName) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(androidName)) {
                return account;
            }
        }
        return null;
    }
}
