/*
 * Keeps app settings as single entries in the app's default SharedPreferences, which is fetched
 * once and cached in a static field. Every setter commits synchronously, and every getter supplies
 * a default when the key is absent: 100 for the price list limit, "" for price and number-length
 * data, "en" for the locale sign and "photon" for the module name.
 */
package com.garvalio.mastercoder.myapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static final String PREFS_LOCAL = "PREFS_LOCAL";
    private static final String MODULE_NAME = "MODULE_NAME";
    private static final String PRICE_DATA = "PRICE_DATA";
    private static final String NUMBER_LENGTH_DATA = "NUMBER_LENGTH_DATA";
    private static final String PRICE_LIST_SIZE_LIMIT = "PRICE_LIST_SIZE_LIMIT";
    private static SharedPreferences instance;

    /**
     * Only the first call's context is used to look up the preferences; later contexts are ignored
     * once the cache is set.
     */
    private static SharedPreferences getIntance(Context context) {
        if (instance == null) {
            instance = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }


    public static int getPriceListSizeLimit(Context context) {
        return getIntance(context).getInt(PRICE_LIST_SIZE_LIMIT, 100);
    }

    public static void savePriceListSizeLimit(Context context, int limit) {
        // commit writes synchronously, blocking the calling thread until the value reaches
        // storage.
        getIntance(context).edit().putInt(PRICE_LIST_SIZE_LIMIT, limit).commit();
    }

    public static void saveData(Context context, String data) {
        getIntance(context).edit().putString(PRICE_DATA, data).commit();
    }

    public static String getData(Context context) {
        return getIntance(context).getString(PRICE_DATA, "");
    }

    public static void saveNumberlengthData(Context context, String lengths) {
        getIntance(context).edit().putString(NUMBER_LENGTH_DATA, lengths).commit();
    }

    public static String getNumberlengthData(Context context) {
        return getIntance(context).getString(NUMBER_LENGTH_DATA, "");
    }

    public static void saveLocalSign(Context context, String sign) {
        getIntance(context).edit().putString(PREFS_LOCAL, sign).commit();
    }

    public static String getLocalSign(Context context) {
        return getIntance(context).getString(PREFS_LOCAL, "en");
    }

    /**
     * Identical to saveLocalSign; the sign is stored under the PREFS_LOCAL key.
     */
    public static void swtichLang(Context context, String langsign) {
        saveLocalSign(context, langsign);
    }


    public static void setModuleName(Context context, String moduleName) {
        getIntance(context).edit().putString(MODULE_NAME, moduleName).commit();
    }

    public static String getModuleName(Context context) {
        // Lowercased on every read, so a stored "Photon" comes back as "photon".
        return getIntance(context).getString(MODULE_NAME, "photon").toLowerCase();
    }
}
