package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brabevik.recharge.R;
import brabevik.recharge.model.PaymentReportData;

/**
 * The payment requests sent, with their mode, reference and status.
 */
public class PaymentReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private PaymentReportData paymentReportData;
    private Context context;

    public PaymentReportAdapter(PaymentReportData paymentReportData, Context context) {
        this.paymentReportData = paymentReportData;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_report_list, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        PaymentReportData.Request request = paymentReportData.Results.get(position);
        holder.lblId.setText(request.ID);
        holder.lblDate.setText(request.DATE);
        holder.lblNumber.setText(request.PAYMENTMODE + " " + request.TRANSNUM);
        holder.lblName.setText(request.PAYTYPE + ": " + request.REMARKS);
        holder.lblAmount.setText(context.getString(R.string.Rs) + " " + request.AMOUNT);
        holder.lblStatus.setText(request.STATUS);
    }

    @Override
    public int getItemCount() {
        return paymentReportData.Results != null ? paymentReportData.Results.size() : 0;
    }
}
