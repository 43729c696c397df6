/*
 * Feeds the Results list of a payment report answer to the shared report rows and writes each
 * request's fields into all six labels.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import brabevik.recharge.model.PaymentReportData;

/**
 * The payment requests sent, with their mode, reference and status.
 */
public class PaymentReportAdapter extends ReportRowsAdapter<PaymentReportData.Request> {

    public PaymentReportAdapter(PaymentReportData paymentReportData, Context context) {
        // Only the Results list is kept; if it is null the list shows no rows.
        super(paymentReportData.Results, context);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        PaymentReportData.Request request = rows.get(position);
        holder.lblId.setText(request.ID);
        holder.lblDate.setText(request.DATE);
        // Mode and reference share one label, e.g. mode "NEFT" and reference "123" read "NEFT
        // 123".
        holder.lblNumber.setText(request.PAYMENTMODE + " " + request.TRANSNUM);
        holder.lblName.setText(request.PAYTYPE + ": " + request.REMARKS);
        holder.lblAmount.setText(rupees(request.AMOUNT));
        holder.lblStatus.setText(request.STATUS);
    }
}
