/*
 * Runs a mobile prepaid recharge form. It collects a number, an operator chosen from ListOptions
 * and an amount, sends them as an HTTP GET through WebService, and shows the plain-text reply in
 * an alert. onClick checks the input and builds the request. onActivityResult stores the chosen
 * operator, fills the number from a picked contact (after a READ_CONTACTS check), and resends the
 * request when a matching PIN-step result arrives. The operator key is held in rechargeKey between
 * these callbacks and is cleared, along with the form, after a successful reply.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.webservice.WebService;

public class MobileRecharge extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private LinearLayout lnrRoot;
    private EditText txtMobileNumber;
    private EditText txtAmount;
    /**
     * Permission list handed to PermissionsActivity when contacts access is missing.
     */
    private final String PERMISSIONS[] = {Manifest.permission.READ_CONTACTS};
    private TextView lblOperator;
    /**
     * Provider key from the operator list. Empty means no operator is chosen, and the recharge
     * button then stops with a Snackbar.
     */
    private String rechargeKey = "";

    public MobileRecharge() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);
        init();
        return rootView;
    }

    /**
     * Binds the form views and sends clicks on the operator row, contacts icon and recharge button
     * to onClick. It relies on rootView having just been inflated.
     */
    private void init() {
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);

        txtMobileNumber = (EditText) rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
        lblOperator = (TextView) rootView.findViewById(R.id.lblOperator);
        rootView.findViewById(R.id.lnrOperator).setOnClickListener(this);
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnRecharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.lnrOperator:
                Intent intent = new Intent(getAppCompatActivity(), ListOptions.class);
                // The "mobile" option tells ListOptions which operator list to show. The choice
                // returns under SELECT_OPERATOR.
                intent.putExtra("recharge_option", "mobile");
                startActivityForResult(intent, SELECT_OPERATOR);
                break;
            case R.id.imgContacts:
                startPermissionsActivity();
                break;
            case R.id.btnRecharge:
                // Checks run in the order number, operator, amount, and only the first missing
                // value is reported. For example, a filled number with no operator shows only the
                // operator Snackbar, even if the amount is also empty.
                hideKeyBoard(getActivity());
                String mobileNumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                if (mobileNumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the mobile number.");
                    txtMobileNumber.requestFocus();
                } else if (rechargeKey.length() == 0) {
                    Snackbar.make(lnrRoot, "Please select the operator.", Snackbar.LENGTH_LONG).show();
                } else if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else {
                    // Stops before any request when there is no connection, keeping the entered
                    // values.
                    if (!InternetUtils.isConnected(getAppCompatActivity())) {
                        Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // Username, password and number are URL-encoded, while the provider key and
                    // amount are appended as held. This request also carries a trailing version
                    // parameter.
                    String url = "http://api.topup.example/rechargeapi.php?" + "uname=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                            "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) +
                            "&provider=" + rechargeKey + "&mobno=" + Uri.encode(mobileNumber) + "&amount=" + amount + "&mobapi=apk"+"&version=3.6";
                    // The "rechargeapi.php?" tag lets onSuccessResponse recognise the reply. This
                    // fragment is passed as the callback.
                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                            url, new HashMap<String, String>(), this, true);
                }
                break;
        }
    }

    /**
     * Opens the contact picker when READ_CONTACTS is granted. Otherwise it asks through
     * PermissionsActivity, whose result returns under REQUEST_NEEDED_PERMISSION and then opens the
     * picker.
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
    public void onSuccessResponse(String requestTag, int status, String responseString) {
        super.onSuccessResponse(requestTag, status, responseString);
        try {
            // Handles only replies tagged "rechargeapi.php?". The trimmed body is shown in an
            // alert titled "Recharge", and any exception is printed to the log rather than shown.
            if (requestTag.equalsIgnoreCase("rechargeapi.php?")) {
                showAlert("Recharge", responseString.trim());
                txtMobileNumber.setText("");
                txtAmount.setText("");
                // Resets the operator label and key together, so the next recharge has to choose
                // an operator again.
                lblOperator.setText("Select Operator");
                rechargeKey = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Leaves error responses entirely to FragmentParent.
     */
    @Override
    public void onErrorResponse(String requestTag, int status, String responseString) {
        super.onErrorResponse(requestTag, status, responseString);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored for every request code, so cancelling the operator list keeps
        // the previous operator.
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
                    // contact's id. The last number read fills the number field, so a contact with
                    // two numbers gives the second.
                    Cursor mCursor = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String num = null;
                    while (mCursor.moveToNext()) {
                        mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String hasPhone = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is text and is parsed. When it is not 1, no phone query
                        // runs and num keeps its earlier value, null for the first row.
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
                case SELECT_OPERATOR:

                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The "mobile" extra is the operator name shown on screen. The
                            // "recharge_key" extra is the value sent as provider.
                            if (bundle.containsKey("mobile")) {
                                lblOperator.setText(bundle.getString("mobile"));
                            }
                            if (bundle.containsKey("recharge_key")) {
                                rechargeKey = bundle.getString("recharge_key");
                            }
                        }
                    }

                    break;
                case TO_PIN:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Acts only when "from" names this class, so a PIN result tied to
                            // another screen sends nothing from here.
                            if ((bundle.containsKey("from"))
                                    && (bundle.getString("from").equalsIgnoreCase(this.getClass().getName()))) {
                                // Rebuilds the request from the current fields and rechargeKey.
                                // This URL goes to the apk path and has no version parameter,
                                // unlike the one built in onClick.
                                String mobileNumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String url = "http://api.topup.example/apk/rechargeapi.php?" + "uname=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                                        "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) +
                                        "&provider=" + rechargeKey + "&mobno=" + Uri.encode(mobileNumber) + "&amount=" + amount + "&mobapi=apk";
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?",
                                        url, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                    break;
            }

        }

    }
}
