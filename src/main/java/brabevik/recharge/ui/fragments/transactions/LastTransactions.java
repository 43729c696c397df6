/*
 * Lists the retailer's recent transactions as soon as the view is created. init titles the toolbar
 * with title() and builds the URL from report(). Both are protected and can be overridden, and the
 * request tag that onSuccessResponse compares is also derived from report(). Rows come from the
 * "Results" array through Gson into DmtReportData and a ReportListAdapter. When offline, nothing
 * is requested and only a snackbar shows.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * The retailer's recharges and bills, newest first.
 */
public class LastTransactions extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    private View lnrRoot;

    /** The backend call that lists the rows. */
    protected String report() {
        // Returned without "?". init appends "?" both for the query string and for the request
        // tag.
        return "lasttransaction.php";
    }

    protected String title() {
        return "Last Transactions";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), title());
        // When offline, init returns before any request. The list stays empty until the view is
        // created again.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Only the stored credentials are sent. Both are URI-encoded for the query string.
        String url = "http://portal.topup.example/apk/" + report() + "?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))
                + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"));
        // The tag is report() plus "?", for example "lasttransaction.php?". onSuccessResponse
        // rebuilds the same value, so overriding report() keeps both sides in step.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), report() + "?", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                // The status test ignores case. An answer without "status" changes nothing.
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase(report() + "?") && jsonObject.has("Results")) {
                        JSONArray array = jsonObject.getJSONArray("Results");
                        // The whole array is parsed in one call. An empty array gives an empty
                        // list with no message.
                        DmtReportData[] rows = new Gson().fromJson(array.toString(), DmtReportData[].class);
                        // Arrays.asList returns a fixed-size view, so it is copied into an
                        // ArrayList for the adapter.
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
        // The snackbar text is fixed and ignores the error string passed in.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
