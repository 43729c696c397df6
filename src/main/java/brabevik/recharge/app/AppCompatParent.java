package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.webservice.RequestListener;
import brabevik.recharge.webservice.WebserviceConstants;

/**
 * Base activity holding helpers shared by the app's screens: blank-field checks, JSON string
 * reading, fragment swapping and tracking of the foreground activity. On resume it registers
 * itself with BrabevikApplication. On pause or destroy it clears that reference, but only when it
 * is still the registered one, so a newer activity's registration survives an older activity
 * pausing later. The web-service callbacks are empty here for subclasses to override.
 */
public class AppCompatParent extends AppCompatActivity implements RequestListener,WebserviceConstants,ConstantsRecharge {

    private BrabevikApplication application;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest must declare BrabevikApplication as the application class, otherwise this
        // cast throws.
        application = (BrabevikApplication)getApplicationContext();
    }

    /**
     * Shows the message on the layout and moves focus to the field when its trimmed text is empty,
     * so input of only spaces fails. A passing check leaves any earlier error on the layout
     * untouched.
     */
    public boolean validateFieldsEmpty(EditText field, TextInputLayout layout, String message) {
        boolean flag = true;
        if (field.getText().toString().trim().isEmpty()) {
            layout.setError(message);
            field.requestFocus();
            flag = false;
        }
        return flag;
    }

    @Override
    public void onSuccessResponse(String tag, int reqId, String response) {

    }

    @Override
    public void onErrorResponse(String tag, int reqId, String msg) {

    }

    /**
     * Puts the fragment in R.id.frame, tagged with its class name, and records a back-stack entry
     * so Back restores the previous fragment. Arguments are attached only when a bundle is given.
     */
    public void setFragment(Fragment fragment, Bundle bundle)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(bundle!=null){
            fragment.setArguments(bundle);
        }
        ft.replace(R.id.frame,fragment, fragment.getClass().getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * clear all reference
     */
    protected void clearReferences(){
        Activity currActivity = application.getCurrentActivity();
        if (this.equals(currActivity))
            application.setCurrentActivity(null);
    }

    protected void setupToolbar()
    {
        try {
            // Hides the action bar title. If no action bar results, the NullPointerException is
            // caught and logged.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * call when activity open from the back stack
     */
    @Override
    protected void onResume() {
        super.onResume();
        application.setCurrentActivity(this);
        Log.e("Activity IS_ALIVE","true");
    }

    /**
     * call when activity will go to pause state
     */
    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();
    }

    /**
     * call when activity will destroy
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
    }

    /**
     * Returns "" when the key is absent, when the value is empty or the literal text "null", or
     * when getString throws. Otherwise it returns the value as a string, so {"amt":5} with key
     * "amt" gives "5".
     */
    public String getJsonObjectValueForString(JSONObject jsonObject, String key) {
        String value = "";
        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
                if (value.equals("null") || TextUtils.isEmpty(value)) {
                    value = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            value = "";
        return value;
    }


    /**
     * Static so callers outside subclasses can use it. With no focused view, getCurrentFocus
     * yields null, the NullPointerException is swallowed, and the keyboard stays as it was.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity != null) {
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {/*ignore*/}
        }
    }
}
