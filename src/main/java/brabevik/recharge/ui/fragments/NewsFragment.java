/*
 * Shows the server's news text by calling the balance-check endpoint and copying the "news" field
 * of its Results into one TextView. onCreateView inflates the layout, then checkBalance sets the
 * toolbar, binds the view and sends the request with this fragment as callback. The reply comes
 * back through onSuccessResponse, and every other field in it is ignored.
 */
package brabevik.recharge.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class NewsFragment extends FragmentParent {
    private View rootView;
    private TextView txtNews;

    public NewsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        setHasOptionsMenu(true);
        // Must run after inflation, because checkBalance looks up views on rootView.
        checkBalance();
        return rootView;
    }

    private void checkBalance() {
        setupToolbar(getAppCompatActivity(), getString(R.string.news));
        // Bound before the request goes out, so the callback always finds the view.
        txtNews = rootView.findViewById(R.id.txtNews);

        String postUrl = String.format("http://login.recharge-portal.example/apk/balancecheck1.php?username=%s" +
                "&password=%s", Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")),
                Uri.encode(RechargePreferences.getStringValue(getActivity(), "password")));


        Map<String, String> map = new HashMap<>();

        // The tag is passed along unchanged, but this handler does not check it, since this is its
        // only request.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck1.php?", postUrl, map, this, false);

    }

    @Override
    public void onSuccessResponse(String requestTag, int httpStatusCode, String response) {
        super.onSuccessResponse(requestTag, httpStatusCode, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsonObject, "status");
                // A non-success status leaves the text as it was and shows no message. JSON errors
                // below are only logged and never passed to onErrorResponse.
                if (status.equals("success")) {
                    if (jsonObject.has("Results")) {
                        JSONObject results = jsonObject.getJSONObject("Results");
                        if (results.has("news")) {
                            String news = Helper.getJsonObjectValueForString(results, "news");
                            txtNews.setText(news);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
