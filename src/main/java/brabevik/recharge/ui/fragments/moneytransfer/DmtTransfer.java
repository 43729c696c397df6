/*
 * Fetches the signed-in user's DMT statement and lists it, or shows a "no records" label instead.
 * init sets up the RecyclerView and sends one GET tagged "dmtstatement". onSuccessResponse turns
 * the "Results" array into DmtTransferData rows with Gson and installs a new DmtListAdapter.
 * dmtTransferDatas is cleared on every handled answer, so each answer replaces the list rather
 * than adding to it. A malformed answer is routed into onErrorResponse, which shows the
 * empty-state label just as a failed request does.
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
import brabevik.recharge.adapters.DmtListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.DmtTransferData;
import brabevik.recharge.webservice.WebService;

/**
 * The DMT (utility) balance statement of the signed-in user, newest line first.
 */
public class DmtTransfer extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView lblNoRecords;
    /**
     * Backing list for the adapter. It is created once with the fragment and refilled in place on
     * each answer.
     */
    private ArrayList<DmtTransferData> dmtTransferDatas = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "DMT Statement");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        lblNoRecords = (TextView) rootView.findViewById(R.id.lblNoRecords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        callService();
    }

    private void callService() {
        // Credentials come from stored preferences and are URI-encoded for the query string.
        String url = "http://portal.example/apk/dmtstatement.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"));
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "dmtstatement", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An answer without "status", or with a tag other than "dmtstatement", is ignored
            // completely: neither the list nor the label changes.
            if (jsonObject.has("status") && requestTag.equals("dmtstatement")) {
                String st = Helper.getJsonObjectValueForString(jsonObject, "status");
                // The list is cleared before the status test, so a failure answer empties it and
                // falls through to the no-records branch below.
                dmtTransferDatas.clear();
                // The status test ignores case, so "SUCCESS" also counts. A success answer without
                // a "Results" array still ends with an empty list.
                if (st.equalsIgnoreCase("success") && jsonObject.has("Results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Results");
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned back into a string, and Gson maps its keys onto
                        // DmtTransferData's fields one row at a time.
                        DmtTransferData data = gson.fromJson(jsonArray.getJSONObject(i).toString(), DmtTransferData.class);
                        dmtTransferDatas.add(data);
                    }
                }
                // For example, three parsed rows show the list and hide the label. A "failed"
                // status or an empty array leaves size 0 and shows the label.
                if (dmtTransferDatas.size() > 0) {
                    recyclerView.setAdapter(new DmtListAdapter(getActivity(), dmtTransferDatas));
                    lblNoRecords.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    lblNoRecords.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A shape error, such as "Results" not being an array, is shown the same way as a
            // failed request.
            onErrorResponse(requestTag, requestCode, ex.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        super.onErrorResponse(requestTag, requestCode, error);
        // The list is hidden even if it showed rows from an earlier answer.
        recyclerView.setVisibility(View.GONE);
        lblNoRecords.setVisibility(View.VISIBLE);
    }
}
