/*
 * Shows a DMT balance with two buttons and leads the user to the DMT transfer or the DMT statement
 * screen. onCreateView inflates the layout, and init fills the balance label from the optional
 * "Balance" argument at once. init then sends a GET to the dashboard call, and a matching answer
 * can overwrite that text. The fragment is the request listener, so the answer comes back through
 * onSuccessResponse, which only ever touches lblBalance. onClick tells the two used buttons apart
 * by view id.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.distributor.DmtTransferDistributor;
import brabevik.recharge.webservice.WebService;

/**
 * Money transfer menu of a Distributor registered for DMT: shows the DMT balance (argument
 * "Balance", "Rs. &lt;n&gt;", then dmtdashboard.php's each time the view is made) and leads to the
 * DMT transfer to its users and to the DMT statement.
 */
public class DistributorMoneyTransfer extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private TextView lblBalance;
    /**
     * fragment_normal_report holds four buttons. btnStatement and btnPurchaseHistory are looked up
     * only so init can hide them.
     */
    private Button btnDmtTransfer, btnDmtStatement, btnStatement, btnPurchaseHistory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_normal_report, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Money Transfer");

        lblBalance = (TextView) rootView.findViewById(R.id.lblBalance);
        // The argument is optional. Without it the label keeps its layout text until a matching
        // dashboard answer arrives.
        if (getArguments() != null && getArguments().containsKey("Balance")) {
            lblBalance.setText(getArguments().getString("Balance"));
        }
        callBalService();

        btnDmtTransfer = (Button) rootView.findViewById(R.id.btnDmtTransfer);
        btnDmtStatement = (Button) rootView.findViewById(R.id.btnDmtStatement);
        btnDmtTransfer.setText("DMT Transfer");
        btnDmtStatement.setText("DMT Statement");
        btnDmtTransfer.setOnClickListener(this);
        btnDmtStatement.setOnClickListener(this);

        btnStatement = (Button) rootView.findViewById(R.id.btnStatement);
        btnPurchaseHistory = (Button) rootView.findViewById(R.id.btnPurchaseHistory);
        btnStatement.setVisibility(View.GONE);
        btnPurchaseHistory.setVisibility(View.GONE);
    }

    private void callBalService() {
        // Stored credentials are URI-encoded so characters such as & or spaces cannot split the
        // query string.
        String url = "http://portal.example/apk/dmtdashboard.php?username=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));
        // The tag "dmtdashboard.php?" is passed but onSuccessResponse never compares it, because
        // this fragment sends only this one request.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            // optJSONObject gives null when "Results" is missing or is not an object, so such
            // answers leave the label unchanged.
            JSONObject results = new JSONObject(response).optJSONObject("Results");
            // The check is exact and case-sensitive. For example,
            // {"Results":{"DMT_REG":"YES","message":"Rs. 500"}} shows "Rs. 500", while "yes", "NO"
            // or a missing message keeps the current text.
            if (results != null && "YES".equals(results.optString("DMT_REG")) && results.has("message")) {
                lblBalance.setText(results.getString("message"));
            }
        } catch (JSONException e) {
            // A non-JSON answer is only logged, and the balance shown stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons share this listener, so the view id decides which screen opens. Any other
        // id does nothing.
        if (id == R.id.btnDmtTransfer) {
            setFragment(new DmtTransferDistributor(), null);
        } else if (id == R.id.btnDmtStatement) {
            setFragment(new DmtTransfer(), null);
        }
    }
}
