package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.webservice.RequestListener;
import brabevik.recharge.webservice.WebserviceConstants;

/**
 * Base fragment with helpers matching AppCompatParent: blank-field checks, JSON string reading,
 * keyboard hiding, fragment replacement in R.id.frame with or without a back-stack entry, toolbar
 * setup and a plain OK alert. The RequestListener callbacks are empty so subclasses override only
 * the ones they need. setupToolbar casts the host activity to HomeRecharge, so fragments that call
 * it must be hosted there.
 */
public class FragmentParent extends Fragment implements RequestListener, WebserviceConstants, ConstantsRecharge {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSuccessResponse(String tag, int reqId, String response) {

    }

    /**
     * Skipped when the activity is null. If nothing has focus, the NullPointerException from the
     * missing view is swallowed and nothing happens.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity != null) {
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {/*ignore*/}
        }
    }
    /**
     * Uses the given view's window token, so it works even when the activity has no focused view.
     * A null view makes it do nothing.
     */
    public static void hideKeyBoard(View v, Activity activity) {
        if (v != null) {
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (NullPointerException e) {/*ignore*/}
        }
    }

    /**
     * Fails and shows err_msg on the layout, focusing the field, when the trimmed text is empty. A
     * valid field does not clear an earlier error.
     */
    public boolean validateFieldsEmpty(EditText edittext, TextInputLayout inputLayout, String err_msg) {
        boolean productDetailsIsValid = true;
        if (edittext.getText().toString().trim().isEmpty()) {
            inputLayout.setError(err_msg);
            edittext.requestFocus();
            productDetailsIsValid = false;
        }
        return productDetailsIsValid;
    }


    /**
     * Applies the same rules as the activity version: "" for a missing key, an empty or literal
     * "null" value, or a failed read; otherwise the value's string form.
     */
    public String getJsonValueFromString(JSONObject jsonObject, String key) {
        String value = "";
        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
                if (value.equals("null") || TextUtils.isEmpty(value)) {
                    value = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            value = "";
        }
        return value;
    }

    @Override
    public void onErrorResponse(String tag, int reqId, String msg) {

    }


    /**
     * Replaces the content of R.id.frame through the fragment manager returned by
     * getFragmentManager. The back-stack entry lets Back return to the replaced fragment.
     */
    public void setFragment(Fragment fragment, Bundle bundle) {
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        ft.replace(R.id.frame, fragment, fragment.getClass().getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same replacement as setFragment but with no back-stack entry, so Back does not return to the
     * fragment that was replaced.
     */
    public void setFragmentClearStack(Fragment fragment, Bundle bundle) {
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        ft.replace(R.id.frame, fragment, fragment.getClass().getName());
        ft.commit();
    }

    protected void setupToolbar(AppCompatActivity baseActivity, String title) {
        try {
            // Swaps the up indicator for the menu icon. A missing action bar causes a
            // NullPointerException, which is caught below.
            Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.ic_action_nav_menu);
            baseActivity.getSupportActionBar().setHomeAsUpIndicator(drawable);
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((HomeRecharge) getActivity()).setActionBarTitle(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public AppCompatActivity getAppCompatActivity() {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        return appCompatActivity;
    }

    public void showAlert(String title, String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompatActivity());
        // The title is set only when it is non-null and non-empty; the message is always set.
        if(title!=null&&(title.length()>0))
            builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                dialog.dismiss();
            }
        });

        // Back or a tap outside the dialog closes it, in addition to the OK button, which only
        // dismisses.
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
