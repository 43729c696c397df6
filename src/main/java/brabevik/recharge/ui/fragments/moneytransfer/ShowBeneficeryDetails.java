/*
 * Loads a remitter and its beneficiaries by the mobile stored under the "mobile" preference, and
 * sends money by IMPS to a tapped beneficiary. init reads that number and fires the
 * "remitterdetails" search. The search answer sets strRemitterID, the labels, and a new
 * BeneficeryListAdapter with this fragment as the click listener. Tapping a row asks for an
 * amount, and a positive amount fires the "transferfund" call. Adding a beneficiary needs
 * strRemitterID, so it works only after the search has answered. Both answers arrive through one
 * onSuccessResponse, split by request tag.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.BeneficeryListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.TransactionData;
import brabevik.recharge.webservice.WebService;

/**
 * The remitter found by RemitterSearch (its mobile is kept under the preference "mobile") and its
 * beneficiaries. Tapping a beneficiary asks an amount and sends it by IMPS.
 */
public class ShowBeneficeryDetails extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private LinearLayout lnrRoot;
    private TextView lblRemitterName, lblRemitterMobile;
    private Button btnAddBeneficery;
    private RecyclerView recyclerView;
    /**
     * strRemitterID starts as "" and only a successful search that contains a "remitter" sets it.
     * An empty value means details are not loaded yet. strMobileNO is read from preferences in
     * init and reused in every request.
     */
    private String strMobileNO, strRemitterID = "";
    /**
     * Cleared and refilled on each successful search. The adapter is handed this same list object.
     */
    private ArrayList<TransactionData> beneficiaries = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_show_beneficery, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Beneficiaries");
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        lblRemitterName = (TextView) rootView.findViewById(R.id.lblRemitterName);
        lblRemitterMobile = (TextView) rootView.findViewById(R.id.lblRemitterMobile);
        btnAddBeneficery = (Button) rootView.findViewById(R.id.btnAddBeneficery);
        btnAddBeneficery.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The stored number is shown at once. A later search answer may replace the label, but not
        // strMobileNO.
        strMobileNO = RechargePreferences.getStringValue(getAppCompatActivity(), "mobile");
        lblRemitterMobile.setText(strMobileNO);
        callService();
    }

    private void callService() {
        // dmt=R_Search looks the remitter up by the stored mobile. The answer is recognised by the
        // tag "remitterdetails".
        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=R_Search&rmobile=" + strMobileNO;
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "remitterdetails", url, new HashMap<String, String>(), this, true);
    }

    /**
     * Builds one IMPS Fund_Transfer GET from the beneficiary's id, account and IFSC, the
     * remitter's mobile and id, and the amount as typed after trimming. The answer is recognised
     * by the tag "transferfund".
     */
    private void callTransferService(TransactionData data, String strAmount) {
        String url = "http://portal.example/apk/dmtapi_v1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password")) + "&dmt=Fund_Transfer&beneficiary_id=" + data.id + "&remitter_mobile=" +
                strMobileNO + "&remitter_id=" + strRemitterID + "&tmode=IMPS&tamount=" + strAmount + "&baccount=" + data.account + "&ifsc=" + data.ifsc;
        WebService
                .getInstance(getAppCompatActivity())
                .doRequestwithGET(getAppCompatActivity(), "transferfund", url, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onClick(View v) {
        // The add button and the beneficiary rows share this listener. Rows are recognised only by
        // a TransactionData tag; any other view is ignored.
        if (v.getId() == R.id.btnAddBeneficery) {
            // AddNewBeneficery needs the remitter id. Without it the tap re-sends the search, so a
            // later tap can go through once the answer has arrived.
            if (TextUtils.isEmpty(strRemitterID)) {
                Snackbar.make(lnrRoot, "Remitter details are not loaded yet", Snackbar.LENGTH_SHORT).show();
                callService();
                return;
            }
            // The next screen receives the remitter's id and mobile under "id" and "mobile".
            Bundle bundle = new Bundle();
            bundle.putString("id", strRemitterID);
            bundle.putString("mobile", strMobileNO);
            setFragment(new AddNewBeneficery(), bundle);
        } else if (v.getTag() instanceof TransactionData) {
            showAmountAlert((TransactionData) v.getTag());
        }
    }

    /**
     * Opens a dialog titled with the beneficiary's name and showing the account, bank and IFSC,
     * with one amount field. "Send" checks the amount before any request is made; "Cancel" only
     * closes the dialog. Both buttons hide the keyboard first, because the field lives inside the
     * dialog.
     */
    private void showAmountAlert(final TransactionData data) {
        final EditText txtAmount = new EditText(getAppCompatActivity());
        txtAmount.setHint("Amount");
        // The decimal flag allows input such as "100.50". No sign flag is set, and isValidAmount
        // still rejects zero.
        txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompatActivity());
        builder.setTitle("Send money to " + data.name);
        builder.setMessage(data.account + "\n" + data.bank + " (" + data.ifsc + ")");
        builder.setView(txtAmount);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strAmount = txtAmount.getText().toString().trim();
                hideKeyBoard(txtAmount, getActivity());
                // AlertDialog buttons close the dialog on click, so after this snackbar the user
                // must tap the row again to retry.
                if (!isValidAmount(strAmount)) {
                    Snackbar.make(lnrRoot, "Enter a valid amount", Snackbar.LENGTH_LONG).show();
                } else {
                    callTransferService(data, strAmount);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyBoard(txtAmount, getActivity());
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Accepts only text that BigDecimal can parse to a value above zero. For example, "250" and
     * "0.5" pass, while "0", "0.00", "." and "" fail.
     */
    private static boolean isValidAmount(String strAmount) {
        if (TextUtils.isEmpty(strAmount)) {
            return false;
        }
        try {
            return new BigDecimal(strAmount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An answer without "status" is dropped for both tags, with no message shown.
            if (!jsonObject.has("status")) {
                return;
            }
            String st = Helper.getJsonObjectValueForString(jsonObject, "status");
            if (requestTag.equals("remitterdetails")) {
                // On failure, or when "data" is missing, only getMessage's text is shown, and the
                // old list stays on screen.
                if (st.equalsIgnoreCase("success") && jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Without "remitter", the id and the name label keep their earlier values, but
                    // the beneficiary list below is still rebuilt.
                    if (data.has("remitter")) {
                        JSONObject remitter = data.getJSONObject("remitter");
                        strRemitterID = Helper.getJsonObjectValueForString(remitter, "id");
                        lblRemitterName.setText(Helper.getJsonObjectValueForString(remitter, "name"));
                        String mobile = Helper.getJsonObjectValueForString(remitter, "mobile");
                        // The server's mobile replaces the label only when it is non-empty.
                        // strMobileNO, which later requests use, stays the stored value.
                        if (!TextUtils.isEmpty(mobile)) {
                            lblRemitterMobile.setText(mobile);
                        }
                    }
                    // Cleared and refilled before a new adapter is set, so the RecyclerView shows
                    // exactly this answer. A missing "beneficiary" key leaves an empty list and a
                    // hint.
                    beneficiaries.clear();
                    if (data.has("beneficiary")) {
                        JSONArray jsonArray = data.getJSONArray("beneficiary");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TransactionData beneficiary = gson.fromJson(jsonArray.getJSONObject(i).toString(), TransactionData.class);
                            beneficiaries.add(beneficiary);
                        }
                    }
                    recyclerView.setAdapter(new BeneficeryListAdapter(beneficiaries, getActivity(), this));
                    if (beneficiaries.isEmpty()) {
                        Snackbar.make(lnrRoot, "No beneficiary yet. Add one.", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(lnrRoot, getMessage(jsonObject), Snackbar.LENGTH_LONG).show();
                }
            } else if (requestTag.equals("transferfund")) {
                // Success shows getMessage's text without a title. Otherwise, a "Results" object
                // supplies the title from message and the body from message1.
                if (st.equalsIgnoreCase("success")) {
                    showAlert(null, getMessage(jsonObject));
                } else if (jsonObject.has("Results")) {
                    // If "Results" is present but is not an object, getJSONObject throws and the
                    // catch below shows the generic snackbar.
                    JSONObject results = jsonObject.getJSONObject("Results");
                    showAlert(Helper.getJsonObjectValueForString(results, "message"), Helper.getJsonObjectValueForString(results, "message1"));
                } else {
                    showAlert(null, getMessage(jsonObject));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Any shape mismatch, such as "data" not being an object, ends here for both tags.
            Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The answer's message: Results.message when Results is an object with one, else the top-level
     * message.
     */
    private static String getMessage(JSONObject jsonObject) {
        // For example, {"Results":{"message":"Done"},"message":"ok"} gives "Done".
        // {"Results":[],"message":"ok"} gives "ok", because optJSONObject returns null for an
        // array.
        JSONObject results = jsonObject.optJSONObject("Results");
        if (results != null && results.has("message")) {
            return Helper.getJsonObjectValueForString(results, "message");
        }
        return Helper.getJsonObjectValueForString(jsonObject, "message");
    }

    @Override
    public void onErrorResponse(String requestTag, int requestCode, String error) {
        // Errors from both calls get only the base handling here, with no snackbar.
        super.onErrorResponse(requestTag, requestCode, error);
    }
}
