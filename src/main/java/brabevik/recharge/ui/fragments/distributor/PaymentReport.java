/*
 * Shows the payment-request report of the account whose credentials are stored in preferences.
 * init prepares a vertical RecyclerView and, when online, requests the report. The whole reply is
 * deserialized into one PaymentReportData object, and that object itself is given to
 * PaymentReportAdapter. Parsing errors show a generic Snackbar directly, while onErrorResponse
 * adds nothing to the parent's handling.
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
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.PaymentReportAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.PaymentReportData;
import brabevik.recharge.webservice.WebService;

public class PaymentReport extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout lnrRoot;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shares the fragment_last_transactions layout, so the same lnrRoot and recycler_view ids
        // are looked up.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getAppCompatActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.payment_report));
        // Offline, nothing is requested and the list stays empty.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            return;
        }
        String requestURL = "http://portal.topup.example/apk/paymentreqreport.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentreqreport.php?", requestURL, new HashMap<String, String>(), this, true);
    }
    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a status key is ignored with no message.
            if (jsonObject.has("status")) {
                // Gson maps the full JSON object, status included, onto PaymentReportData; the
                // adapter reads its rows from that object rather than from a separate list.
                PaymentReportData paymentReportData=new Gson().fromJson(jsonObject.toString(),PaymentReportData.class);
                if (paymentReportData.status.equalsIgnoreCase("success")) {
                    PaymentReportAdapter paymentReportAdapter=new PaymentReportAdapter(paymentReportData,getAppCompatActivity());
                    recyclerView.setAdapter(paymentReportAdapter);
                } else {
                    // A status other than success, compared ignoring case, shows the server
                    // message only if one is sent.
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Handled here instead of through onErrorResponse, which in this class adds nothing to
            // the parent's handling.
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        // Network errors get only the parent's handling; no Snackbar is shown here.
        super.onErrorResponse(tag, statusCode, response);
    }
}
