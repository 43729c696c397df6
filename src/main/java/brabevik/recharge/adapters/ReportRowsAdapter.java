/*
 * Inflates inflate_report_list for every row type and counts the rows, leaving onBindViewHolder to
 * each subclass, which reads its row by position and formats money with rupees().
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import brabevik.recharge.R;

/**
 * Shows rows of any kind in the report row layout; a subclass fills the labels from its row.
 */
public abstract class ReportRowsAdapter<T> extends RecyclerView.Adapter<ReportViewHolder> {

    protected final List<T> rows;
    protected final Context context;

    ReportRowsAdapter(List<T> rows, Context context) {
        this.rows = rows;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_report_list, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is ever asked for.
        return rows != null ? rows.size() : 0;
    }

    /**
     * Puts the Rs string and a space before the amount as given, e.g. "250" becomes the Rs string
     * followed by " 250".
     */
    protected String rupees(String amount) {
        return context.getString(R.string.Rs) + " " + amount;
    }
}
