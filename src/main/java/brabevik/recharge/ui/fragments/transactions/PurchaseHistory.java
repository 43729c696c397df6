/*
 * Shows a list of balance transfers fetched from the backend for the signed-in account, under one
 * of two titles. When the view is created, init sets up the list, checks the connection and sends
 * one GET carrying the stored credentials, with this fragment as the listener. The answer returns
 * to onSuccessResponse, where Gson maps the Results array onto FundTransferData rows for the
 * adapter. Any parse failure falls through to onErrorResponse, so every failure the fragment sees
 * ends in the same generic snackbar.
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

/**
 * Balance credited to the user (purchases). With the argument fromPurchase = "distributer"
 * (a distributor's "Credits Given") it lists the balance the distributor gave its users instead.
 */
public class PurchaseHistory extends FragmentParent {

    /**
     * Sent as the request tag, not as part of the URL; onSuccessResponse compares it to tell this
     * request's answer apart.
     */
    private static final String TAG_PURCHASE_HISTORY = "purchasehistory.php?";

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Anchor view for every snackbar this fragment shows.
     */
    private View lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        // Must run after rootView is assigned, since every lookup in init goes through it.
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The retailer's menu passes no arguments at all
        String fromPurchase = getArguments() != null ? getArguments().getString("fromPurchase") : null;
        // An empty string counts as absent, e.g. "distributer" gives the "Credits Given" title and
        // adds &type=distributer, while "" keeps the plain purchase history.
        boolean creditsGiven = fromPurchase != null && fromPurchase.length() > 0;

        setupToolbar(getAppCompatActivity(), creditsGiven ? "Credits Given" : "Purchase History");
        // Offline, no request is sent and no adapter is set, so the list stays empty.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Uri.encode escapes the stored values so characters such as & or spaces cannot split the
        // query, e.g. "a&b" becomes "a%26b".
        String url = "http://portal.topup.example/apk/purchasehistory.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))
                + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"));
        if (creditsGiven) {
            url = url + "&type=" + fromPurchase;
        }
        // Passes no extra headers, and true keeps a progress dialog up until the answer or error
        // arrives.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), TAG_PURCHASE_HISTORY, url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        // Lets the parent class handle the answer before this fragment parses it.
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An answer without a status field is ignored and shows nothing.
            if (jsonObject.has("status")) {
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase(TAG_PURCHASE_HISTORY) && jsonObject.has("Results")) {
                        JSONArray array = jsonObject.getJSONArray("Results");
                        // The array is re-serialised so Gson can bind it to FundTransferData; an
                        // empty Results array gives an empty list.
                        List<FundTransferData> rows = Arrays.asList(new Gson().fromJson(array.toString(), FundTransferData[].class));
                        recyclerView.setAdapter(new FundTransferHistoryAdapter(rows, getAppCompatActivity()));
                    }
                } else if (jsonObject.has("message")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Routes JSON or binding errors into the same error path as network failures.
            onErrorResponse(tag, statusCode, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        // The message is fixed, whatever the status code or response text.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
