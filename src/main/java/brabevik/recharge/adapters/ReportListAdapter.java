/*
 * Shows DmtReportData entries in a RecyclerView. Each row is inflated from the report list layout
 * and filled by ReportViewHolder.setValues with the context and that position's data. The inflater
 * is created once in the constructor, and a null list gives zero rows.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtReportData;

public class ReportListAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private Context context;
    private ArrayList<DmtReportData> dmtReportDatas;
    private LayoutInflater layoutInflater;

    public ReportListAdapter(Context context, ArrayList<DmtReportData> dmtReportDatas)
    {
        this.context = context;
        this.dmtReportDatas = dmtReportDatas;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_report_list,parent,false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        holder.setValues(context,dmtReportDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return dmtReportDatas!=null?dmtReportDatas.size():0;
    }
}
