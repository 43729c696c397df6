/*
 * Shows the home dashboard: a grid of menu tiles chosen by the stored user type, two balance
 * labels and a news strip filled from a balance-check web request. init wires the views, builds
 * the grid and then clicks the refresh icon in code, so onClick starts a spinning animation and
 * checkBalance sends the request with this fragment as its callback. onSuccessResponse branches on
 * the request tag. The balance tag fills the labels, the news colour and the stored support
 * numbers. The money-transfer dashboard tag, sent from grid position 3, opens a transfer or
 * registration screen. The icon keeps spinning until a balance result with a message, an error
 * status or onErrorResponse clears the animation.
 */
package brabevik.recharge.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.HomeGridAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.HomeMenuItem;
import brabevik.recharge.ui.SupportFragment;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;
import brabevik.recharge.webservice.WebService;

public class HomeFragment extends FragmentParent implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept after inflation so init can look up child views.
     */
    private View rootView;
    private LinearLayout lytNews;
    private TextView mywidget;
    private TextView lblNormalBalanceAmount;
    private TextView lblDMTBalanceAmount;
    private LinearLayout lnrRoot;
    private ImageView imgRefresh;
    /**
     * Holds the news text from the most recent balance response.
     */
    private String strNews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        // Runs before the view is returned, so every field below is bound by the time any callback
        // fires.
        init();
        return rootView;
    }

    private void init() {

        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.home));
        lnrRoot = rootView.findViewById(R.id.lnrSubRoot);
        lytNews = rootView.findViewById(R.id.lytNews);
        imgRefresh = rootView.findViewById(R.id.imgRefresh);
        // The listener has to be set before the performClick at the end of init, or the first
        // balance fetch would not run.
        imgRefresh.setOnClickListener(this);
        mywidget = rootView.findViewById(R.id.mywidget);
        lblNormalBalanceAmount = rootView.findViewById(R.id.lblNormalBalanceAmount);
        lblDMTBalanceAmount = rootView.findViewById(R.id.lblDMTBalanceAmount);

        // Read once per view creation and used by onItemClick, so a change to the stored type
        // shows up only when the view is rebuilt.
        userRole = RechargePreferences.getStringValue(getAppCompatActivity(), "userType");

        GridView gridview = rootView.findViewById(R.id.gridview);
        // The grid order built from the user type must line up with the position cases in
        // onItemClick, because a tap is routed by index alone.
        List<HomeMenuItem> data = Helper.getMenuItem(RechargePreferences.getStringValue(getAppCompatActivity(), "userType"), getActivity());
        HomeGridAdapter customGridAdapter = new HomeGridAdapter(data, getActivity());
        gridview.setAdapter(customGridAdapter);
        gridview.setOnItemClickListener(this);

        // performClick calls onClick right away, which starts the spinner and the first balance
        // request each time the view is created.
        imgRefresh.performClick();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgRefresh) {
            // Turns from 30 to 360 degrees around the icon's centre (0.5 of its own width and
            // height). With RESTART, each 2000 ms cycle jumps back to 30 degrees.
            final RotateAnimation rotateAnimation = new RotateAnimation(30, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            // Repeats without end; only clearAnimation in a response handler stops it.
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setDuration(2000);
            imgRefresh.startAnimation(rotateAnimation);
            checkBalance();

        }
    }

    /**
     * Puts the stored username and password into the query string, each passed through Uri.encode
     * so characters like & or spaces cannot split the parameters. The request tag must match the
     * string that onSuccessResponse compares against.
     */
    private void checkBalance() {
        String postUrl = String.format("http://login.recharge-portal.example/apk/balancecheck1.php?username=%s" +
                "&password=%s", Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")),
                Uri.encode(RechargePreferences.getStringValue(getActivity(), "password")));


        // Left empty because every parameter already sits in the URL.
        Map<String, String> map = new HashMap<>();

        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck1.php?", postUrl, map, this, false);

    }

    @Override
    public void onSuccessResponse(String requestTag, int httpStatusCode, String response) {
        super.onSuccessResponse(requestTag, httpStatusCode, response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsonObject, "status");
                if (status.equals("success")) {

                    // Dashboard reply: DMT_REG "YES" with a message passes it as "Balance" to a
                    // screen chosen by role, and roles other than Distributor or Retailer go
                    // nowhere. "NO" opens registration, but only when USER_NAME and REG_FEE are
                    // both present.
                    if (requestTag.equals("dmtdashboard.php?") && jsonObject.has("Results")) {
                        JSONObject json = jsonObject.getJSONObject("Results");
                        if (json.has("DMT_REG")) {
                            if (json.getString("DMT_REG").equals("YES")) {
                                if (json.has("message")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Balance", json.getString("message"));
                                    if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Distributor")) {
                                        setFragment(new DistributorMoneyTransfer(), bundle);
                                    } else if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Retailer")) {
                                        setFragment(new RemitterSearch(), bundle);
                                    }
                                }
                            } else if (json.getString("DMT_REG").equals("NO")) {
                                if (json.has("USER_NAME")) {
                                    String userName = json.getString("USER_NAME");
                                    // These default to empty strings so the registration bundle
                                    // always carries every key, even when the server leaves them
                                    // out.
                                    String mobileNo = "", otp = "";
                                    if (json.has("MOBILE_NO"))
                                        mobileNo = json.getString("MOBILE_NO");
                                    if (json.has("OTP"))
                                        otp = json.getString("OTP");
                                    if (json.has("REG_FEE")) {
                                        String regFees = json.getString("REG_FEE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("username", userName);
                                        bundle.putString("mobileno", mobileNo);
                                        bundle.putString("OTP", otp);
                                        bundle.putString("Regfees", regFees);
                                        setFragment(new AddRemitter(), bundle);

                                    }

                                }


                            }


                        }


                    }

                    // Not an else-if, but the two tags differ, so for any one response only one of
                    // these blocks acts.
                    if (requestTag.equals("balancecheck1.php?")) {
                        try {
                            if (jsonObject.has("status")) {
                                if (Helper.getJsonObjectValueForString(jsonObject, "status").equalsIgnoreCase("success")) {
                                    if (jsonObject.has("Results")) {
                                        JSONObject results = jsonObject.getJSONObject("Results");
                                        if (results.has("message")) {

                                            // Any missing field here depends on Helper's return
                                            // value. Only the presence of "message" is checked
                                            // before reading the rest.
                                            String strBalance = Helper.getJsonObjectValueForString(results, "message");
                                            String normalbalance = Helper.getJsonObjectValueForString(results, "Normal");
                                            String utilitybalance = Helper.getJsonObjectValueForString(results, "Utility");
                                            strNews = Helper.getJsonObjectValueForString(results, "news");
                                            // Example: "Rs. 1,250.50" loses "Rs.", then every
                                            // character other than digits, dot and minus, giving
                                            // "1250.50" and so 1250.5. A message with no digits
                                            // gives an empty string, and the NumberFormatException
                                            // goes to the catch below.
                                            Double bal = Double.parseDouble(strBalance.replace("Rs.", "").replaceAll("[^0-9.-]", ""));

                                            mywidget.setText(strNews);
                                            // Normal and Utility are shown exactly as received,
                                            // after the currency string and a space.
                                            lblNormalBalanceAmount.setText(getString(R.string.Rs) + " " + normalbalance);
                                            lblDMTBalanceAmount.setText(getString(R.string.Rs) + " " + utilitybalance);

                                            // "1" selects news1 and "2" selects news2. Any other
                                            // value falls through to news3.
                                            String newscolor = Helper.getJsonObjectValueForString(results, "news_color");
                                            if (newscolor.equals("1")) {
                                                lytNews.setBackgroundColor(getResources().getColor(R.color.news1));
                                            } else if (newscolor.equals("2")) {
                                                lytNews.setBackgroundColor(getResources().getColor(R.color.news2));
                                            } else {
                                                lytNews.setBackgroundColor(getResources().getColor(R.color.news3));
                                            }
                                            // The spinner stops only once the whole balance result
                                            // has been applied.
                                            imgRefresh.clearAnimation();
                                            // The support numbers are saved in preferences so they
                                            // outlive this fragment.
                                            RechargePreferences.setStringValue(getActivity(), "callmobile", Helper.getJsonObjectValueForString(results,
                                                    "support"));
                                            RechargePreferences.setStringValue(getActivity(), "discallmobile", Helper.getJsonObjectValueForString(results,
                                                    "dis_support"));


                                        }
                                    }
                                } else {
                                    if (jsonObject.has("message")) {
                                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Catches any Exception, including the parse failure above, and sends
                            // it on to onErrorResponse so the spinner stops.
                            e.printStackTrace();
                            onErrorResponse(requestTag, httpStatusCode, e.getMessage());
                        }
                    }

                } else if (status.equals("error")) {
                    // Covers an error status for either tag: stop the spinner and show the
                    // server's message.
                    imgRefresh.clearAnimation();
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsonObject, "message"), Snackbar.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Reached when the response is not valid JSON at the top level. JSON errors inside the
            // balance block are caught by the inner catch first.
            e.printStackTrace();
            onErrorResponse(requestTag, httpStatusCode, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int httpStatusCode, String response) {
        super.onErrorResponse(requestTag, httpStatusCode, response);
        // Stops the spinner after the parent's handling, so a failed request does not leave it
        // turning.
        imgRefresh.clearAnimation();
    }

    String userRole;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps show a message and return before any bundle or fragment is created.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        // RechargeTabFragment reads "position" to pick its first tab. For example, a
        // non-distributor tapping tile 2 opens tab index 2.
        bundle.putInt("position", position);
        // Positions 0 to 9 map by role: "Distributor" gets one screen and any other role gets the
        // other. Positions 10, 11 and 13 open the same screen for every role.
        switch (position) {
            case 0:
                if (userRole.equalsIgnoreCase("Distributor"))
                    setFragment(new CreateUser(), bundle);

                else {
                    setFragment(new RechargeTabFragment(), bundle);
                }
                break;

            case 1:
                if (userRole.equalsIgnoreCase("Distributor"))
                    setFragment(new UserList(), bundle);
                else {
                    setFragment(new RechargeTabFragment(), bundle);
                }
                break;

            case 2:
                if (userRole.equalsIgnoreCase("Distributor"))
                    setFragment(new FundTransfer(), bundle);
                else {
                    setFragment(new RechargeTabFragment(), bundle);
                }
                break;

            case 3:
                // The same for every role. Navigation happens later, in onSuccessResponse, once
                // the dashboard reply arrives.
                callService();
                break;
            case 4:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    setFragment(new PurchaseHistory(), bundle);

                } else {
                    setFragment(new EBBillPay(), bundle);

                }
                break;
            case 5:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    // The extra flag sets this PurchaseHistory apart from the one opened at
                    // position 4.
                    bundle.putString("fromPurchase", "distributer");
                    setFragment(new PurchaseHistory(), bundle);
                } else {
                    setFragment(new LastTransactions(), bundle);
                }
                break;
            case 6:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    setFragment(new FundTransferHistory(), bundle);

                } else {
                    // Non-distributor screens for positions 6 to 9 get no arguments, so they never
                    // see "position".
                    setFragment(new CheckStatus(), null);
                }
                break;

            case 7:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    setFragment(new PaymentRequest(), bundle);

                } else {
                    setFragment(new UtilityReport(), null);
                }
                break;
            case 8:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    setFragment(new PaymentReport(), bundle);

                } else {
                    setFragment(new PurchaseHistory(), null);
                }
                break;
            case 9:
                if (userRole.equalsIgnoreCase("Distributor")) {
                    setFragment(new SupportFragment(), bundle);
                } else {
                    setFragment(new BookComplaint(), null);
                }
                break;

            case 10:
                setFragment(new PaymentRequest(), null);
                break;

            case 11:
                setFragment(new PaymentReport(), null);
                break;
            case 12:
                try {

                    // When the package has no launch intent, starting it fails and the catch opens
                    // the store listing instead.
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("in.ireff.android");
                    startActivity(launchIntent);

                } catch (Exception e) {

                    // App not installed: open its store page instead
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=in.ireff.android")));
                }
                break;
            case 13:
                setFragment(new SupportFragment(), null);
                break;

            // A position outside 0 to 13 does nothing.
            default:
                break;
        }


    }

    /**
     * Uses the same encoded-credential pattern as checkBalance but a different tag, which
     * onSuccessResponse uses to pick the navigation branch.
     */
    private void callService() {
        String postUrl = String.format("http://login.recharge-portal.example/apk/dmtdashboard.php?username=%s" +
                "&password=%s", Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")),
                Uri.encode(RechargePreferences.getStringValue(getActivity(), "password")));


        Map<String, String> map = new HashMap<>();

        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", postUrl, map, this, true);
    }

    /**
     * Lists CALL_PHONE, the permission that startPermissionsActivity checks.
     */
    private final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};


    /**
     * Only a ready SIM goes on to place the call. Every other listed state does nothing.
     */
    void checkSimStatus() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_READY:
                startPermissionsActivity();

                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;
        }

    }

    private void startPermissionsActivity() {
        // Calls straight away with ACTION_CALL only if CALL_PHONE is already granted. Otherwise
        // nothing happens and the user is not asked.
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            //permission Granted
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+915550100199"));
            getActivity().startActivity(intent);
        }
    }
}
