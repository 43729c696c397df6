/*
 * Signs a user in by sending the typed username and password to the backend's balance check; a
 * success answer with Results stores the credentials and user type and moves to the PIN screen,
 * and any other answer shows its message. onClick checks the fields and the connection before the
 * request, and the two response callbacks, with this activity as listener, finish the flow.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

/**
 * Sign in: the backend's balance check confirms the username and password and tells the user
 * type. Then the user chooses or enters the PIN.
 */
public class RechargeSettings extends AppCompatParent implements View.OnClickListener {

    private LinearLayout lnrRoot;
    private TextInputLayout inLayUserName, inLayPassword;
    private TextInputEditText txtUserName, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_settings);
        lnrRoot = (LinearLayout) findViewById(R.id.lnrRoot);
        inLayUserName = (TextInputLayout) findViewById(R.id.inLayUserName);
        inLayPassword = (TextInputLayout) findViewById(R.id.inLayPassword);
        txtUserName = (TextInputEditText) findViewById(R.id.txtUserName);
        txtPassword = (TextInputEditText) findViewById(R.id.txtPassword);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        hideKeyBoard(this);
        // The checks stop at the first empty field, since || skips the password check when the
        // username is missing.
        if (!validateFieldsEmpty(txtUserName, inLayUserName, "Enter username")
                || !validateFieldsEmpty(txtPassword, inLayPassword, "Enter password")) {
            return;
        }
        // Offline is caught here, before any request is made, with its own message.
        if (!InternetUtils.isConnected(this)) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Uri.encode keeps characters such as & or spaces in a credential from breaking the query,
        // e.g. "a&b" is sent as "a%26b"; the username is trimmed and the password sent as typed.
        String url = "http://login.recharge-portal.example/apk/balancecheck1.php?username=" + Uri.encode(txtUserName.getText().toString().trim())
                + "&password=" + Uri.encode(txtPassword.getText().toString());
        WebService.getInstance(this).doRequestwithGET(this, "balancecheck1.php?", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int reqId, String response) {
        super.onSuccessResponse(tag, reqId, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both a status equal to success, ignoring case, and a Results object are needed; a
            // success answer without Results shows its message instead.
            if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase(success) && jsonObject.has("Results")) {
                JSONObject results = jsonObject.getJSONObject("Results");
                // Stored exactly as sent, the username trimmed and the password not, matching the
                // values the backend accepted.
                RechargePreferences.setStringValue(this, PreferenceKeys.userName, txtUserName.getText().toString().trim());
                RechargePreferences.setStringValue(this, PreferenceKeys.password, txtPassword.getText().toString());
                RechargePreferences.setStringValue(this, PreferenceKeys.userType, getJsonObjectValueForString(results, "type"));
                RechargePreferences.setBooleanValue(this, PreferenceKeys.isFirstTime, true);
                Intent intent = new Intent(this, MPin.class);
                // setpin tells MPin to let the user choose a PIN when none is stored, and to open
                // home afterwards.
                intent.putExtra("from", "setpin");
                startActivity(intent);
                // Finished so back from the PIN screen does not return to sign-in.
                finish();
            } else {
                Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable answer is treated like a failed request, so the user sees the general
            // error message.
            onErrorResponse(tag, reqId, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int reqId, String msg) {
        super.onErrorResponse(tag, reqId, msg);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
