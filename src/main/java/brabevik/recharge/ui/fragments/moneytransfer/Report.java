/*
 * Shows a list of money-transfer report rows, optionally filtered by a remitter number passed as
 * the "MobileNO" argument. init always sends one request. Each element of the response's Results
 * array is parsed with Gson into DmtReportData, kept in dmtReportDatas and shown through
 * ReportListAdapter. An empty array, an error status or unparseable JSON hides the list and shows
 * lblNoRecords instead.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.ReportListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.DmtReportData;
import brabevik.recharge.webservice.WebService;

public class Report extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView lblNoRecords;
    /**
     * Reused across responses and cleared before each refill, so rows from an earlier load never
     * mix with new ones.
     */
    private ArrayList<DmtReportData> dmtReportDatas = new ArrayList<>();
    private String strMobileNO;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Report");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        lblNoRecords = (TextView) rootView.findViewById(R.id.lblNoRecords);
        // RemitterSearch passes arguments only with "MobileNO" set. With no arguments the filter
        // is the empty string, so the request carries remitter= with no value; a Bundle lacking
        // the key would give null, which concatenation writes as the text null.
        if (getArguments() != null) {
            strMobileNO = getArguments().getString("MobileNO");
            callService();
        } else {
            strMobileNO = "";
            callService();
        }

    }

    private void callService() {

        // The answer arrives under the tag "dmtReport". onSuccessResponse does not check the tag
        // because this fragment sends only this one request.
        String url = "http://portal.example/apk/Dmt_Report.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&remitter="+strMobileNO;
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "dmtReport", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String st = Helper.getJsonObjectValueForString(jsonObject, "status");
                // Status is compared case-sensitively here, so a status of "Success" matches
                // neither branch and the views stay as they were.
                if (st.equals("success")) {
                    if (jsonObject.has("Results")) {
                        JSONArray jsonArray=jsonObject.getJSONArray("Results");
                        Gson gson=new Gson();
                        dmtReportDatas.clear();
                        if (jsonArray.length() > 0) {
                            for(int i=0;i<jsonArray.length();i++){
                                // Each element is turned back into its JSON text because this Gson
                                // call parses from a string. An element that is not an object
                                // makes getJSONObject throw JSONException.
                                DmtReportData data=gson.fromJson(jsonArray.getJSONObject(i).toString(),DmtReportData.class);
                                dmtReportDatas.add(data);
                            }
                            // A new layout manager and adapter are installed on every successful
                            // response holding rows.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(layoutManager);
                            ReportListAdapter reportListAdapter = new ReportListAdapter(getActivity(), dmtReportDatas);
                            recyclerView.setAdapter(reportListAdapter);
                            lblNoRecords.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            lblNoRecords.setVisibility(View.VISIBLE);

                        }
                    }
                } else if (st.equals("error")) {
                    recyclerView.setVisibility(View.GONE);
                    lblNoRecords.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException ex) {
            // A parse failure part way through the array leaves the rows already added in
            // dmtReportDatas, but the list is still hidden in favour of lblNoRecords.
            ex.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            lblNoRecords.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        super.onErrorResponse(requestTag, requestCode, error);
    }
}
