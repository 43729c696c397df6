/*
 * Binds each fund transfer into a shared report row: id, date, the two users, the amount in rupees
 * and the transfer type in the status label.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.FundTransferData;

/**
 * Balance moves between users: who gave, who received, how much of which balance.
 */
public class FundTransferHistoryAdapter extends ReportRowsAdapter<FundTransferData> {

    public FundTransferHistoryAdapter(List<FundTransferData> fundTransferDatas, Context context) {
        super(fundTransferDatas, context);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        FundTransferData data = rows.get(position);
        holder.lblId.setText(data.ID);
        holder.lblDate.setText(data.DATE);
        // Both users share the number label, e.g. FROMUSER "A" and TOUSER "B" give "A to B"; the
        // name label is left as inflated.
        holder.lblNumber.setText(data.FROMUSER + " to " + data.TOUSER);
        holder.lblAmount.setText(rupees(data.AMOUNT));
        holder.lblStatus.setText(data.TYPE);
    }
}
