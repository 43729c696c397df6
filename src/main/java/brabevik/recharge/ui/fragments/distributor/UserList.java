/*
 * Fetches the logged-in user's list of users from a web endpoint and shows it in a RecyclerView.
 * onCreateView inflates the layout, and init sets up the list and toolbar. If the device is
 * connected, init then sends a GET request tagged "userlist.php?" with the stored user name and
 * password as query parameters. The WebService calls back into this fragment through
 * onSuccessResponse or onErrorResponse. A success carrying a "Results" array is parsed with Gson
 * into UserData and handed to a new adapter, while failures are shown as a Snackbar on lnrRoot.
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
import brabevik.recharge.adapters.UserListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

public class UserList extends FragmentParent {

    private View rootView;
    private RecyclerView recyclerView;
    private View lnrRoot;
    UserListAdapter userListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the transactions layout, so that layout must provide both lnrRoot and
        // recycler_view.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The layout manager is set before any data arrives; the adapter is attached only once the
        // response is parsed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.users_list));
        // When offline, no request is made and the list stays empty, with only the Snackbar shown.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            // Only the stored credentials go through Uri.encode; both are read from preferences on
            // every call.
            String url = "http://login.rechargehost.example/apk/userlist.php?" + "username="+ Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"UserName")) +"&password="+Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(),"password"));
            // The "userlist.php?" tag is what onSuccessResponse matches (case-insensitively) to
            // recognise this response.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"userlist.php?",url,new HashMap<String, String>(), this,true);
        }
    }


    @Override
    public void onSuccessResponse(String requestType, int statusCode, String response) {
        super.onSuccessResponse(requestType, statusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response without "status" is ignored silently, and nothing is shown.
            if (jsonObject.has("status")) {
                String strStatus = Helper.getJsonObjectValueForString(jsonObject,"status");
                if (strStatus.equalsIgnoreCase("success")) {
                    // A success without a "Results" array leaves the list unchanged.
                    if (requestType.equalsIgnoreCase("userlist.php?") && jsonObject.has("Results")) {
                        JSONArray transaction = jsonObject.getJSONArray("Results");
                            Gson gson = new Gson();
                        UserData[] data = gson.fromJson(transaction.toString(), UserData[].class);
                        // Arrays.asList returns a fixed-size list backed by the array, so the
                        // adapter cannot add or remove items in it.
                        List<UserData> userData =  Arrays.asList(data);
                            // Each successful response replaces the adapter rather than updating
                            // the existing one.
                            userListAdapter =  new UserListAdapter(userData,getAppCompatActivity());
                            recyclerView.setAdapter(userListAdapter);
                    }
                }
                else if (jsonObject.has("message")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject,"message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing failure, including malformed JSON or a Gson error, is routed into
            // onErrorResponse, so the user sees the same generic message.
            onErrorResponse(requestType, statusCode, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String requestType, int statusCode, String response) {
        super.onErrorResponse(requestType, statusCode, response);
        // The text of response is not shown; every error produces the same fixed message.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
