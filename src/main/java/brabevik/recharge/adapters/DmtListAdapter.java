/*
 * Lists DmtTransferData entries in a RecyclerView by inflating one transfer layout per row and
 * passing the context and that row's data to DmtListViewHolder.setValues to fill it. getItemCount
 * treats a null list as empty.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtTransferData;

public class DmtListAdapter extends RecyclerView.Adapter<DmtListViewHolder> {

    private ArrayList<DmtTransferData> dmtTransfers;
    private LayoutInflater layoutInflater;

    public DmtListAdapter(Context context, ArrayList<DmtTransferData> dmtTransfers)
    {
        this.dmtTransfers = dmtTransfers;
        this.context = context;
        // The context field is assigned on the line above and read here, so swapping the two lines
        // would pass null to LayoutInflater.from.
        layoutInflater = LayoutInflater.from(this.context);
    }

    Context context;

    @Override
    public DmtListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_dmt_transfer,parent,false);
        return new DmtListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DmtListViewHolder holder, int position) {
        holder.setValues(context,dmtTransfers.get(position));
    }

    @Override
    public int getItemCount() {
        return dmtTransfers!=null?dmtTransfers.size():0;
    }
}
