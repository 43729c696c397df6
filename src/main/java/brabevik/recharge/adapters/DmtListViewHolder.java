/*
 * Finds the five labels once when a row is inflated; setValues then writes one statement line into
 * them on each bind, putting the Rs string in front of every amount.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtTransferData;

/**
 * A line of the DMT statement: what moved the balance, the amount taken or added, and the balance
 * after it.
 */
public class DmtListViewHolder extends RecyclerView.ViewHolder {

    private TextView lblDate, lblDescription, lblDebit, lblCredit, lblBalance;

    public DmtListViewHolder(View itemView) {
        super(itemView);
        lblDate = (TextView) itemView.findViewById(R.id.lblDate);
        lblDescription = (TextView) itemView.findViewById(R.id.lblDescription);
        lblDebit = (TextView) itemView.findViewById(R.id.lblDebit);
        lblCredit = (TextView) itemView.findViewById(R.id.lblCredit);
        lblBalance = (TextView) itemView.findViewById(R.id.lblBalance);
    }

    public void setValues(Context context, DmtTransferData data) {
        // Built once per bind and shared by the three money labels, so each reads the Rs string, a
        // space and the amount.
        String rs = context.getString(R.string.Rs) + " ";
        lblDate.setText(data.DATE);
        lblDescription.setText(data.DESCRIPTION);
        // Both signed labels are always filled, so a line that only credits still shows a debit;
        // with DEBIT "0" the label reads "- ", the Rs string, a space and "0".
        lblDebit.setText("- " + rs + data.DEBIT);
        lblCredit.setText("+ " + rs + data.CREDIT);
        lblBalance.setText(rs + data.BALANCE);
    }
}
