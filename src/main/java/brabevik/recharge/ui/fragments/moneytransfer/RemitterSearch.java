/*
 * Entry screen for money transfer: it shows the transfer balance from a dashboard request, looks
 * up a remitter by mobile number, and opens the report and statement screens. Three request tags
 * meet in onSuccessResponse. "dmtdashboard.php?" updates the balance label and stops the spinning
 * refresh icon. "dmtapi_v1.php?" routes a search to the beneficiary details, the registration
 * screen or an OTP dialog depending on status, and "OTP" completes that validation. A found or
 * validated remitter's number is stored under the "mobile" preference before ShowBeneficeryDetails
 * opens, and an error status clears it.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class RemitterSearch extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private TextInputLayout inBeneficeryNO;
    private EditText txtBeneficeryNO;
    private Button btnContinue,btnReport,btnDmtStatement;
    /**
     * Anchor view for every Snackbar shown by this fragment.
     */
    private View lnrRoot;
    private Dialog otpAlert;
    private TextView lblBalance;
    /**
     * Spins while a balance request is pending. It is started in onClick and stopped only by the
     * clearAnimation calls in init and in the dashboard response branch.
     */
    private ImageView imgRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_beneficery, container, false);
        init();
        return rootView;
    }

    /**
     * Sends a balance request, binds the views and shows any "Balance" argument at once. Then
     * performClick on the refresh icon starts the spin and sends a second balance request, so each
     * creation issues two. getArguments() is dereferenced directly, so a Bundle must be supplied.
     */
    private void init() {
        callBalService();
        setupToolbar(getAppCompatActivity(), "Money Transfer");
        imgRefresh=(ImageView)rootView.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        lblBalance = (TextView) rootView.findViewById(R.id.lblBalance);
        if(getArguments().containsKey("Balance")){
        String str=getArguments().getString("Balance");
        lblBalance.setText(str);
            imgRefresh.clearAnimation();
        }

        inBeneficeryNO = (TextInputLayout) rootView.findViewById(R.id.inBeneficeryNO);
        txtBeneficeryNO = (EditText) rootView.findViewById(R.id.txtBeneficeryNO);
        btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        btnReport=(Button)rootView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);

        btnDmtStatement=(Button)rootView.findViewById(R.id.btnDmtStatement);
        btnDmtStatement.setOnClickListener(this);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);

        // Must follow setOnClickListener on imgRefresh; before that, the click would have no
        // handler to run.
        imgRefresh.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDmtStatement:
                setFragment(new DmtTransfer(),null);
                break;
            case R.id.btnReport:
                // With an empty field, Report gets no arguments and sends an empty remitter
                // filter. Otherwise the raw text goes under "MobileNO", the key Report reads.
                String mobileNo=txtBeneficeryNO.getText().toString();
                if(TextUtils.isEmpty(txtBeneficeryNO.getText())){
                    setFragment(new Report(),null);
                }
                else
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("MobileNO",mobileNo);
                    setFragment(new Report(),bundle);
                }

                break;
            case R.id.btnContinue:
                // Rejects numbers shorter than ten characters or not starting with 6, 7, 8 or 9;
                // longer input passes. For example, "98765" fails the length test, "5123456789"
                // fails the prefix test, and " 9876543210" fails the prefix test because the
                // leading space is not trimmed before these checks.
                String strCheckMobileNo = txtBeneficeryNO.getText().toString();
                if (strCheckMobileNo.length() < 10) {
                    inBeneficeryNO.setError("Invalid MobileNo");
                }
                else if (!strCheckMobileNo.startsWith("9") && !strCheckMobileNo.startsWith("8") && !strCheckMobileNo.startsWith("7") && !strCheckMobileNo.startsWith("6")) {
                    inBeneficeryNO.setError("Invalid MobileNo");
                }
                else if (TextUtils.isEmpty(txtBeneficeryNO.getText().toString().trim())) {
                    inBeneficeryNO.setError("Invalid MobileNo");
                  } else {
                    hideKeyBoard(getActivity());
                    callService();
                }
                break;
            case R.id.imgRefresh:
                // Turns from 30 to 360 degrees around the icon's centre, two seconds per turn,
                // restarting indefinitely until clearAnimation is called.
                RotateAnimation rotateAnimation = new RotateAnimation(30, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(2000);
                imgRefresh.startAnimation(rotateAnimation);
                callBalService();
                break;
        }
    }

    /**
     * Searches for the remitter with the R_Search action. The tag "dmtapi_v1.php?" is the exact
     * literal that onSuccessResponse matches.
     */
    private void callService() {

        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=R_Search&rmobile=" + txtBeneficeryNO.getText().toString().trim();
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "dmtapi_v1.php?", url, new HashMap<String, String>(), this, true);
    }
    /**
     * Adds nothing to the parent's handling, and leaves the refresh icon and the form as they are.
     */
    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        super.onErrorResponse(requestTag, requestCode, error);


    }

    /**
     * Asks the dashboard endpoint for the balance using the stored credentials. The answer arrives
     * under the tag "dmtdashboard.php?".
     */
    private void callBalService() {

        String url = "http://portal.example/apk/dmtdashboard.php?username=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));
        WebService
                .getInstance(getActivity())
                .doRequestwithGET(getActivity(), "dmtdashboard.php?", url, new HashMap<String, String>(), this, true);
    }


    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Responses without "status" are ignored. Status strings are compared ignoring case,
            // while the tags must match exactly.
            if (jsonObject.has("status")) {
                String st = Helper.getJsonObjectValueForString(jsonObject, "status");
                if (requestTag.equals("dmtapi_v1.php?")) {
                    if (st.equalsIgnoreCase("success")) {
                         if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Only the presence of data.remitter is checked. The typed number is
                            // saved under "mobile" before the details screen opens.
                            if (data.has("remitter")) {
                                RechargePreferences.setStringValue(getAppCompatActivity(), "mobile", txtBeneficeryNO.getText().toString());
                                setFragment(new ShowBeneficeryDetails(),null);
                            }
                        }
                    } else if (st.equalsIgnoreCase("RNF")) {
                         // RNF hands the typed number to RemitterRegistration under
                         // "mobilenumber", the key its init reads.
                         Bundle bundle=new Bundle();
                        bundle.putString("mobilenumber",txtBeneficeryNO.getText().toString());
                        setFragment(new RemitterRegistration(),bundle);

                    } else if (st.equalsIgnoreCase("OTP")) {
                         // Shows the OTP dialog with the id from Results. The OTP request later
                         // sends the mobile from the text field, not the rmobile passed here.
                         JSONObject results=jsonObject.getJSONObject("Results");
                         showOTPAlert(results.getString("Remitter_id"),results.getString("rmobile"));
                        Snackbar.make(lnrRoot, results.getString("message"),Snackbar.LENGTH_SHORT).show();
                    }
                    else if (st.equalsIgnoreCase("error")) {
                         // An error status empties the saved "mobile" value and flags the input
                         // field.
                         RechargePreferences.setStringValue(getAppCompatActivity(),"mobile","");
                        inBeneficeryNO.setError("Invalid MobileNo");
                    }
                } else if (requestTag.equals("OTP")) {
                    if (st.equalsIgnoreCase("success")) {
                        if (jsonObject.has("Results")) {
                            JSONObject results = jsonObject.getJSONObject("Results");
                            // Saves the number and opens the details screen, then shows the
                            // message and dismisses the dialog created by showOTPAlert.
                            RechargePreferences.setStringValue(getAppCompatActivity(), "mobile", txtBeneficeryNO.getText().toString());
                            setFragment(new ShowBeneficeryDetails(), null);
                            Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_SHORT).show();
                            otpAlert.dismiss();
                        }

                    } else if (st.equalsIgnoreCase("error")) {
                        JSONObject results = jsonObject.getJSONObject("Results");
                        Snackbar.make(lnrRoot, results.getString("message"), Snackbar.LENGTH_SHORT).show();
                    }
                }
                else if (requestTag.equals("dmtdashboard.php?")) {
                    if (st.equalsIgnoreCase("success")) {
                        if (jsonObject.has("Results")) {
                            JSONObject results = jsonObject.getJSONObject("Results");
                            // The label changes only when DMT_REG is exactly "YES" and a message
                            // is present. Any other success leaves both the label and the spinner
                            // unchanged.
                            if (results.has("DMT_REG") && results.getString("DMT_REG").equals("YES")) {
                                if (results.has("message")) {
                                    lblBalance.setText(results.getString("message"));
                                    imgRefresh.clearAnimation();
                                }
                            }
                        }
                    } else if (st.equalsIgnoreCase("error")) {
                        imgRefresh.clearAnimation();
                        // Unlike the other error branches, this one reads message from the
                        // top-level object rather than from Results.
                        Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Same dialog as in RemitterRegistration with a different title. A new instance replaces
     * otpAlert on each call, and an empty OTP only shows a snackbar.
     */
    private void showOTPAlert(final String strRemitterId, final String rMobile) {
        otpAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_validate_beneficery, null, false);
        final EditText txtOTP = (EditText) view.findViewById(R.id.txtOTP);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnResend = (Button) view.findViewById(R.id.btnResend);
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setVisibility(View.VISIBLE);
        lblTitle.setText("Validate Remitter");
        otpAlert.setContentView(view);
        btnResend.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    hideKeyBoard(txtOTP, getActivity());
                    callOTPService(strRemitterId,txtOTP.getText().toString().trim());
                }
                else {
                    hideKeyBoard(txtOTP,getActivity());
                    Snackbar.make(lnrRoot, "Invalid OTP", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        otpAlert.show();
    }
    /**
     * Validates the OTP with the R_OTPVal action, reading the mobile from the text field at send
     * time, so the field must still hold the searched number. The answer arrives under the tag
     * "OTP".
     */
    private void callOTPService(String strRemitter_id, String strOTP) {
        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=R_OTPVal&remitter_mobile=" + txtBeneficeryNO.getText().toString().trim() + "&remitter_id=" + strRemitter_id + "&remitter_otp=" + strOTP;
        WebService.getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "OTP", url, new HashMap<String, String>(), this, true);
    }
}
