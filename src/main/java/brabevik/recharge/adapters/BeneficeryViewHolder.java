/*
 * Looks up the four labels once per inflated row; onClick then runs on each bind, writes one
 * beneficiary's fields into them and hooks the row to the listener shared by all rows.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionData;

/**
 * A beneficiary row. The row carries its beneficiary as tag, so the shared click listener knows
 * which one was tapped.
 */
public class BeneficeryViewHolder extends RecyclerView.ViewHolder {

    private TextView lblName, lblAccount, lblBank, lblStatus;

    public BeneficeryViewHolder(View itemView) {
        super(itemView);
        lblName = (TextView) itemView.findViewById(R.id.lblName);
        lblAccount = (TextView) itemView.findViewById(R.id.lblAccount);
        lblBank = (TextView) itemView.findViewById(R.id.lblBank);
        lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
    }

    public void onClick(TransactionData data, int position, View.OnClickListener onClick, Context context) {
        lblName.setText(data.name);
        lblAccount.setText(data.account);
        // The bank and its code share one label, e.g. bank "X" and ifsc "Y" read "X (Y)".
        lblBank.setText(data.bank + " (" + data.ifsc + ")");
        // Only the exact string "1" counts as verified; "0", an empty string or null all show Not
        // verified.
        lblStatus.setText("1".equals(data.status) ? "Verified" : "Not verified");
        // The tag is replaced on every bind, so a recycled row always hands the listener the
        // beneficiary it now shows.
        itemView.setTag(data);
        itemView.setOnClickListener(onClick);
    }
}
