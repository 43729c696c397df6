/*
 * Pays an electricity bill. It collects a service number, customer name, customer mobile, amount
 * and region, and sends them to the utility-bill endpoint as an HTTP GET through WebService.
 * onClick checks the form and sends the request. onActivityResult handles contact picking, its
 * permission step, and a PIN-step result that sends the same request again. onSuccessResponse
 * reads the JSON reply and either shows its message with the form cleared or shows it in a
 * Snackbar. The region spinner's position is sent as a one-based code, and the bill type is fixed
 * at 1. Replies are matched by the "rechargeapi.php?" tag.
 */
package brabevik.recharge.ui.fragments.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.webservice.WebService;

public class EBBillPay extends FragmentParent implements View.OnClickListener {

    private static final String TAG = "EBBillPay";
    private View rootView;
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private EditText txtAmount;
    /**
     * Permission list handed to PermissionsActivity when contacts access is missing.
     */
    private final String PERMISSIONS[] = {Manifest.permission.READ_CONTACTS};
    /**
     * Region selector. Its zero-based position plus one becomes the "code" request parameter.
     */
    private AppCompatSpinner spinner;
    private EditText txtServiceNumber, txtName;

    public EBBillPay() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eb_bill, container, false);
        init();
        return rootView;
    }

    private void init() {
        // Sets the toolbar title through FragmentParent before binding views.
        setupToolbar(getAppCompatActivity(), "EB Bill Pay");
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = (EditText) rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
        txtServiceNumber = (EditText) rootView.findViewById(R.id.txtServiceNumber);
        txtName = (EditText) rootView.findViewById(R.id.txtName);
        spinner = (AppCompatSpinner) rootView.findViewById(R.id.spinnerEBRegion);


        // Only the contacts icon and the pay button get click handlers. The spinner is read
        // directly at pay time.
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnPayBill).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Any clicked id other than the two handled here does nothing.
        switch (v.getId()) {
            case R.id.imgContacts:
                startPermissionsActivity();
                break;
            case R.id.btnPayBill:
                hideKeyBoard(getActivity());
                String mobileNumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                String serviceNumber = txtServiceNumber.getText().toString().trim();
                String name = txtName.getText().toString().trim();
                // Converts the selection to a one-based code. For example, the third region
                // (position 2) is sent as code=3.
                int position=spinner.getSelectedItemPosition()+1;

                // Fields are checked in the order service number, name, mobile, amount. The first
                // empty one gets an error and focus, and nothing is sent.
                if (serviceNumber.length() == 0) {
                    txtServiceNumber.setError("Please enter the service number.");
                    txtServiceNumber.requestFocus();
                } else if (name.length() == 0) {
                    txtName.setError("Please enter the customer name.");
                    txtName.requestFocus();
                }
                else if (mobileNumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the customer mobile number.");
                    txtMobileNumber.requestFocus();
                }else if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else {
                    // Stops before building the request when there is no connection, keeping the
                    // entered values.
                    if (!InternetUtils.isConnected(getAppCompatActivity())) {
                        Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // Credentials, name and mobile are URL-encoded. The service number and amount
                    // are appended as typed, and billtype is fixed to 1.
                    String url = "http://api.topup.example/apk/utilitybill.php?" + "uname=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                            "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) +
                            "&billtype="+"1"+"&sec=" + serviceNumber +
                            "&cname=" + Uri.encode(name) +
                            "&cmob=" + Uri.encode(mobileNumber) +
                            "&bamount=" + amount +
                            "&code="+position+
                            "&mobapi=apk";
                    // The tag passed here is "rechargeapi.php?", the same tag onSuccessResponse
                    // checks. That is how this utility-bill reply reaches the JSON handling below.
                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                            url, new HashMap<String, String>(), this, true);
                }
        }
    }

    /**
     * Opens the contact picker when READ_CONTACTS is granted. Otherwise it goes through
     * PermissionsActivity, whose result arrives under REQUEST_NEEDED_PERMISSION.
     */
    private void startPermissionsActivity() {
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        } else {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), REQUEST_NEEDED_PERMISSION, PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the customer
        // mobile field as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NEEDED_PERMISSION:
                    if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                    }
                    break;
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    // For each row of the picked contact, the phone table is queried by that
                    // contact's id. The last number read is written into the customer mobile
                    // field, so a contact with two numbers gives the second.
                    Cursor mCursor = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String num = null;
                    while (mCursor.moveToNext()) {
                        mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String hasPhone = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER arrives as text and is parsed. When it is not 1, no
                        // phone lookup runs and num keeps its previous value, null at first.
                        if (Integer.parseInt(hasPhone) == 1) {
                            Cursor phones = getAppCompatActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            while (phones.moveToNext()) {
                                num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        txtMobileNumber.setText(num);
                    }
                    break;
                case TO_PIN:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Runs only when the result names this class in "from", so PIN results
                            // tied to other screens are left alone here.
                            if ((bundle.containsKey("from"))
                                    && (bundle.getString("from").equalsIgnoreCase(this.getClass().getName()))) {
                                String mobileNumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String serviceNumber = txtServiceNumber.getText().toString().trim();
                                String name = txtName.getText().toString().trim();

                                // Rebuilds the bill request from the current field values. It
                                // repeats the onClick request without re-running the field checks
                                // or the connectivity check, so the form must still be filled when
                                // this result arrives.
                                String url = "http://api.topup.example/apk/utilitybill.php?" + "uname=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                                        "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) +
                                        "&billtype="+"1"+"&sec=" + serviceNumber +
                                        "&cname=" + Uri.encode(name) +
                                        "&cmob=" + Uri.encode(mobileNumber) +
                                        "&bamount=" + amount +
                                        "&code=" + (spinner.getSelectedItemPosition() + 1) +
                                        "&mobapi=apk";
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                                        url, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccessResponse(String requestTag, int status, String responseString) {
        super.onSuccessResponse(requestTag, status, responseString);
        try {
            if (requestTag.equalsIgnoreCase("rechargeapi.php?")) {
                // The reply must be JSON. A body that does not parse throws, and the catch block
                // shows the generic Snackbar.
                JSONObject jsonObject = new JSONObject(responseString);
                // A reply without a "status" key shows nothing and leaves the form as it is.
                if (jsonObject.has("status")) {
                    String statusString = Helper.getJsonObjectValueForString(jsonObject, "status");
                    // "success" is compared ignoring case. A success with no "message" shows
                    // nothing and does not clear the form.
                    if (statusString.equalsIgnoreCase("success")) {
                        if (jsonObject.has("message")) {
                            showAlert(null, Helper.getJsonObjectValueForString(jsonObject, "message"));
                            txtMobileNumber.setText("");
                            txtAmount.setText("");
                            // Only the text fields are cleared. The region spinner keeps its
                            // current choice for the next bill.
                            txtServiceNumber.setText("");
                            txtName.setText("");

                        }
                    } else {
                        // Any other status shows the server's message in a Snackbar and keeps the
                        // form, so the values can be corrected and sent again.
                        if (jsonObject.has("message")) {
                            Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Covers JSON parse failures and any other exception raised while handling the reply.
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Leaves error responses entirely to FragmentParent.
     */
    @Override
    public void onErrorResponse(String requestTag, int status, String responseString) {
        super.onErrorResponse(requestTag, status, responseString);

    }
}
