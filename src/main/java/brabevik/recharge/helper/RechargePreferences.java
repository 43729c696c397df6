/*
 * Static wrappers that read and write one private SharedPreferences file named by KEY; every
 * method does nothing or returns a default when the context is null.
 */
package brabevik.recharge.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class RechargePreferences {

    private static final String KEY = "RechargePreferences";

    public static void setStringValue(Context pContext, String pKey, String pValue) {
        if (pContext != null) {
            SharedPreferences.Editor oEditor = pContext.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
            oEditor.putString(pKey, pValue);
            // commit writes synchronously before returning, so a read right after sees the new
            // value.
            oEditor.commit();
        }
    }

    public static void setBooleanValue(Context pContext, String pKey, boolean pValue) {
        if (pContext != null) {
            SharedPreferences.Editor oEditor = pContext.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
            oEditor.putBoolean(pKey, pValue);
            oEditor.commit();
        }
    }

    public static String getStringValue(Context pContext, String pKey) {
        // Yields "" for a null context or a key never set, so callers cannot tell stored empty
        // text from a missing value.
        return pContext != null && pContext.getSharedPreferences(KEY, Context.MODE_PRIVATE) != null ? pContext
                .getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(pKey, "") : "";
    }

    /**
     * Missing keys and a null context both read as false.
     */
    public static boolean getBooleanValue(Context pContext, String pKey) {
        return pContext != null && pContext.getSharedPreferences(KEY, Context.MODE_PRIVATE) != null && pContext
                .getSharedPreferences(KEY, Context.MODE_PRIVATE).getBoolean(pKey, false);
    }

    /**
     * Removes just two keys, so rechargePin, password and the other stored values outlive this
     * call.
     */
    public static void clearPreferences(Context pContext) {
        if (pContext != null) {
            SharedPreferences.Editor oEditor = pContext.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
            oEditor.remove(PreferenceKeys.userName);
            oEditor.remove(PreferenceKeys.isFirstTime);
            oEditor.commit();
        }
    }

}
