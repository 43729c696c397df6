/*
 * Moves an amount from the account whose credentials are stored in preferences to a user picked
 * from a list fetched from the server. Creating the view binds the widgets and requests the user
 * list. That reply fills a spinner whose selection sets the recipient, and the transfer button
 * sends the typed amount to that recipient. Both requests go through the shared WebService with
 * this fragment as listener, and onSuccessResponse tells the replies apart by the tag string given
 * with each request. An activity result with request code TO_PIN sends the same transfer again.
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

public class FundTransfer extends FragmentParent {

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
    ArrayAdapter<String> userDataAdapter;
    /**
     * Parsed user list; entry i here matches entry i of name and spinner position i, which
     * onSpinnerItemSelected relies on.
     */
    List<UserData> userDatas;
    /**
     * Recipient username, null until the spinner reports a selection; onNothingSelected does
     * nothing, so it keeps the last chosen value.
     */
    String selectedUserName;
    String[] name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_fund_transfer,container,false);
        // Binds the annotated views and the spinner and button listeners before init() can use
        // lnrRoot for a Snackbar.
        ButterKnife.bind(this,view);
        init();
        return view;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(),getResources().getString(R.string.fund_transfer));
        // The list is requested on every view creation, so the spinner is refilled each time the
        // view is rebuilt.
        getUserList();
    }

    @OnItemSelected(R.id.spinnerUsers)
    void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes userDatas directly; this holds because the adapter is built from name,
        // which has the same order and length as userDatas.
        selectedUserName=userDatas.get(position).USERNAME;
    }

    @OnClick(R.id.btnTransfer)
    void onClickbtnTranfer(){
        hideKeyBoard(getActivity());
        // Without a connection no request is made and the entered amount stays in the field.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        } else {
            // Credentials come from preferences under the keys UserName and password; username,
            // password and recipient are URL-encoded, while the amount is inserted as trimmed
            // text.
            String requestURL = "http://portal.topup.example/apk/ectransfer.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&amount="+txtTransferAmount.getText().toString().trim()+"&&touser="+Uri.encode(selectedUserName);
            // The tag ectransfer.php? is what onSuccessResponse matches to tell this reply from
            // the user-list reply.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", requestURL, new HashMap<String, String>(), this, true);

        }
    }

    private void getUserList() {
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        } else {
            String requestURL = "http://portal.topup.example/apk/userlist.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "userlist.php?", requestURL, new HashMap<String, String>(), this, true);

        }
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        try {
            // A response that is not JSON throws here and is routed to onErrorResponse by the
            // catch block.
            JSONObject jsonObject = new JSONObject(response);
            // A reply with no status key is ignored without any message.
            if (jsonObject.has("status")) {
                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase("userlist.php?")) {
                        if (jsonObject.has("Results")) {

                            JSONArray array = jsonObject.getJSONArray("Results");

                            // Gson maps each element of Results onto UserData by field name;
                            // Arrays.asList gives a fixed-size list backed by that array.
                            userDatas = Arrays.asList(new Gson().fromJson(array.toString(), UserData[].class));

                            name=new String[userDatas.size()];
                            for (int i = 0; i < userDatas.size(); i++) {
                                // Builds the spinner label; for example USERNAME u1, BALANCE 500
                                // and SHOPNAME Store give "u1 (Rs.500) - Store".
                                name[i] = userDatas.get(i).USERNAME + " (Rs." + userDatas.get(i).BALANCE + ") - " + userDatas.get(i).SHOPNAME;
                            }

                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, name);
                            // Once laid out with a non-empty adapter the spinner selects position
                            // 0 and reports it, so selectedUserName is set without the user
                            // touching it.
                            spinnerUsers.setAdapter(userDataAdapter);
                        }
                    }
                    else if(tag.equalsIgnoreCase("ectransfer.php?")) {
                        if (jsonObject.has("message")) {
                            // The amount field is cleared only on a success reply that carries a
                            // message; the chosen recipient stays selected.
                            txtTransferAmount.setText("");
                            showAlert(null, Helper.getJsonObjectValueForString(jsonObject, "message"));
                        }
                    }

                } else {
                    // Failure replies show the server's message; a failure without one shows
                    // nothing.
                    if (jsonObject.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Parsing errors reuse the network-error path, so the user sees the same generic
            // Snackbar.
            onErrorResponse(tag, statusCode, ex.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the transfer when the result was addressed to this fragment
        if (resultCode == Activity.RESULT_OK && requestCode == TO_PIN) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("from")) {
                        // Only a result whose from extra equals this class's name triggers the
                        // resend; results tagged with another from value are ignored.
                        if (bundle.getString("from").equalsIgnoreCase(getClass().getName())) {

                            // Rebuilds the URL from the current amount field and selectedUserName,
                            // so it sends whatever is on screen when the result arrives.
                            String requestURL = "http://portal.topup.example/apk/ectransfer.php?username=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "UserName"))+"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"))+"&amount="+txtTransferAmount.getText().toString().trim()+"&&touser="+Uri.encode(selectedUserName);
                            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ectransfer.php?", requestURL, new HashMap<String, String>(), this, true);

                        }
                    }
                }
            }
        }
    }
}
