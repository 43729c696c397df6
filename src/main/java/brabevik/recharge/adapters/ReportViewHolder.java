/*
 * Looks up the six report labels once per inflated row; the adapters in this package write to the
 * fields directly, and setValues fills all six from a DMT report entry.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtReportData;

/**
 * A row of inflate_report_list. The lists of other rows fill its labels themselves.
 */
public class ReportViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so the adapters beside this class can set only the labels their rows need.
     */
    TextView lblId, lblDate, lblNumber, lblName, lblAmount, lblStatus;

    public ReportViewHolder(View itemView) {
        super(itemView);
        lblId = (TextView) itemView.findViewById(R.id.lblId);
        lblDate = (TextView) itemView.findViewById(R.id.lblDate);
        lblNumber = (TextView) itemView.findViewById(R.id.lblNumber);
        lblName = (TextView) itemView.findViewById(R.id.lblName);
        lblAmount = (TextView) itemView.findViewById(R.id.lblAmount);
        lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
    }

    public void setValues(Context context, DmtReportData data) {
        lblId.setText(data.ID);
        lblDate.setText(data.DATE);
        lblNumber.setText(data.NUMBER);
        lblName.setText(data.NAME);
        // The amount gets the Rs string and a space in front, the same format rupees() gives in
        // the adapters.
        lblAmount.setText(context.getString(R.string.Rs) + " " + data.AMOUNT);
        lblStatus.setText(data.STATUS);
    }
}
