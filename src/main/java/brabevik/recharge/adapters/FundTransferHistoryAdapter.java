package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.FundTransferData;

/**
 * Balance moves between users: who gave, who received, how much of which balance.
 */
public class FundTransferHistoryAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private List<FundTransferData> fundTransferDatas;
    private Context context;

    public FundTransferHistoryAdapter(List<FundTransferData> fundTransferDatas, Context context) {
        this.fundTransferDatas = fundTransferDatas;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_report_list, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        FundTransferData data = fundTransferDatas.get(position);
        holder.lblId.setText(data.ID);
        holder.lblDate.setText(data.DATE);
        holder.lblNumber.setText(data.FROMUSER + " to " + data.TOUSER);
        holder.lblAmount.setText(context.getString(R.string.Rs) + " " + data.AMOUNT);
        holder.lblStatus.setText(data.TYPE);
    }

    @Override
    public int getItemCount() {
        return fundTransferDatas.size();
    }
}
