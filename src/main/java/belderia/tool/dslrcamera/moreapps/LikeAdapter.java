package belderia.tool.dslrcamera.moreapps;

import android.content.Context;

import java.util.ArrayList;

import belderia.tool.dslrcamera.R;

/**
 * Grid of apps as rows about 110 dp high, one per line; otherwise the same as TrendAdapter.
 */
public class LikeAdapter extends TrendAdapter {

    public LikeAdapter(Context context, ArrayList<MoreHolder> apps) {
        super(context, apps, R.layout.item_like_app);
    }
}
