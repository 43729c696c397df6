/*
 * Looks up one transaction by the id the user types and shows it as report rows. checkStatus
 * validates the field and connectivity, clears the previous result, then sends a GET tagged
 * TAG_CHECK_STATUS. onSuccessResponse maps the "Results" array to DmtReportData with Gson and
 * shows it through a ReportListAdapter. A failure status shows the server's message. Parse errors
 * and failed requests both end in a generic snackbar through onErrorResponse.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.ReportListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.DmtReportData;
import brabevik.recharge.webservice.WebService;

/**
 * Looks up one of the retailer's transactions by its id and shows it as a report row.
 */
public class CheckStatus extends FragmentParent implements View.OnClickListener {

    /**
     * Sent as the request tag and compared in onSuccessResponse, ignoring case, before rows are
     * listed.
     */
    private static final String TAG_CHECK_STATUS = "checkstatus.php?";

    private View rootView;
    private View lnrRoot;
    private TextInputLayout inLayTransactionId;
    private TextInputEditText txtTransactionId;
    private Button btnCheckStatus;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_status, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Check Status");
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        inLayTransactionId = (TextInputLayout) rootView.findViewById(R.id.inLayTransactionId);
        txtTransactionId = (TextInputEditText) rootView.findViewById(R.id.txtTransactionId);
        btnCheckStatus = (Button) rootView.findViewById(R.id.btnCheckStatus);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        btnCheckStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCheckStatus) {
            checkStatus();
        }
    }

    private void checkStatus() {
        hideKeyBoard(getActivity());
        // Any old error on the field is cleared before validating again.
        inLayTransactionId.setError(null);
        if (!validateFieldsEmpty(txtTransactionId, inLayTransactionId, "Enter the transaction ID")) {
            return;
        }
        // Connectivity is tested after the field, so an empty id is flagged even when offline.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The previous answer must not stay on screen while a new id is looked up
        recyclerView.setAdapter(null);
        // The typed id is trimmed and URI-encoded along with the stored credentials.
        String url = "http://portal.topup.example/apk/checkstatus.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))
                + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"))
                + "&id=" + Uri.encode(txtTransactionId.getText().toString().trim());
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), TAG_CHECK_STATUS, url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                // The status test ignores case. A success answer without "Results" leaves the
                // cleared list empty.
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase(TAG_CHECK_STATUS) && jsonObject.has("Results")) {
                        JSONArray array = jsonObject.getJSONArray("Results");
                        // Gson parses the whole array into DmtReportData[] in one call. For
                        // example, a one-element Results gives one row, and an empty array gives
                        // an empty list with no message.
                        DmtReportData[] rows = new Gson().fromJson(array.toString(), DmtReportData[].class);
                        // Arrays.asList returns a fixed-size view, so it is copied into an
                        // ArrayList before the adapter gets it.
                        recyclerView.setAdapter(new ReportListAdapter(getAppCompatActivity(), new ArrayList<>(Arrays.asList(rows))));
                    }
                } else if (jsonObject.has("message")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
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
        // Because the adapter was removed before the request, the list stays empty after a
        // failure.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
