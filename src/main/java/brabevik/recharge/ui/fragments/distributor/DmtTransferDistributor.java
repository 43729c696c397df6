/*
 * Lets a distributor move balance to one of their users. On creation it requests the user list
 * under the name "userlist.php?" and fills a spinner with one "name (Rs.balance) - shop" entry per
 * user. Choosing an entry stores that user's name in selectedUserName. The transfer button sends
 * the amount and that name as a request named "ectransfer.php?". Both replies come back to
 * onSuccessResponse, which routes them by request name. onActivityResult sends the same transfer
 * when a TO_PIN result comes back carrying this class's name.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

/**
 * This Fragment is used for EC transfer between Distributor and User
 */

public class DmtTransferDistributor extends FragmentParent {

    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;
    @BindView(R.id.spinnerUsers)
    Spinner spinnerUsers;
    @BindView(R.id.btnTransfer)
    AppCompatButton btnTransfer;
    @BindView(R.id.txtTransferAmount)
    TextInputEditText txtTransferAmount;
    @BindView(R.id.inLayTransferAmount)
    TextInputLayout inLayTransferAmount;

    /**
     * Username of the spinner's current choice; it is sent as the transfer target and stays null
     * until the spinner reports a selection.
     */
    String selectedUserName;
    /**
     * Index-aligned with userDatas: spinner position i shows name[i], built from userDatas.get(i),
     * which lets onSpinnerItemSelected index userDatas by position.
     */
    String[] name;
    List<UserData> userDatas;
    ArrayAdapter<String> userDataAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fund_transfer, container, false);
        // Binding happens before init because getUserList may show a Snackbar on lnrRoot right
        // away.
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    private void init(){

        setupToolbar(getAppCompatActivity(), "DMT Transfer");
        getUserList();
    }

    /**
     * User Selection
     * */
    @OnItemSelected(R.id.spinnerUsers)
    void onSpinnerItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Spinner positions match userDatas indexes. The spinner has items only after the list
        // reply fills the adapter, and Android then reports the first item as selected, so
        // selectedUserName normally holds the first user before any tap.
        selectedUserName = userDatas.get(pos).USERNAME;
    }

    @OnClick(R.id.btnTransfer)
    void onClickbtnTranfer(){
        hideKeyBoard(getActivity());

        // The connection is the only check before sending; the amount and selection go out as they
        // stand.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }

        // The amount is trimmed and inserted as typed, and the chosen username is passed through
        // Uri.encode.
        String strURL = "http://api.topup-portal.example/apk/dmt_ectransfer.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"))+"&amount="+txtTransferAmount.getText().toString().trim()+"&&touser="+Uri.encode(selectedUserName);
        // The request name "ectransfer.php?" differs from the script in the URL; onSuccessResponse
        // matches on this name, not on the URL.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", strURL, new HashMap<String, String>(), this, true);
    }

    private void getUserList(){
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Fetches the distributor's users with the stored credentials; this runs once per view
        // creation, from init.
        String strURL = "http://api.topup-portal.example/apk/userlist.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"))+"&dmt=dmt";
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "userlist.php?", strURL, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String requestName, int requestCode, String response) {
        super.onSuccessResponse(requestName, requestCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsonObject, "status");
                if (status.equalsIgnoreCase("success")) {
                    // Both requests share this callback, so the request name (compared
                    // case-insensitively) decides whether the reply is a user list or a transfer
                    // result.
                    if (requestName.equalsIgnoreCase("userlist.php?")) {

                        if (jsonObject.has("Results")) {
                            JSONArray resultsArray = jsonObject.getJSONArray("Results");
                            // Gson maps each entry of "Results" onto a UserData. Arrays.asList
                            // gives a fixed-size list backed by that array, replacing any earlier
                            // list.
                            UserData[] users = new Gson().fromJson(resultsArray.toString(), UserData[].class);
                            userDatas = Arrays.asList(users);

                            name = new String[userDatas.size()];
                            for (int i = 0; i < userDatas.size(); i++) {
                                // For USERNAME "u1", BALANCE 250 and SHOPNAME "Shop A", this gives
                                // "u1 (Rs.250) - Shop A".
                                name[i] = userDatas.get(i).USERNAME+" (Rs."+userDatas.get(i).BALANCE+") - "+userDatas.get(i).SHOPNAME;
                            }

                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, name);
                            spinnerUsers.setAdapter(userDataAdapter);
                        }
                    } else if (requestName.equalsIgnoreCase("ectransfer.php?")) {
                        if (jsonObject.has("message")) {
                            // The amount is cleared and the message shown in an alert dialog only
                            // when the reply carries "message"; a success without one changes
                            // nothing on screen.
                            txtTransferAmount.setText("");
                            showAlert(null,Helper.getJsonObjectValueForString(jsonObject,"message"));
                        }
                    }
                } else {
                    // A failed status on either request shows the server message; a failed list
                    // reply leaves the spinner as it was.
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject,"message"), Snackbar.LENGTH_LONG).show();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            onErrorResponse(requestName, requestCode, e.getMessage());
        }

    }

    @Override
    public void onErrorResponse(String requestName, int requestCode, String response) {
        super.onErrorResponse(requestName, requestCode, response);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_PIN:
                    if(data != null){
                        Bundle bundle = data.getExtras();
                        // The same guard as the create-user screen: the request is sent only on
                        // RESULT_OK for TO_PIN, with a "from" extra equal, ignoring case, to this
                        // class name.
                        if(bundle != null && bundle.containsKey("from") &&  bundle.getString("from").equalsIgnoreCase(this.getClass().getName())){
                            // Repeats the button's request, reading the amount and selection at
                            // the moment the result arrives.
                            String strURL = "http://api.topup-portal.example/apk/dmt_ectransfer.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName")) +
                                    "&password=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "password"))+"&amount="+txtTransferAmount.getText().toString().trim()+"&&touser="+Uri.encode(selectedUserName);
                            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", strURL, new HashMap<String, String>(), this, true);
                        }
                    }
            }
        }
    }
}
