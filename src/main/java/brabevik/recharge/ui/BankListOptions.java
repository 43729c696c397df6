/*
 * Screen that lists the banks handed in through the intent, filters them as the user types in the
 * search field, and returns the chosen bank to the caller. initialize reads the BankListArrayList
 * extra into bankListData, wires the RecyclerView to a ListAdapter with this activity as click
 * listener, and attaches the text watcher. filter builds a sub-list from bankListData and hands it
 * to the adapter, and recyclerViewListClicked sets the result and finishes.
 */
package brabevik.recharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import brabevik.recharge.ListAdapter;
import brabevik.recharge.R;
import brabevik.recharge.RecyclerViewClickListener;
import brabevik.recharge.model.BankListData;
import brabevik.recharge.ui.fragments.moneytransfer.AddNewBeneficery;

public class BankListOptions extends Activity implements RecyclerViewClickListener {

    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private EditText searchView;

    Activity thisActivity;
    Resources res;

    private ListView listOptions;

    String[] arrBank;
    TypedArray arrImages;
    String[] arrRechargeKey;

    String bank_option = "Bank";

    public ArrayList<BankListData> bankListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banklistoptions);
        thisActivity = this;
        res = getResources();
        initialize();
    }

    private void initialize() {
        // The list comes only from the BankListArrayList extra; without it bankListData stays
        // null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("BankListArrayList")) {
                bankListData = b.getParcelableArrayList("BankListArrayList");
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchView = (EditText) findViewById(R.id.search);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new ListAdapter(bankListData, this, this);
        recyclerView.setAdapter(listAdapter);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Filtering runs after every edit, and each run rebuilds the list from the full
                // bankListData rather than from the last filtered result.
                filter(editable.toString());
            }
        });
    }

    /**
     * Only the query is upper-cased and contains is case-sensitive, so matches rely on bank names
     * stored in capitals: "sbi" becomes "SBI" and matches "SBI BANK" but not "Sbi Bank". An empty
     * query matches every entry, restoring the full list.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<BankListData> filteredNames = new ArrayList<>();

        //looping through existing elements
        for (BankListData s : bankListData) {
            //if the existing elements contains the search input
            if (s.Bank.contains(text.toUpperCase())) {
                //adding the element to filtered list
                filteredNames.add(s);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        listAdapter.filterList(filteredNames);
    }

    /**
     * The intent is only handed to setResult, never started, so it carries the bank and Ifsc
     * extras back to whichever activity launched this screen for a result.
     */
    @Override
    public void recyclerViewListClicked(BankListData model) {
        Intent returnIntent = new Intent(thisActivity, AddNewBeneficery.class);
        returnIntent.putExtra("bank",model.Bank);
        returnIntent.putExtra("Ifsc", model.Ifsc);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
