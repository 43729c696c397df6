/*
 * Reuses the report layout as a support screen: two of its buttons are relabelled to call customer
 * care and the distributor, and the other two are hidden. A click stores the chosen contact in
 * strCallTo. checkSimStatus then requires a ready SIM, isPermissionGranted checks or requests
 * CALL_PHONE, and call_action dials the number saved in preferences under "callmobile" or
 * "discallmobile". When the permission has to be requested, onRequestPermissionsResult places the
 * call for request code 1, relying on strCallTo still holding the earlier choice.
 */
package brabevik.recharge.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.RechargePreferences;

public class SupportFragment extends FragmentParent implements View.OnClickListener {

	private View view;
	private Button btnDmtTransfer,btnDmtStatement,btnStatement,btnPurchaseHistory;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_normal_report,container,false);
		init();
		return view;
	}

	private void init() {
		setupToolbar(getAppCompatActivity(),"Support");
		btnDmtTransfer=(Button) view.findViewById(R.id.btnDmtTransfer);
		btnDmtStatement=(Button) view.findViewById(R.id.btnDmtStatement);
		btnDmtTransfer.setText("Call Customer Care");
		btnDmtStatement.setText("Call Distributor");


		btnDmtTransfer.setOnClickListener(this);
		btnDmtStatement.setOnClickListener(this);

		btnStatement=(Button) view.findViewById(R.id.btnStatement);
		btnPurchaseHistory=(Button) view.findViewById(R.id.btnPurchaseHistory);
		// The statement and purchase-history buttons of the shared layout have no role on this
		// screen, so they are removed from view.
		btnStatement.setVisibility(View.GONE);
		btnPurchaseHistory.setVisibility(View.GONE);
	}


	/**
	 * Set by each click before the SIM check. call_action compares it against the exact strings
	 * "Customer care" and "Distributor", so the values here and there must match.
	 */
	private String strCallTo = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnDmtTransfer:
				strCallTo="Customer care";
				checkSimStatus();
				break;
			case R.id.btnDmtStatement:
				strCallTo="Distributor";
				checkSimStatus();
				break;
		}
	}

	/**
	 * Every listed non-ready state gets the same toast and no call. States not listed do nothing,
	 * and only SIM_STATE_READY goes on to the permission check.
	 */
	void checkSimStatus(){
		TelephonyManager telephonyManager=((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));
		switch (telephonyManager.getSimState()){
			case TelephonyManager.SIM_STATE_ABSENT:
				Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_READY:
				if(isPermissionGranted()){
					call_action();
				}
				break;
		}
	}


	/**
	 * Below API 23 (M), permissions are granted at install, so it returns true. On newer versions,
	 * a missing CALL_PHONE fires a request with code 1 and returns false, so the caller does not
	 * dial now.
	 */
	public  boolean isPermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getAppCompatActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				Log.v("TAG","Permission is granted");
				return true;
			}
			Log.v("TAG","Permission is revoked");
			ActivityCompat.requestPermissions(getAppCompatActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
			return false;
		}
		else {
			Log.v("TAG","Permission is granted");
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty grantResults array, as when the request is interrupted, counts as a
				// denial and shows the toast.
				if (grantResults.length >0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED){
					call_action();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * ACTION_CALL dials straight away rather than opening the dialer, which is why CALL_PHONE is
	 * needed. The URI is "tel:" plus the stored value, e.g. a stored 12345 gives tel:12345.
	 */
	public void call_action() {
		Intent intent=null;
		if(strCallTo.equals("Customer care")){
			intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ RechargePreferences.getStringValue(getActivity(),"callmobile")));
		}
		else if(strCallTo.equals("Distributor")){
			intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ RechargePreferences.getStringValue(getActivity(),"discallmobile")));
		}
		startActivity(intent);
	}

}
