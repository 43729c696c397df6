/*
 * Sends a transfer of amount 1 to a bank account and returns the account holder's name from the
 * reply to the caller. init reads the account number, bank and IFSC from the launching intent,
 * then at once requests the charges for an amount of 1 under tag "GETAMOUNT". That reply fills the
 * summary labels and the Pay button text. Pressing Pay sends the transfer under tag
 * "transferfund", and onSuccessResponse branches on the tag to handle each reply. A successful
 * transfer returns the name with RESULT_OK and finishes, while an error status shows a
 * non-cancelable dialog whose OK button closes the screen.
 */
package brabevik.recharge.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.moneytransfer.AddNewBeneficery;
import brabevik.recharge.webservice.WebService;
import brabevik.recharge.webservice.WebserviceConstants;

public class BankAccountHolderName extends AppCompatParent implements View.OnClickListener, WebserviceConstants {


	/**
	 * Filled only from intent extras, so any missing key leaves the field null.
	 */
	private String bankName,accountNo,ifsc;
	private TextView lblAccountNO,lblBankName,lblServiceCharges,lblPayableAmount,lblAmount;
	private Button btnPay,btnCancel;
	/**
	 * Kept as a field so the OK listener, which is created before the dialog is built, can cancel
	 * it later.
	 */
	private Dialog dialog;
	private LinearLayout rootView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_get_name);
		init();
	}

	private void init(){
		getSupportActionBar().setTitle("Name Validation");
		lblAccountNO=(TextView) findViewById(R.id.lblAccountNO);
		lblBankName=(TextView) findViewById(R.id.lblBankName);

		lblServiceCharges=(TextView) findViewById(R.id.lblServiceCharges);
		lblPayableAmount=(TextView) findViewById(R.id.lblPayableAmount);
		lblAmount=(TextView) findViewById(R.id.lblAmount);

		btnPay=(Button) findViewById(R.id.btnPay);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		rootView=(LinearLayout)findViewById(R.id.lnrRoot);


		btnPay.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("AccountNo")){
				accountNo=bundle.getString("AccountNo");
			}
			if(bundle.containsKey("Bank")){
				bankName=bundle.getString("Bank");
			}
			if(bundle.containsKey("Ifsc")){
			   ifsc=bundle.getString("Ifsc");
			}
		}
		// Charges are fetched at once, so the labels fill in without any user action.
		callGetAmount();
	}

	/**
	 * Only the stored credentials are URL-encoded. amt=1 matches the fixed amount that the reply
	 * handler shows in lblAmount.
	 */
	private void callGetAmount(){
		String strUrl="http://login.recharge.example/apk/utitty_Charges.php?username="+Uri.encode(RechargePreferences.getStringValue(this,"UserName"))+"&password="+
				Uri.encode(RechargePreferences.getStringValue(this,"password"))+"&type=dmt&amt=1";
		// The tag string is how onSuccessResponse tells this reply apart from the transfer reply,
		// and passing this makes the activity the callback.
		WebService.getInstance(this).doRequestwithGET(this,"GETAMOUNT",strUrl,new HashMap<String, String>(),this,true);
	}

	/**
	 * Only username and password are encoded. The mobile number, account number and IFSC are
	 * appended as they are, the amount is fixed at 1, and the beneficiary id, remitter id and mode
	 * are left empty.
	 */
	private void callTransferWebService(){

		String strUrl="http://login.recharge.example/apk/dmtapi_v1.php?username="+Uri.encode(RechargePreferences.getStringValue(this,"UserName"))+
				"&password="+Uri.encode(RechargePreferences.getStringValue(this,"password"))+"&dmt=Fund_Transfer&beneficiary_id=&remitter_mobile="+
				RechargePreferences.getStringValue(this,"mobile")+"&remitter_id=&tmode=&tamount=1&baccount="+accountNo+"&ifsc="+ifsc;

		WebService.getInstance(this).doRequestwithGET(this,"transferfund",strUrl,new HashMap<String, String>(),this,true);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btnPay:
				callTransferWebService();
				break;
			case R.id.btnCancel:
				finish();
				break;
		}
	}

	@Override
	public void onSuccessResponse(String tag_json_obj, int nCode, String response) {
		super.onSuccessResponse(tag_json_obj, nCode, response);
		try{
			JSONObject jsonObject=new JSONObject(response);
			if(jsonObject.has("status")){
				String strStatus=getJsonObjectValueForString(jsonObject,"status");
				if(tag_json_obj.equals("transferfund")){
					// Status is compared case-insensitively, so "SUCCESS" and "success" both
					// match.
					if(strStatus.equalsIgnoreCase("success")){
						if(jsonObject.has("Results")){
							JSONObject object=jsonObject.getJSONObject("Results");
							// Both keys must be present; otherwise a success reply changes nothing
							// and the screen stays open.
							if(object.has("message") && object.has("name")){
								Snackbar.make(rootView,object.getString("message"),Snackbar.LENGTH_LONG).show();
								Intent intent=new Intent(this,AddNewBeneficery.class);
								intent.putExtra("name",object.getString("name"));
								// setResult before finish hands the name back to the activity that
								// started this one for a result. The class named on the intent is
								// not launched.
								setResult(Activity.RESULT_OK,intent);
								finish();
							}
						}
					}
					else if(strStatus.equalsIgnoreCase("error")){
						if(jsonObject.has("Results")){
							JSONObject object=jsonObject.getJSONObject("Results");
							// The dialog title comes from "message" and the reason from
							// "message1". A reply without "message" throws JSONException, which
							// the catch below handles.
							if(object.has("message1")){
								showErrorAlert(object.getString("message"),object.getString("message1"));
							}
						}
					}
				}
				else if(tag_json_obj.equals("GETAMOUNT")){
					if(strStatus.equalsIgnoreCase("success")){
						if(jsonObject.has("Results")){
							// Here Results is an array, unlike the object in the transfer reply,
							// and only its first entry is used.
							JSONArray jsonArray=jsonObject.getJSONArray("Results");
							if(jsonArray!=null && jsonArray.length()>0){
								JSONObject object=jsonArray.getJSONObject(0);
								lblAmount.setText(getString(R.string.Rs)+" 1");
								// "fixed" becomes the service charge and "total" the payable
								// amount and Pay label. For example, fixed 5 and total 6 show the
								// R.string.Rs prefix with 5 and 6, and the button reads "Pay" plus
								// that prefix and 6.
								lblServiceCharges.setText(getString(R.string.Rs)+" "+object.getString("fixed"));
								lblAccountNO.setText(accountNo);
								lblBankName.setText(bankName);
								lblPayableAmount.setText(getString(R.string.Rs)+" "+object.getString("total"));
								btnPay.setText("Pay "+getString(R.string.Rs)+" "+object.getString("total"));
							}
						}
					}
				}
			}
		}
		catch (JSONException e){
			// A malformed reply, or a getString on a missing key, ends here with a generic retry
			// message.
			e.printStackTrace();
			Snackbar.make(rootView, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
		}
	}

	//TRANSACTION FAILURE DIALOG
	public void showErrorAlert(String statusTitle,String reasonText) {
		// setCancelable(false) means back presses and outside taps cannot dismiss the dialog. OK
		// is the only exit: it cancels the dialog and finishes the activity without setting a
		// result.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.alert_failure_amount, null);
		builder.setView(dialogView);
		builder.setCancelable(false);
		TextView lblStatus = (TextView) dialogView.findViewById(R.id.lblStatus);
		TextView lblReason = (TextView) dialogView.findViewById(R.id.lblReason);
		lblStatus.setText(statusTitle);
		lblReason.setText(reasonText);


		Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

		dialog = builder.create();
		dialog.show();
	}
}
