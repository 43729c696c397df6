/*
 * Shows a list of bank entries in a RecyclerView, putting each entry's Bank text into an inflated
 * card and reporting taps back through a RecyclerViewClickListener. The adapter keeps the current
 * list in one field. filterList swaps that field and redraws, and the click handler reads from the
 * same field, so a tap after filtering reports the filtered entry at that position. The context is
 * kept only to resolve the highlight color on click.
 */
package brabevik.recharge;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import brabevik.recharge.model.BankListData;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    private RecyclerViewClickListener recyclerViewClickListener;
    private ArrayList<BankListData> names;
    private Context ctx;


    public ListAdapter(ArrayList<BankListData> names, RecyclerViewClickListener recyclerViewClickListener, Context ctx) {
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.names = names;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position, names);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }


    /**
     * The list reference is replaced, not copied, and notifyDataSetChanged rebinds every row
     * because no finer change information is given.
     */
    public void filterList(ArrayList<BankListData> filterdNames) {
        this.names = filterdNames;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView root;
        TextView textViewName;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            root = (CardView) itemView.findViewById(R.id.root);
            root.setOnClickListener(this);

        }

        /**
         * Binds by index into the list passed in, which is the adapter's current list at bind
         * time.
         */
        public void onBind(int position, ArrayList<BankListData> names) {
            textViewName.setText(names.get(position).Bank);
        }

        @Override
        public void onClick(View view) {
            // Tints the tapped card, then hands the listener the entry at the holder's current
            // layout position in the adapter's present list.
            root.setBackgroundColor(ContextCompat.getColor(ctx, R.color.red_300));
            recyclerViewClickListener.recyclerViewListClicked(names.get(this.getLayoutPosition()));
        }
    }
}
