/*
 * Static helpers for screens: switching activities, focusing a field with the soft keyboard,
 * reading JSON values with fallbacks, checking that a text field is filled, and building the home
 * menu for a user type. None of them keep state; each acts only on the Activity, View, Window,
 * JSONObject or Context passed in.
 */
package brabevik.recharge.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class Helper implements ConstantsRecharge {

    /**
     * Starts cl and then finishes the calling activity, so Back does not return to it;
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of cl to the front instead
     * of creating a new one.
     */
    public static void showActivity(Activity oThis, Class<?> cl) {
        Intent intent = new Intent(oThis, cl);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oThis.startActivity(intent);
        oThis.finish();
    }

    public static void showActivityNotFinished(Activity oThis, Class<?> cl) {
        Intent intent = new Intent(oThis, cl);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oThis.startActivity(intent);
    }

    /**
     * The keyboard is forced visible only when the view actually accepted focus.
     */
    public static void requestFocus(View oView, Window oWindow) {
        if (oView.requestFocus()) {
            oWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns "" when the key is absent, when getString throws, or when the value is empty or the
     * text "null"; org.json's getString turns a JSON null into "null", so {"name":null} yields "".
     */
    public static String getJsonObjectValueForString(JSONObject pJsonObject,
                                                     String pKey) {
        String pValue = "";
        if (pJsonObject.has(pKey)) {
            try {
                pValue = pJsonObject.getString(pKey);

                if (pValue.equals("null") || TextUtils.isEmpty(pValue)) {
                    pValue = "";
                }
            } catch (JSONException e) {
            }
        }

        return pValue;
    }

    /**
     * Same lookup as the string reader, but the fallback is "0" and the result stays a String that
     * callers must parse; for example {"amount":""} yields "0".
     */
    public static String getJsonObjectValueForInteger(JSONObject pJsonObject, String pKey) {
        String pValue = "0";
        if (pJsonObject.has(pKey)) {
            try {
                pValue = pJsonObject.getString(pKey);

                if (pValue.equals("null") || TextUtils.isEmpty(pValue)) {
                    pValue = "0";
                }
            } catch (JSONException e) {
            }
        }
        return pValue;
    }

    /**
     * Text made only of spaces counts as empty after trim, so it fails; a valid field clears any
     * earlier error on the layout.
     */
    public static boolean validateFieldsEmpty(EditText oEditText, TextInputLayout oInputLayout, String oErrorMessage, Window oWindow) {
        if (oEditText.getText().toString().trim().isEmpty()) {
            oInputLayout.setError(oErrorMessage);
            oEditText.requestFocus();
            return false;
        } else {
            oInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Pairs each title of a string-array resource with the icon at the same index; the icon array
     * must hold at least as many entries as the resource array, or arrDra[count] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<HomeMenuItem> getMenuItem(String usertype, Context pContext) {
        List<HomeMenuItem> pMenuItemsList = new ArrayList<>();

        // Case-insensitive match, so "DISTRIBUTOR" gets the 10-icon distributor menu; Retailer,
        // Users and any other value fall through to the 14-icon retail menu.
        if (usertype.equalsIgnoreCase(UserType.distributor)) {
            String[] arrStr = pContext.getResources().getStringArray(R.array.distributor_menu);
            int[] arrDra = {
                    R.drawable.ic_smartphone_black_24dp,
                    R.drawable.ic_dth_recharge,
                    R.drawable.ic_post_paid_bill,
                    R.drawable.ic_action_money,
                    R.drawable.ic_eb_bill,
                    R.drawable.ic_transaction,
                    R.drawable.ic_report,
                    R.drawable.ic_payment_request,
                    R.drawable.ic_payment_report,
                    R.drawable.ic_action_call
            };

            for (int count = 0; count < arrStr.length; count++) {
                HomeMenuItem pData = new HomeMenuItem();
                pData.title = arrStr[count];
                pData.drawableId = arrDra[count];
                pMenuItemsList.add(pData);
            }

        } else {
            String[] arrStr = pContext.getResources().getStringArray(R.array.retail_menu);
            int[] arrDra = {
                    R.drawable.ic_smartphone_black_24dp,
                    R.drawable.ic_dth_recharge,
                    R.drawable.ic_post_paid_bill,
                    R.drawable.ic_action_money,
                    R.drawable.ic_eb_bill,
                    R.drawable.ic_transaction,
                    R.drawable.ic_check_status,
                    R.drawable.ic_report,
                    R.drawable.ic_history,
                    R.drawable.ic_complaint,
                    R.drawable.ic_payment_request,
                    R.drawable.ic_payment_report,
                    R.drawable.ic_action_details,
                    R.drawable.ic_action_call
            };

            for (int count = 0; count < arrStr.length; count++) {
                HomeMenuItem pData = new HomeMenuItem();
                pData.title = arrStr[count];
                pData.drawableId = arrDra[count];
                pMenuItemsList.add(pData);
            }

        }

        return pMenuItemsList;
    }

}
