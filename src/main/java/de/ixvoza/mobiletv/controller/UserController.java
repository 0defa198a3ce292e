/*
 * Reports whether a non-empty MSISDN is stored in the default shared preferences, reading them
 * through BaseApplication.Instance on each call; a missing key counts as empty and gives false.
 */
package de.ixvoza.mobiletv.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;

public class UserController {

    public static boolean hasMsisdn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
        String msisdn = prefs.getString(Constants.SharedPrefAuthMsisdn, "");

        return !TextUtils.isEmpty(msisdn);
    }

}
