/*
 * Feeds a RecyclerView of TransactionData rows, each inflated from the beneficiary details layout
 * into a BeneficeryViewHolder. All binding is delegated to the holder's onClick method, which
 * receives the row data, its position, the shared click listener and the context, so one listener
 * instance serves every row. A null list gives an empty view.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionData;

public class BeneficeryListAdapter extends RecyclerView.Adapter<BeneficeryViewHolder> {

    ArrayList<TransactionData> lstBenData;
    Context ctxt;
    View.OnClickListener onClick;
    LayoutInflater layoutInflater;

    public BeneficeryListAdapter(ArrayList<TransactionData> lstBenData, Context ctxt, View.OnClickListener onClick) {
        this.lstBenData = lstBenData;
        this.ctxt = ctxt;
        this.onClick = onClick;
        // The inflater is built once from the constructor context and reused for every row created
        // in onCreateViewHolder.
        layoutInflater = LayoutInflater.from(this.ctxt);
    }

    @Override
    public BeneficeryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_beneficery_details, parent, false);
        return new BeneficeryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeneficeryViewHolder holder, int position) {
        holder.onClick(lstBenData.get(position), position, onClick, ctxt);

    }

    @Override
    public int getItemCount() {
        return lstBenData != null ? lstBenData.size() : 0;
    }


}
