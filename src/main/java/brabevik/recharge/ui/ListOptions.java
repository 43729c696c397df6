/*
 * Chooses the operator names and keys from the recharge_option extra, shows the names, and on a
 * tap returns the name and the key at the same index as its result.
 */
package brabevik.recharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import brabevik.recharge.R;

/**
 * Lists the operators of the kind given as recharge_option (mobile or dth). The one tapped goes
 * back to the caller as mobile (its name) and recharge_key (its key).
 */
public class ListOptions extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to arrRechargeKey: the name and key at one index belong to the same operator, so
     * both arrays must keep the same order and length.
     */
    private String[] arrOperators;
    private String[] arrRechargeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_options);
        // Any value other than "dth", a missing extra included, shows the mobile list.
        boolean dth = "dth".equals(getIntent().getStringExtra("recharge_option"));
        arrOperators = getResources().getStringArray(dth ? R.array.dth_operators : R.array.mobile_operators);
        arrRechargeKey = getResources().getStringArray(dth ? R.array.dth_operator_keys : R.array.mobile_operator_keys);

        ListView listOptions = (ListView) findViewById(R.id.listOptions);
        listOptions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrOperators));
        listOptions.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mobile", arrOperators[position]);
        returnIntent.putExtra("recharge_key", arrRechargeKey[position]);
        setResult(Activity.RESULT_OK, returnIntent);
        // Finishing returns the result at once; leaving with back instead gives RESULT_CANCELED
        // with no extras.
        finish();
    }
}
