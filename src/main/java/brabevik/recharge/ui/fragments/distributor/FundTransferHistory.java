/*
 * Shows the transfer history of the account whose credentials are stored in preferences, in a
 * vertical list. init finds the views, sets a linear layout manager and, when online, requests the
 * history. The reply is parsed into FundTransferData items and handed to
 * FundTransferHistoryAdapter in one step, replacing any earlier adapter. Parse failures and
 * network errors both end in the same generic Snackbar through onErrorResponse.
 */
package brabevik.recharge.ui.fragments.distributor;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.FundTransferHistoryAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.FundTransferData;
import brabevik.recharge.webservice.WebService;

public class FundTransferHistory extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Held as a plain View and used only as the Snackbar anchor.
     */
    private View lnrRoot;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the fragment_last_transactions layout, which must contain lnrRoot and recycler_view
        // for init to work.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getAppCompatActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.fund_transfer_history));
        // Offline, the list is left without an adapter and no request is sent.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        String requestURL = "http://portal.topup.example/apk/ddebithistory.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
        // Only this one request is sent from this fragment, so onSuccessResponse does not check
        // the tag.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ddebithistory.php?", requestURL, new HashMap<String, String>(), this, true);
    }
    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    // A success reply without Results leaves the list empty and shows no message.
                    if (jsonObject.has("Results")) {
                        JSONArray array = jsonObject.getJSONArray("Results");

                        // Each element of Results becomes one FundTransferData via Gson, in server
                        // order; an empty array gives an adapter with no rows.
                        List<FundTransferData> fundTransferDatas = Arrays.asList(new Gson().fromJson(array.toString(), FundTransferData[].class));
                        FundTransferHistoryAdapter lastRechargehistoryAdapter = new FundTransferHistoryAdapter(fundTransferDatas, getAppCompatActivity());
                        recyclerView.setAdapter(lastRechargehistoryAdapter);
                    }
                } else {
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Routing parse errors here shows the same message as a failed request.
            onErrorResponse(tag, statusCode, ex.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
