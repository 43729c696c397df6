/*
 * Binds each user into a report row: username in the name label, shop in the number label and
 * balance in rupees; the id, date and status labels stay as inflated.
 */
package brabevik.recharge.adapters;

import android.content.Context;

import java.util.List;

import brabevik.recharge.model.UserData;

/**
 * A distributor's users with their shop and balance.
 */
public class UserListAdapter extends ReportRowsAdapter<UserData> {

    public UserListAdapter(List<UserData> userDatas, Context context) {
        super(userDatas, context);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        UserData data = rows.get(position);
        holder.lblName.setText(data.USERNAME);
        holder.lblNumber.setText(data.SHOPNAME);
        holder.lblAmount.setText(rupees(data.BALANCE));
    }
}
