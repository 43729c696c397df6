/*
 * Fills a grid of home menu tiles, each showing a HomeMenuItem's title and icon on a rounded
 * background tinted by position from a fixed color list. getView follows the view-holder pattern:
 * a new tile is inflated, its child views are looked up once, and they are stored as the tile's
 * tag, so recycled tiles skip the lookups.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class HomeGridAdapter extends BaseAdapter {

    private List<HomeMenuItem> homeMenuItems;
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * getView indexes these fifteen colors directly by position, so the menu list must hold at
     * most fifteen items; item 0 gets blue_400, item 14 gets colorPrimaryDark.
     */
    private int[] colorArr = {R.color.blue_400,R.color.purple_200,R.color.yellow,R.color.pink_200,R.color.green,R.color.orange,R.color.red_300,R.color.grey,R.color.lime,
            R.color.cyan,R.color.teal_400,R.color.brown_200,R.color.indigo,R.color.brown,R.color.colorPrimaryDark};

    public HomeGridAdapter(List<HomeMenuItem> homeMenuItems,Context ctx)
    {
        this.homeMenuItems = homeMenuItems;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return homeMenuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return homeMenuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id because the adapter has no other stable key for items.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HomeMenuItemHolder homeMenuItemHolder;
        // When no recycled view is supplied, a tile is inflated and the holder is built; otherwise
        // the holder stored in the recycled tile's tag is reused.
        if (convertView==null)
        {
            convertView=inflater.inflate(R.layout.inflate_home_menu_item,parent,false);
            homeMenuItemHolder = new HomeMenuItemHolder();
            homeMenuItemHolder.imgMenuItem = (ImageView) convertView.findViewById(R.id.imgMenuItem);
            homeMenuItemHolder.lblMenuName = (TextView) convertView.findViewById(R.id.lblMenuName);
            homeMenuItemHolder.lnrRoot = (LinearLayout) convertView.findViewById(R.id.lnrRoot);
            convertView.setTag(homeMenuItemHolder);
        }else homeMenuItemHolder = (HomeMenuItemHolder) convertView.getTag();

        homeMenuItemHolder.lblMenuName.setText(homeMenuItems.get(position).title);
        homeMenuItemHolder.imgMenuItem.setImageResource(homeMenuItems.get(position).drawableId);

        // The cast requires the lnrRoot background in the layout to be a GradientDrawable. The
        // color is set on every bind, so a recycled tile takes the color of its new position.
        GradientDrawable bgShape = (GradientDrawable)homeMenuItemHolder.lnrRoot.getBackground();
        bgShape.setColor(ctx.getResources().getColor(colorArr[position]));

        return convertView;
    }

    static class HomeMenuItemHolder
    {
        ImageView imgMenuItem;
        TextView lblMenuName;
        LinearLayout lnrRoot;
    }
}
