/*
 * Books a complaint about a transaction from an id and a text the user types. bookComplaint clears
 * old errors, checks both fields are filled and the device is online, then sends one GET tagged
 * TAG_COMPLAINT. On a "success" status, onSuccessResponse clears the form and shows an alert.
 * Otherwise it shows the server's message in a snackbar. Any exception while handling the answer
 * goes through onErrorResponse, which shows a generic error snackbar.
 */
package brabevik.recharge.ui.fragments.transactions;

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

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

/**
 * Books a complaint about one of the retailer's transactions.
 */
public class BookComplaint extends FragmentParent implements View.OnClickListener {

    /**
     * Request tag for the complaint call. onSuccessResponse does not compare it, because this
     * fragment sends only this request.
     */
    private static final String TAG_COMPLAINT = "complaint.php?";

    private View rootView;
    private View lnrRoot;
    private TextInputLayout inLayTransactionId, inLayComplaint;
    private TextInputEditText txtTransactionId, txtComplaint;
    private Button btnBookComplaint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_complaint, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Book Complaint");
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        inLayTransactionId = (TextInputLayout) rootView.findViewById(R.id.inLayTransactionId);
        txtTransactionId = (TextInputEditText) rootView.findViewById(R.id.txtTransactionId);
        inLayComplaint = (TextInputLayout) rootView.findViewById(R.id.inLayComplaint);
        txtComplaint = (TextInputEditText) rootView.findViewById(R.id.txtComplaint);
        btnBookComplaint = (Button) rootView.findViewById(R.id.btnBookComplaint);
        btnBookComplaint.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBookComplaint) {
            bookComplaint();
        }
    }

    private void bookComplaint() {
        hideKeyBoard(getActivity());
        // Old errors are cleared first, so a field fixed since the last try loses its message.
        inLayTransactionId.setError(null);
        inLayComplaint.setError(null);
        // Checks stop at the first false result, so the complaint field is checked only after the
        // id passes.
        if (!validateFieldsEmpty(txtTransactionId, inLayTransactionId, "Enter the transaction ID")) {
            return;
        }
        if (!validateFieldsEmpty(txtComplaint, inLayComplaint, "Enter the complaint")) {
            return;
        }
        // Connectivity is tested after the fields, so missing input is reported even when offline.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Both inputs are trimmed and URI-encoded, so a complaint with spaces, & or line breaks
        // stays one query value.
        String url = "http://portal.topup.example/apk/complaint.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))
                + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"))
                + "&id=" + Uri.encode(txtTransactionId.getText().toString().trim())
                + "&text=" + Uri.encode(txtComplaint.getText().toString().trim());
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), TAG_COMPLAINT, url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An answer without "status" changes nothing on screen.
            if (jsonObject.has("status")) {
                // The message is read before the status test, because both branches below use it.
                String message = Helper.getJsonObjectValueForString(jsonObject, "message");
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    // The fields are cleared only on success, so after a failed booking the typed
                    // text is still there for a retry.
                    txtTransactionId.setText("");
                    txtComplaint.setText("");
                    showAlert(null, message);
                } else if (jsonObject.has("message")) {
                    Snackbar.make(lnrRoot, message, Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onErrorResponse(tag, statusCode, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        // The snackbar text is fixed and ignores the error string it is given.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
