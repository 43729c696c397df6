/*
 * onCreate reads from and decides choosePin, which shows the confirm field; onClick then validates
 * the input, stores or checks the PIN, and routes by from. The PIN kept in preferences is the
 * state shared with the other screens and with later starts.
 */
package brabevik.recharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;

/**
 * The PIN. Opened with from "setpin" after sign-in or at launch: with no PIN stored the user
 * chooses one, else enters it, and goes home. Opened by a screen with its class name as from: the
 * PIN confirms that screen's action, and from is handed back with RESULT_OK.
 */
public class MPin extends AppCompatParent implements View.OnClickListener {

    private LinearLayout lnrRoot;
    private TextInputLayout inLayPin, inLayConfirmPin;
    private TextInputEditText txtPin, txtConfirmPin;
    private String from;
    private boolean choosePin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        lnrRoot = (LinearLayout) findViewById(R.id.lnrRoot);
        inLayPin = (TextInputLayout) findViewById(R.id.inLayPin);
        inLayConfirmPin = (TextInputLayout) findViewById(R.id.inLayConfirmPin);
        txtPin = (TextInputEditText) findViewById(R.id.txtPin);
        txtConfirmPin = (TextInputEditText) findViewById(R.id.txtConfirmPin);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        from = getIntent().getStringExtra("from");
        // Choosing happens only on the setpin path with nothing stored; a screen that opens this
        // for confirmation always compares against the stored PIN.
        choosePin = "setpin".equals(from) && RechargePreferences.getStringValue(this, PreferenceKeys.rechargePin).isEmpty();
        if (choosePin) {
            inLayPin.setHint(getString(R.string.choose_pin));
            inLayConfirmPin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        hideKeyBoard(this);
        if (!validateFieldsEmpty(txtPin, inLayPin, "Enter the PIN")) {
            return;
        }
        // Both entries are trimmed before comparing, so " 1234 " matches "1234"; the PIN is stored
        // trimmed too.
        String pin = txtPin.getText().toString().trim();
        if (choosePin) {
            if (!validateFieldsEmpty(txtConfirmPin, inLayConfirmPin, "Type the PIN again")) {
                return;
            }
            if (!pin.equals(txtConfirmPin.getText().toString().trim())) {
                Snackbar.make(lnrRoot, "The PINs do not match", Snackbar.LENGTH_LONG).show();
                return;
            }
            // Stored only after both entries match, so an abandoned choice leaves no PIN and the
            // next setpin start asks to choose again.
            RechargePreferences.setStringValue(this, PreferenceKeys.rechargePin, pin);
        } else if (!pin.equals(RechargePreferences.getStringValue(this, PreferenceKeys.rechargePin))) {
            // A wrong entry is cleared so the next try starts empty.
            txtPin.setText("");
            Snackbar.make(lnrRoot, "Wrong PIN", Snackbar.LENGTH_LONG).show();
            return;
        }

        if ("setpin".equals(from)) {
            Helper.showActivity(this, HomeRecharge.class);
        } else {
            // Echoing from lets a caller that opens this for several actions tell which one was
            // confirmed.
            Intent result = new Intent();
            result.putExtra("from", from);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
