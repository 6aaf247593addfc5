/*
 * Feeds a list of MoreHolder apps to a grid. getCount and getItem read the list passed in
 * directly, and getView fills one item view per position with the app's name and its icon fetched
 * by URL. The item layout is fixed at construction, so the same code serves both the tile grid and
 * the row grid.
 */
package belderia.tool.dslrcamera.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import belderia.tool.dslrcamera.R;

/**
 * Grid of apps as tiles: each shows the app's name and its icon, loaded with Ion; the placeholder
 * stays until the icon arrives, and when it can't be had.
 */
public class TrendAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MoreHolder> apps;
    private final int itemLayout;

    public TrendAdapter(Context context, ArrayList<MoreHolder> apps) {
        this(context, apps, R.layout.item_trend_app);
    }

    /**
     * Package-private so a subclass can pick its own item layout. Any layout passed must hold
     * tvAppName and ivAppIcon, which getView looks up by id.
     */
    TrendAdapter(Context context, ArrayList<MoreHolder> apps, int itemLayout) {
        this.context = context;
        this.apps = apps;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound as it is. A new item is inflated only when none is given,
        // taking its layout params from the parent without being attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        MoreHolder app = apps.get(position);
        TextView tvName = convertView.findViewById(R.id.tvAppName);
        ImageView ivIcon = convertView.findViewById(R.id.ivAppIcon);
        tvName.setText(app.getName());
        Ion.with(ivIcon)
                .placeholder(R.drawable.app_icon_placeholder)
                .error(R.drawable.app_icon_placeholder)
                .load(app.getIcon());
        return convertView;
    }
}
