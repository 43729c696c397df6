/*
 * Lets a distributor create a new user account from a six-field form. A tap on the create button
 * runs createUser, which checks each field and the connection, then opens the MPin screen for a
 * result instead of calling the server directly. When onActivityResult gets RESULT_OK for TO_PIN,
 * with a "from" extra naming this class, it builds the newuser request from the form's current
 * values. onSuccessResponse then shows the server message and, on success, clears the form. The
 * fields must therefore keep their values while the PIN screen is open, because they are read only
 * when it returns.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.MPin;
import brabevik.recharge.webservice.WebService;

/**
 * This Fragment is used by the Distributor to create user
 */

public class CreateUser extends FragmentParent implements View.OnClickListener {

    private static final String TAG = "Create User";
    private View rootView;
    LinearLayout lnrRoot;
    TextInputLayout inLayUserName;
    TextInputLayout inLayPassword;
    TextInputLayout inLayMobileNo;
    TextInputLayout inLayShopName;
    TextInputLayout inLayEmailID;
    TextInputLayout inLayCommission;

    TextInputEditText txtUserName;
    TextInputEditText txtPassword;
    TextInputEditText txtMobileNo;
    TextInputEditText txtShopName;
    TextInputEditText txtEmailID;
    TextInputEditText txtCommision;
    private Button btnCancel, btnCreateUser;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_user,container,false);
        init();
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.create_user));
        return rootView;
    }

    /**
     * Looks up and casts each view from rootView, so it must run after inflation in onCreateView.
     * It registers this fragment as the click listener for both buttons, and onClick tells them
     * apart by view id.
     */
    private void init(){
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        inLayUserName = (TextInputLayout) rootView.findViewById(R.id.inLayUserName);
        inLayPassword = (TextInputLayout) rootView.findViewById(R.id.inLayPassword);
        inLayMobileNo = (TextInputLayout) rootView.findViewById(R.id.inLayMobileNo);
        inLayShopName = (TextInputLayout) rootView.findViewById(R.id.inLayShopName);
        inLayEmailID = (TextInputLayout) rootView.findViewById(R.id.inLayEmailID);
        inLayCommission = (TextInputLayout) rootView.findViewById(R.id.inLayCommission);

        txtUserName = (TextInputEditText) rootView.findViewById(R.id.txtUserName);
        txtPassword = (TextInputEditText) rootView.findViewById(R.id.txtPassword);
        txtMobileNo = (TextInputEditText) rootView.findViewById(R.id.txtMobileNo);
        txtShopName = (TextInputEditText) rootView.findViewById(R.id.txtShopName);
        txtEmailID = (TextInputEditText) rootView.findViewById(R.id.txtEmailID);
        txtCommision = (TextInputEditText) rootView.findViewById(R.id.txtCommision);

        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnCreateUser = (Button) rootView.findViewById(R.id.btnCreateUser);

        btnCancel.setOnClickListener(CreateUser.this);
        btnCreateUser.setOnClickListener(CreateUser.this);
    }

    /**
     * Validates the form and checks the connection, then hands off to the PIN screen; the server
     * request itself is sent from onActivityResult.
     */
    private void createUser(){
        hideKeyBoard(getActivity());
        // Checks stop at the first empty field, in form order, so a form with a blank username and
        // a blank email reports only the username.
        if (!validateFieldsEmpty(txtUserName, inLayUserName, "Enter User Name")) {
            return;
        }

        if (!validateFieldsEmpty(txtPassword, inLayPassword, "Enter Password")) {
            return;
        }
        if (!validateFieldsEmpty(txtMobileNo, inLayMobileNo, "Enter MobileNumber")) {
            return;
        }

        if (!validateFieldsEmpty(txtShopName, inLayShopName, "Enter Shop Name")) {
            return;
        }


        if (!validateFieldsEmpty(txtEmailID, inLayEmailID, "Enter Email Id")) {
            return;
        }


        if (!validateFieldsEmpty(txtCommision, inLayCommission, "Enter Commission")) {
            return;
        }


        // Connectivity is checked before the PIN screen opens, so the user is not asked for a PIN
        // when the request could not be sent.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }


        // The user is created only after the MPIN has been confirmed
        Intent intentPIN = new Intent(getAppCompatActivity(), MPin.class);
        // Carries this class's name to the PIN screen; onActivityResult sends the request only
        // when the returned extras carry the same name, so a result meant for another screen
        // creates no user.
        intentPIN.putExtra("from", getClass().getName());
        startActivityForResult(intentPIN, TO_PIN);
    }

    @Override
    public void onSuccessResponse(String requestName, int requestCode, String response) {
        super.onSuccessResponse(requestName, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsonObject, "status");
                // Clearing happens inside the message check, so a success reply without "message"
                // leaves the form filled and shows nothing.
                if (status.equalsIgnoreCase("success")) {
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                        clearTextFields();
                    }
                } else {
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onErrorResponse(requestName, requestCode, e.getMessage());
        }

    }

    @Override
    public void onErrorResponse(String requestName, int requestCode, String response) {
        super.onErrorResponse(requestName, requestCode, response);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Empties the username, password, mobile, shop and email inputs after a successful create.
     */
    void clearTextFields(){
        txtUserName.setText("");
        txtPassword.setText("");
        txtMobileNo.setText("");
        txtShopName.setText("");
        txtEmailID.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the PIN screen being cancelled, does nothing and leaves
        // the form filled for another attempt.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_PIN:
                    if(data != null){
                        Bundle bundle = data.getExtras();
                        // The class name is compared case-insensitively against the "from" extra;
                        // a missing bundle or key skips the request.
                        if(bundle != null && bundle.containsKey("from") &&  bundle.getString("from").equalsIgnoreCase(this.getClass().getName())){
                            // Built from the field values at the moment the PIN screen returns. It
                            // sends the distributor's stored credentials followed by the new
                            // user's name, password, mobile, shop, email and commission.
                            String strURL = "http://api.topup-portal.example/apk/newuser.php?username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName"))+"&password="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&runame="+Uri.encode(txtUserName.getText().toString().trim()) +
                                    "&rpwd="+Uri.encode(txtPassword.getText().toString())+"&rmob="+Uri.encode(txtMobileNo.getText().toString().trim())+"&rshop="+Uri.encode(txtShopName.getText().toString().trim())+"&rmail="+Uri.encode(txtEmailID.getText().toString().trim())+"&rcom="+txtCommision.getText().toString().trim();
                            // "newuser.php?" is the request name passed back to the response
                            // callbacks.
                            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "newuser.php?", strURL, new HashMap<String, String>(), this, true);
                        }
                    }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnCreateUser :
                createUser();
                break;

            case R.id.btnCancel:
                hideKeyBoard(getActivity());
                // Cancel sends nothing and returns to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
                break;
        }
    }

}
