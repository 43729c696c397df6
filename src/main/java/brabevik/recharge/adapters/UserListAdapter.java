package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.UserData;

/**
 * A distributor's users with their shop and balance.
 */
public class UserListAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private List<UserData> userDatas;
    private Context context;

    public UserListAdapter(List<UserData> userDatas, Context context) {
        this.userDatas = userDatas;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_report_list, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        UserData data = userDatas.get(position);
        holder.lblName.setText(data.USERNAME);
        holder.lblNumber.setText(data.SHOPNAME);
        holder.lblAmount.setText(context.getString(R.string.Rs) + " " + data.BALANCE);
    }

    @Override
    public int getItemCount() {
        return userDatas.size();
    }
}
