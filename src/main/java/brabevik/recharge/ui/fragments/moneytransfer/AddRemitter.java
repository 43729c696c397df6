/*
 * Shows the retailer's name, mobile number and registration fee from the fragment arguments, takes
 * the OTP and sends it with the stored credentials to dmtregister.php through WebService, with
 * this fragment as listener. The answer is matched by its request tag: success shows the message
 * and pops back to the previous screen, and a failure shows the message and keeps the form for
 * another try.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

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

/**
 * Registers the signed-in retailer for money transfer. dmtdashboard.php has sent an OTP by SMS;
 * the user types it here, and dmtregister.php checks it and takes the registration fee.
 */
public class AddRemitter extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private LinearLayout lnrRoot;
    private TextView lblUserName, lblMobileNo, lblRegFees;
    private TextInputLayout inOTP;
    private EditText txtOTP;
    private Button btnRegister;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before init(), which finds every view through it.
        rootView = inflater.inflate(R.layout.fragment_add_remitter, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Money Transfer Registration");
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        lblUserName = (TextView) rootView.findViewById(R.id.lblUserName);
        lblMobileNo = (TextView) rootView.findViewById(R.id.lblMobileNo);
        lblRegFees = (TextView) rootView.findViewById(R.id.lblRegFees);
        inOTP = (TextInputLayout) rootView.findViewById(R.id.inOTP);
        txtOTP = (EditText) rootView.findViewById(R.id.txtOTP);
        btnRegister = (Button) rootView.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        // The "OTP" argument is the one the backend also sent by SMS: it is not filled in, the
        // user types what was received.
        Bundle bundle = getArguments();
        // Without arguments the labels keep the layout's text; with them, a missing key shows an
        // empty string, and the fee still gets the Rs prefix, e.g. Regfees "100" shows the Rs
        // string, a space and "100".
        if (bundle != null) {
            lblUserName.setText(bundle.getString("username", ""));
            lblMobileNo.setText(bundle.getString("mobileno", ""));
            lblRegFees.setText(getString(R.string.Rs) + " " + bundle.getString("Regfees", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Only blank input is refused: trimming means spaces alone count as empty, and the
                // error stays on the field until a valid tap clears it.
                if (TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    inOTP.setError("Enter the OTP");
                } else {
                    // Clearing the old error before sending keeps a stale message off the field
                    // during the request.
                    inOTP.setError(null);
                    hideKeyBoard(getActivity());
                    callService();
                }
                break;
        }
    }

    private void callService() {
        // The credentials come from preferences, URI-encoded, and the OTP is appended as typed
        // after trimming.
        String url = "http://portal.example/apk/dmtregister.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&otp=" + txtOTP.getText().toString().trim();
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "dmtregister.php?", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Answers without a status, or with another tag, are ignored, so a response from a
            // different request sharing this listener does nothing here.
            if (jsonObject.has("status") && requestTag.equals("dmtregister.php?")) {
                String st = Helper.getJsonObjectValueForString(jsonObject, "status");
                String message = Helper.getJsonObjectValueForString(jsonObject, "message");
                // Status is compared ignoring case, so "SUCCESS" also counts.
                if (st.equalsIgnoreCase("success")) {
                    Snackbar.make(lnrRoot, message, Snackbar.LENGTH_LONG).show();
                    // Popping the back stack leaves this form once registration succeeds.
                    getFragmentManager().popBackStack();
                } else {
                    // The form stays so the user can correct the OTP and tap again.
                    Snackbar.make(lnrRoot, message, Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // An unparsable answer gets the general message rather than the server's text.
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        // Nothing beyond the parent's handling is done for a failed request.
        super.onErrorResponse(requestTag, requestCode, error);
    }
}
