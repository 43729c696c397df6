/*
 * Lets the signed-in distributor change their password. onCreateView inflates the form, and a tap
 * on the change button runs onClickChangePassword. That method validates the input and sends a GET
 * request through WebService, with this fragment as the callback. The reply arrives in
 * onSuccessResponse, which saves the new password to preferences on a "success" status and shows
 * the server message. Network errors and unparseable replies end in onErrorResponse's generic
 * Snackbar.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

/**
 * Change Password Screen
 */
public class ChangePassword extends FragmentParent {

    private View rootView;
    @BindView(R.id.txtCurrentPassword)
    TextInputEditText txtCurrentPassword;
    @BindView(R.id.inLayCurrentPassword)
    TextInputLayout inLayCurrentPassword;
    @BindView(R.id.txtNewPassword)
    TextInputEditText txtNewPassword;
    @BindView(R.id.inLayNewPassword)
    TextInputLayout inLayNewPassword;
    @BindView(R.id.txtConfirmPassword)
    TextInputEditText txtConfirmPassword;
    @BindView(R.id.inLayConfirmPassword)
    TextInputLayout inLayConfirmPassword;
    /**
     * Not bound by ButterKnife but looked up in onCreateView; every Snackbar in this fragment
     * anchors on it, so it must be set before any response or validation message is shown.
     */
    private LinearLayout lnrRoot;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.change_password));
        // Must run after inflation and before any tap, because it fills the @BindView fields and
        // wires onClickChangePassword to the button; the click handler reads those fields
        // directly.
        ButterKnife.bind(this, rootView);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        return rootView;
    }

    @OnClick(R.id.btnChangePassword)
    void onClickChangePassword() {

        // The keyboard is hidden before any check, so it is closed whether the tap stops at
        // validation or goes on to send the request.
        hideKeyBoard(getActivity());
        // Checks run in order and stop at the first failure, so only one empty field is reported
        // per tap; with both the current and new password blank, only the current one is reported.
        if (!validateFieldsEmpty(txtCurrentPassword, inLayCurrentPassword, "Enter current password")) {
            return;
        }

        if (!validateFieldsEmpty(txtNewPassword, inLayNewPassword, "Enter new password")) {
            return;
        }

        if (!validateFieldsEmpty(txtConfirmPassword, inLayConfirmPassword, "Enter confirm password")) {
            return;
        }

        // Compared exactly, without trimming, so "abc" and "abc " count as different; the new
        // password is also sent untrimmed, while the current password is trimmed.
        if (!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
            Snackbar.make(lnrRoot, "New Password and Confirm Password should be same", Snackbar.LENGTH_LONG).show();
            return;
        }

        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Authenticates with the username and password held in preferences; each value goes
        // through Uri.encode so characters such as & or spaces cannot break the query string.
        String strURL = "http://api.topup-portal.example/apk/changepass.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&oldpass=" + Uri.encode(txtCurrentPassword.getText().toString().trim())
                + "&newpass=" + Uri.encode(txtNewPassword.getText().toString());
        // "changepass.php?" is the request name handed back to onSuccessResponse and
        // onErrorResponse.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "changepass.php?", strURL, new HashMap<String, String>(), this, true);

    }

    @Override
    public void onSuccessResponse(String requestName, int requestCode, String response) {
        super.onSuccessResponse(requestName, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "status" is ignored with no message; a success reply without
            // "message" still saves the password but shows nothing.
            if (jsonObject.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsonObject, "status");
                if (status.equalsIgnoreCase("success")) {
                    // The password is saved only after the server reports success, so a rejected
                    // change leaves the stored value as it was.
                    RechargePreferences.setStringValue(getAppCompatActivity(), PreferenceKeys.password, txtNewPassword.getText().toString());
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // JSON parse failures are routed here too, so they show the same generic error, with
            // the exception message passed as the response.
            onErrorResponse(requestName, requestCode, e.getMessage());
        }

    }

    @Override
    public void onErrorResponse(String requestName, int requestCode, String response) {
        super.onErrorResponse(requestName, requestCode, response);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

}
