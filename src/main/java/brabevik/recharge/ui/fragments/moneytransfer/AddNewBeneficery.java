/*
 * Registers a money-transfer beneficiary for a remitter and confirms it with an OTP when the
 * server asks for one. The remitter's id and mobile number arrive as fragment arguments. On
 * creation it loads the bank list so a picker activity can offer it. The picker's result fills
 * lblOperator and stIfsc through onActivityResult, and a name-lookup activity with request code
 * 321 can fill the beneficiary name. Save validates the inputs and sends a B_Register request. If
 * the result comes back unverified, the returned beneficiary id is kept and an OTP dialog drives
 * the validate and resend requests. All requests share onSuccessResponse, which branches on the
 * tag passed to doRequestwithGET, so each tag and its matching branch string must stay in step.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.BankListData;
import brabevik.recharge.ui.BankListOptions;
import brabevik.recharge.ui.fragments.BankAccountHolderName;
import brabevik.recharge.webservice.WebService;

public class AddNewBeneficery extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private TextInputLayout inBeneficeryName, inAccountNo;
    private EditText txtAccountNo, txtBeneficeryName,txtIfscCode;

    private Button btnSave,btGetName;
    private LinearLayout lnrOperator;
    /**
     * strRemitterID and strMobileNO come from the arguments and stay null if absent;
     * strBeneficeryID is set only by an unverified register response and is then used by both OTP
     * requests.
     */
    private String strRemitterID, strMobileNO,strBeneficeryID;
    private LinearLayout lnrRoot;
    /**
     * Created by showOTPAlert and dismissed when OTP validation succeeds.
     */
    private Dialog otpAlert;
    /**
     * Refilled on every bank-list response and passed whole to the picker activity.
     */
    private ArrayList<BankListData> bankListData = new ArrayList<>();
    private TextView lblOperator;
    /**
     * Holds the IFSC returned by the picker; it stays empty until a bank is chosen and is sent as
     * bifsc.
     */
    String stIfsc = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_beneficery, container, false);

        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Add Beneficery");
        // An arguments Bundle must be present; the "id" and "mobile" keys inside it are optional.
        if (getArguments().getString("id") != null)
            strRemitterID = getArguments().getString("id");
        if (getArguments().getString("mobile") != null)
            strMobileNO = getArguments().getString("mobile");
        txtAccountNo = (EditText) rootView.findViewById(R.id.txtAccountNo);
        txtBeneficeryName = (EditText) rootView.findViewById(R.id.txtBeneficeryName);
        inAccountNo = (TextInputLayout) rootView.findViewById(R.id.inAccountNo);
        inBeneficeryName = (TextInputLayout) rootView.findViewById(R.id.inBeneficeryName);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        lnrOperator = (LinearLayout) rootView.findViewById(R.id.lnrOperator);
        lblOperator = (TextView) rootView.findViewById(R.id.lblOperator);
        lnrOperator.setOnClickListener(this);
        btGetName = (Button) rootView.findViewById(R.id.btnGetName);
        btGetName.setOnClickListener(this);
        // The bank list is requested up front; if the picker is opened before the response
        // arrives, it receives an empty list.
        callBankService();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                validate();
                break;

                case R.id.btnGetName:
                validateGetName();
                break;


            case R.id.lnrOperator:
                Intent intent = new Intent(getAppCompatActivity(), BankListOptions.class);
                intent.putParcelableArrayListExtra("BankListArrayList",bankListData);
                // The picker's choice comes back in onActivityResult under SELECT_OPERATOR.
                startActivityForResult(intent,SELECT_OPERATOR);
                break;
        }
    }

    private void validate() {
        // Checks run in a fixed order (account number, bank, then name), and only the first
        // failure is reported.
        if (TextUtils.isEmpty(txtAccountNo.getText().toString().trim())) {
            inAccountNo.setError("Enter Account No");
        } else if (lblOperator.getText().toString().equals("Select Bank")){
            Toast.makeText(getActivity(), "Please select Bank", Toast.LENGTH_LONG).show();
        }
        else  if (TextUtils.isEmpty(txtBeneficeryName.getText().toString().trim())) {
            inBeneficeryName.setError("Please enter the name");
        }
        else {
            hideKeyBoard(getActivity());
            callWebSerivce();
        }
    }

    private void validateGetName() {
        if (TextUtils.isEmpty(txtAccountNo.getText().toString().trim())) {
            inAccountNo.setError("Enter Account No");
        } else if (lblOperator.getText().toString().equals("Select Bank")){
            Toast.makeText(getActivity(), "Please select Bank", Toast.LENGTH_LONG).show();
        } else {

            // No web request is made here; the lookup activity returns a name under request code
            // 321, which onActivityResult copies into txtBeneficeryName.
            Intent intent = new Intent(getAppCompatActivity(), BankAccountHolderName.class);
            intent.putExtra("AccountNo", txtAccountNo.getText().toString().trim());
            intent.putExtra("Ifsc", stIfsc);
            intent.putExtra("Bank", lblOperator.getText().toString());
            startActivityForResult(intent,321);

        }
    }

    private void callWebSerivce() {
                // The account number, IFSC, remitter id and mobile are appended as they are, while
                // the credentials and beneficiary name go through Uri.encode.
                String url ="http://login.rechargehost.example/apk/dmtapi_v1.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&dmt=B_Register&baccount="+txtAccountNo.getText().toString().trim()+"&bifsc="+stIfsc+"&remitter_id="+strRemitterID+"&remitter_mobile="+strMobileNO+"&bname="+Uri.encode(txtBeneficeryName.getText().toString());
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"addbeneficery", url, new HashMap<String, String>(), this,true);
    }

    private void callBankService() {
        String url = "http://login.rechargehost.example/apk/DMT_ifsc.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"DMT_ifsc.php?",url,new HashMap<String, String>(),this,true);
    }

    private void callGetNameService() {
        String url = "http://login.rechargehost.example/apk/DMT_ifsc.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"DMT_ifsc.php?",url,new HashMap<String, String>(),this,true);

    }
    @Override
    public void onSuccessResponse(String requestType, int statusCode, String response) {
        super.onSuccessResponse(requestType, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String strStatus = Helper.getJsonObjectValueForString(jsonObject,"status");
                if (strStatus.equalsIgnoreCase("success")) {
                    // Tags are compared case-sensitively here, so each one must match the string
                    // passed to doRequestwithGET exactly.
                    if (requestType.equals("addbeneficery")) {
                        if (jsonObject.has("Results")) {
                            JSONObject result = jsonObject.getJSONObject("Results");
                            // Only the string "0" counts as unverified; if is_verified came back
                            // as a JSON number, get would return an Integer and this would take
                            // the else branch.
                            if (result.get("is_verified").equals("0")){
                                strBeneficeryID = result.getString("Beneficiary_id");
                                showOTPAlert();
                            } else {
                                Snackbar.make(lnrRoot,result.getString("message"),Snackbar.LENGTH_LONG).show();
                                // An already-verified beneficiary needs no OTP, so the fragment
                                // returns to the previous screen.
                                getFragmentManager().popBackStack();
                            }
                        }
                    } else if (requestType.equals("validateOTP")){
                        JSONObject result = jsonObject.getJSONObject("Results");
                        hideKeyBoard(getActivity());
                        // otpAlert is set here because validateOTP requests are only sent from the
                        // dialog's confirm button.
                        otpAlert.dismiss();
                        Snackbar.make(lnrRoot, result.getString("message"), Snackbar.LENGTH_LONG).show();
                        getFragmentManager().popBackStack();
                    } else if (requestType.equals("resendOTP")) {
                        JSONObject result = jsonObject.getJSONObject("Results");
                        hideKeyBoard(getActivity());
                        Snackbar.make(lnrRoot, result.getString("message"), Snackbar.LENGTH_LONG).show();
                    } else if (requestType.equals("DMT_ifsc.php?") && jsonObject.has("Results")) {
                        JSONArray bankData = jsonObject.getJSONArray("Results");
                        Gson gson = new Gson();
                        // The list is cleared before refilling, so repeated responses do not
                        // duplicate banks.
                        bankListData.clear();
                        if (bankData.length() > 0) {
                            for (int i = 0; i < bankData.length() ; i++) {
                                BankListData data = gson.fromJson(bankData.getJSONObject(i).toString(), BankListData.class);
                                bankListData.add(data);
                            }
                          // Logs the first bank's name; the length check above keeps get(0) within
                          // range.
                          Log.e("LISTDATA",bankListData.get(0).Bank);
                        }
                    }
                }
                else if (strStatus.equalsIgnoreCase("error")) {
                    if (jsonObject.has("Results")) {
                        JSONObject error = jsonObject.getJSONObject("Results");
                        if (requestType.equals("addbeneficery")) {
                            Snackbar.make(lnrRoot, error.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if(requestType.equals("validateOTP")) {
                            Snackbar.make(lnrRoot, error.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (requestType.equals("resendOTP")) {
                            Snackbar.make(lnrRoot, error.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }catch (JSONException e)

        {
            e.printStackTrace();
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    private void showOTPAlert() {
        // Each call builds a new dialog and replaces the previous reference; the dialog is
        // cancelable, so it can close without validating.
        otpAlert = new Dialog(getAppCompatActivity(),R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        otpAlert.setContentView(R.layout.alert_validate_beneficery);
        final EditText txtOTP = (EditText) otpAlert.findViewById(R.id.txtOTP);
        final Button btnConfirm = (Button) otpAlert.findViewById(R.id.btnConfirm);
        final Button btnResend = (Button) otpAlert.findViewById(R.id.btnResend);
        btnConfirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // An empty OTP is never sent; only a Snackbar is shown.
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    hideKeyBoard(txtOTP,getActivity());
                    callOTPValidateService(txtOTP.getText().toString().trim());
                } else {
                    hideKeyBoard(txtOTP,getActivity());
                    Snackbar.make(lnrRoot,"Invalid OTP",Snackbar.LENGTH_LONG).show();
                }
            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard(txtOTP,getActivity());
                callResendOTPService();
            }
        });
        otpAlert.show();
    }

    private void callOTPValidateService(String s) {
        // The OTP is appended without encoding and is paired with the beneficiary id saved from
        // the register response.
        String url = "http://login.rechargehost.example/apk/dmtapi_v1.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&dmt=B_OTPVal&remitter_id="+strRemitterID+"&beneficiary_id="+strBeneficeryID+"&beneficiary_otp="+s;
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"validateOTP", url, new HashMap<String, String>(), this,true);
    }

    @Override
    public void onErrorResponse(String requestType, int statusCode, String response) {
        // Network errors are left to the parent handler; unlike success responses, no Snackbar is
        // shown here.
        super.onErrorResponse(requestType, statusCode, response);
    }

    private void callResendOTPService() {
        // Resending reuses the same remitter and beneficiary ids; a success only shows the server
        // message and keeps the dialog open.
        String url = "http://login.rechargehost.example/apk/dmtapi_v1.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&dmt=B_ResendOTP&remitter_id="+strRemitterID+"&beneficiary_id="+strBeneficeryID;
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"resendOTP", url, new HashMap<String, String>(), this,true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

         // Cancelled or failed activity results are ignored for both request codes.
         if (resultCode == Activity.RESULT_OK) {
             switch (requestCode) {
                 case SELECT_OPERATOR:
                     if (result != null) {
                         Bundle extra = result.getExtras();
                         if (extra != null) {
                             // The picker returns the bank under the key "bank" and the IFSC under
                             // "Ifsc"; either key may be absent, in which case that value keeps
                             // its old content.
                             if (extra.containsKey("bank")) {
                                 lblOperator.setText(extra.getString("bank"));
                             }
                             if (extra.containsKey("Ifsc")) {
                                 stIfsc = extra.getString("Ifsc");
                             }

                         }
                     }
                     break;

                 // 321 matches the request code used in validateGetName; a missing "name" extra
                 // leaves the typed name unchanged.
                 case 321:
                     if (result != null) {
                         Bundle extra = result.getExtras();
                         if (extra != null) {
                             if (extra.containsKey("name")) {
                                 txtBeneficeryName.setText(extra.getString("name"));
                             }
                         }
                     }
             }
         }
    }
}
