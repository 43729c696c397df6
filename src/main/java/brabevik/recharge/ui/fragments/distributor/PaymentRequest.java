/*
 * Collects and submits a payment request. Creating the view fetches the available payment modes,
 * then fills the mode spinner from them and the type spinner from a fixed two-entry list. The two
 * spinners' selections set the mode ID and type sent with the request. The button validates four
 * text fields in order and, when all are filled and a connection exists, sends them with the
 * stored credentials and user type. onSuccessResponse tells the mode-list reply from the submit
 * reply by tag, and a successful submit clears the fields and shows the server's message.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.PaymentMode;
import brabevik.recharge.webservice.WebService;

public class PaymentRequest extends FragmentParent {

    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;
    @BindView(R.id.spinnerPaymentMode)
    Spinner spinnerPaymentMode;
    @BindView(R.id.spinnerPaymentType)
    Spinner spinnerPaymentType;
    @BindView(R.id.txtRequestAmount)
    EditText txtRequestAmount;
    @BindView(R.id.txtRemarks)
    EditText txtRemarks;
    @BindView(R.id.btnPaymentRequest)
    AppCompatButton btnPaymentRequest;
    @BindView(R.id.txtRequestNumber)
    EditText txtRequestNumber;
    @BindView(R.id.txtNotes)
    EditText txtNotes;
    /**
     * Both adapters are created only once the mode list arrives, so neither spinner offers choices
     * before that.
     */
    ArrayAdapter<String> paymentModeAdapter, paymentTypeAdapter;
    /**
     * Parsed mode list; its Results order matches paymentMode and the mode spinner's positions.
     */
    PaymentMode paymentModeList;
    String[] paymentMode;
    /**
     * Fixed type choices; a position in the type spinner indexes this array directly.
     */
    String[] paymentTypes = {"NORMAL", "DMT"};
    /**
     * Null until the respective spinner reports a selection; the submit URL uses them as they
     * stand.
     */
    String selectedPaymentMode, selectedPaymentType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_request, container, false);
        ButterKnife.bind(this, view);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.payment_request));
        init();
        return view;
    }

    private void init() {
        getPaymentMode();

    }

    @OnItemSelected({R.id.spinnerPaymentMode, R.id.spinnerPaymentType})
    void onItemSelected(AppCompatSpinner spinner, int position) {
        if (spinner == spinnerPaymentMode) {
            // The mode spinner gets an adapter only after paymentModeList is set, so by the time
            // it reports a position, Results holds an entry at that index.
            selectedPaymentMode = paymentModeList.Results.get(position).ID;
        } else if (spinner == spinnerPaymentType) {
            // For example, position 1 gives DMT.
            selectedPaymentType = paymentTypes[position];
        }
        Log.d("selectedPaymentMode", "OnSpinnerItemSelected() called with: position = [" + selectedPaymentMode + "]");
    }

    void getPaymentMode() {
        // Sent with tag paymentMode.php?, which onSuccessResponse uses to fill both spinners.
        String requestURL = "http://portal.topup.example/apk/paymentMode.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentMode.php?", requestURL, new HashMap<String, String>(), this, true);
    }

    @OnClick(R.id.btnPaymentRequest)
    void OnbtnClick() {
        hideKeyBoard(getActivity());
        String reqAmount = txtRequestAmount.getText().toString().trim();
        String remarks = txtRemarks.getText().toString().trim();
        String refNum = txtRequestNumber.getText().toString().trim();
        String notes = txtNotes.getText().toString().trim();
        // Fields are checked in the order amount, remarks, request number, notes; only the first
        // empty one gets an error and focus, and nothing is sent.
        if (reqAmount.length() == 0) {
            txtRequestAmount.setError("Please enter amount.");
            txtRequestAmount.requestFocus();
        } else if (remarks.length() == 0) {
            txtRemarks.setError("Please enter remarks.");
            txtRemarks.requestFocus();
        } else if (refNum.length() == 0) {
            txtRequestNumber.setError("Please enter request number.");
            txtRequestNumber.requestFocus();

        } else if (notes.length() == 0) {
            txtNotes.setError("Please enter notes.");
            txtNotes.requestFocus();
        } else {
            if (!InternetUtils.isConnected(getAppCompatActivity())) {
                Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
                return;
            } else {
                // Credentials and the free-text fields are URL-encoded; the amount, the user type
                // read from preferences and the two spinner selections are inserted as they are.
                String requestURL = "http://portal.topup.example/apk/paymentreq.php?username=" +
                        Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                        "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) +
                        "&&paymentAmount=" + reqAmount +
                        "&&utype=" + RechargePreferences.getStringValue(getAppCompatActivity(), "userType") +
                        "&&remarks=" + Uri.encode(remarks) +
                        "&&paymentmode=" + selectedPaymentMode +
                        "&transnum=" + Uri.encode(refNum) +
                        "&notes=" + Uri.encode(notes) +
                        "&paytype=" + selectedPaymentType;

                // Tag paymentreq.php? sends the reply to the submit branch of onSuccessResponse.
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentreq.php?", requestURL, new HashMap<String, String>(), this, true);

            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase("paymentMode.php?")) {
                        // Gson maps the whole reply onto PaymentMode, whose own status field is
                        // checked again before its Results are used.
                        paymentModeList = new Gson().fromJson(jsonObject.toString(), PaymentMode.class);
                        if (paymentModeList.status.equalsIgnoreCase("success")) {
                            paymentMode = new String[paymentModeList.Results.size()];
                            for (int i = 0; i < paymentModeList.Results.size(); i++) {
                                // Each PAYMENTMODE label goes to the same index as its Results
                                // entry, keeping labels and IDs aligned.
                                paymentMode[i] = paymentModeList.Results.get(i).PAYMENTMODE;
                            }
                            paymentModeAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentMode);
                            spinnerPaymentMode.setAdapter(paymentModeAdapter);
                            // The type adapter is set here too, so type choices appear only after
                            // the mode list has loaded.
                            paymentTypeAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentTypes);
                            spinnerPaymentType.setAdapter(paymentTypeAdapter);


                        }
                    } else if (tag.equalsIgnoreCase("paymentreq.php?")) {
                        if (jsonObject.has("message")) {
                            // Inputs are cleared only when the success reply carries a message;
                            // spinner selections are kept for the next request.
                            txtRequestAmount.setText("");
                            txtRemarks.setText("");
                            txtRequestNumber.setText("");
                            txtNotes.setText("");
                            showAlert(null, Helper.getJsonObjectValueForString(jsonObject, "message"));
                        }
                    }
                } else if (jsonObject.has("message")) {
                    // A failure reply shows the server's message; one without a message shows
                    // nothing.
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Parse errors show this Snackbar directly; onErrorResponse below adds nothing to the
            // parent's handling.
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        // Network errors get only the parent's handling here; no Snackbar is shown.
        super.onErrorResponse(tag, statusCode, response);

    }

}
