/*
 * Registers a new money-transfer remitter. The user fills in mobile number, first name, surname
 * and PIN code; validate checks them, and callWebSerivce sends a GET request tagged
 * "remitterregistration". The shared onSuccessResponse callback branches on that tag. When the
 * server reports the remitter as not yet verified, it opens an OTP dialog whose confirm button
 * sends a second request tagged "otp", carrying the remitter id and mobile returned by the first.
 * Either branch that finishes with a server message pops this fragment off the back stack.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class RemitterRegistration extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private EditText txtFullName, txtSurName, txtRemitterMobileNO, txtPinCode;
    private Button btnContinue;
    private LinearLayout lnrRoot;
    /**
     * Trimmed first name and surname joined by one space and then passed through Uri.encode. It is
     * set in validate right before callWebSerivce reads it; for example "A B" and "C" become
     * "A%20B%20C".
     */
    private String strFullName;
    /**
     * Created only in showOTPAlert. The "otp" response branch dismisses it, which relies on the
     * dialog having been shown first.
     */
    private Dialog otpAlert;
    /**
     * Wrappers that display the validation errors for the matching EditText fields.
     */
    private TextInputLayout inFullName, inSurName, inRemitterMobileNo, inPinCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remitter_registration_, container, false);
        init();
        return rootView;
    }

    /**
     * Binds the views and pre-fills the mobile field from the "mobilenumber" argument, which
     * RemitterSearch supplies when its search returns RNF. getArguments() is dereferenced
     * directly, so the fragment must be created with a Bundle.
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), "Remitter Registration");
        String mobileNumber = getArguments().getString("mobilenumber");
        txtSurName = (EditText) rootView.findViewById(R.id.txtSurName);
        inSurName = (TextInputLayout) rootView.findViewById(R.id.inSurName);
        txtRemitterMobileNO = (EditText) rootView.findViewById(R.id.txtRemitterMobileNO);
        txtRemitterMobileNO.setText(mobileNumber);
        txtFullName = (EditText) rootView.findViewById(R.id.txtFullName);
        txtPinCode = (EditText) rootView.findViewById(R.id.txtPinCode);
        inRemitterMobileNo = (TextInputLayout) rootView.findViewById(R.id.inRemitterMobileNo);
        inFullName = (TextInputLayout) rootView.findViewById(R.id.inFullName);
        inPinCode = (TextInputLayout) rootView.findViewById(R.id.inPinCode);
        btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                validate();
                break;
        }
    }

    /**
     * Checks the fields in the order mobile, full name, surname, PIN code, and stops at the first
     * one that is empty after trimming, so one press shows at most one error. A value of only
     * spaces counts as empty.
     */
    private void validate() {
        boolean isValid = true;
        if (TextUtils.isEmpty(txtRemitterMobileNO.getText().toString().trim())) {
            isValid = false;
            inRemitterMobileNo.setError(getString(R.string.error_enter_MobileNo));
        } else if (TextUtils.isEmpty(txtFullName.getText().toString().trim())) {
            isValid = false;
            inFullName.setError(getString(R.string.error_name));
        } else if (TextUtils.isEmpty(txtSurName.getText().toString().trim())) {
            isValid = false;
            inSurName.setError(getString(R.string.error_name));
        } else if (TextUtils.isEmpty(txtPinCode.getText().toString().trim())) {
            isValid = false;
            inPinCode.setError(getString(R.string.error_pin_code));

        }

        if (isValid) {
            hideKeyBoard(getActivity());
            // The name is encoded here because it may contain spaces. This line and the request
            // run only when all four fields passed.
            strFullName = Uri.encode(txtFullName.getText().toString().trim() + " " + txtSurName.getText().toString().trim());
            callWebSerivce();
        }
    }


    /**
     * Builds a GET URL from the stored "UserName" and "password" preferences plus the R_Register
     * action, the mobile, the encoded name and the PIN code. The answer comes back through
     * onSuccessResponse under the tag "remitterregistration".
     */
    private void callWebSerivce() {
        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=R_Register&rmobile=" + txtRemitterMobileNO.getText().toString().trim() + "&rname=" + strFullName + "&rpincode=" + txtPinCode.getText().toString().trim();
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "remitterregistration", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        // Lets the parent fragment handle the response first; this method then ignores bodies
        // without a "status" key.
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String st = Helper.getJsonObjectValueForString(jsonObject, "status");
                if (requestTag.equals("remitterregistration")) {
                    // An is_verified value of exactly "0" leads to the OTP dialog. Any other value
                    // that comes with a message ends registration here, and a missing is_verified
                    // does nothing.
                    if (st.equalsIgnoreCase("success")) {
                        if (jsonObject.has("Results")) {
                            JSONObject results = jsonObject.getJSONObject("Results");
                            if (results.has("is_verified")) {
                                if (results.getString("is_verified").equals("0")) {
                                    // Remitter_id and rmobile are read from Results and captured
                                    // by the dialog's click handler for the OTP request.
                                    showOTPAlert(results.getString("Remitter_id"), results.getString("rmobile"));
                                } else if (results.has("message")) {
                                    Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_LONG).show();
                                    // Returns to the previous fragment on the back stack after
                                    // showing the server message.
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    } else if (st.equalsIgnoreCase("error")) {
                        // An error response is expected to carry Results.message. If either key is
                        // absent, getJSONObject or getString throws and the catch below shows the
                        // generic message.
                        JSONObject results = jsonObject.getJSONObject("Results");
                        Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } else if (requestTag.equals("otp")) {
                    if (st.equalsIgnoreCase("success")) {
                        if (jsonObject.has("Results")) {
                            JSONObject results = jsonObject.getJSONObject("Results");
                            if (results.has("is_verified")) {
                                // Closes the OTP dialog before reporting the result. The back
                                // stack is popped only when the result carries a message.
                                otpAlert.dismiss();
                                Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_LONG).show();

                                if (results.has("message")) {
                                    Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_LONG).show();

                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    } else if (st.equalsIgnoreCase("error")) {
                        JSONObject results = jsonObject.getJSONObject("Results");
                        Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Adds nothing to the parent's handling, so the form stays as filled.
     */
    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        super.onErrorResponse(requestTag, requestCode, error);
    }


    /**
     * Sends the entered OTP with the R_OTPVal action, plus the remitter id and mobile taken from
     * the registration response. The answer returns through onSuccessResponse under the tag "otp".
     */
    private void callOTPService(String strRemitter_id, String str_mobile, String strOTP) {
        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=R_OTPVal&remitter_mobile=" + str_mobile + "&remitter_id=" + strRemitter_id + "&remitter_otp=" + strOTP;
        WebService.getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "otp", url, new HashMap<String, String>(), this, true);
    }


    /**
     * Builds a new cancelable dialog on each call and stores it in otpAlert, replacing any earlier
     * reference. The resend button is hidden, and the title is set here because RemitterSearch
     * uses the same layout with a different title.
     */
    private void showOTPAlert(final String strRemitterId, final String rMobile) {
        otpAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        // Inflated with a null parent because the view becomes the dialog's content view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_validate_beneficery, null, false);
        final EditText txtOTP = (EditText) view.findViewById(R.id.txtOTP);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnResend = (Button) view.findViewById(R.id.btnResend);
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setVisibility(View.VISIBLE);
        lblTitle.setText("Remitter Validate");
        otpAlert.setContentView(view);
        btnResend.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty OTP keeps the dialog open and only shows a snackbar. A non-empty one is
                // sent without closing the dialog; the "otp" success branch dismisses it.
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    hideKeyBoard(txtOTP, getActivity());
                    callOTPService(strRemitterId, rMobile, txtOTP.getText().toString().trim());
                }
                else {
                    hideKeyBoard(txtOTP,getActivity());
                    Snackbar.make(lnrRoot, "Invalid OTP", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        otpAlert.show();

    }
}
