/*
 * Fills a grid of sign entries from a List<ListItem>, showing each item's label, detail text and
 * icon. getView inflates grid_item and looks up its child views only when no recycled view is
 * given, keeping them in a GridHolder set as the view's tag. Recycled views just get new text and
 * a new image. The row height is worked out once, at inflation, from the item count at that
 * moment.
 */
package com.alvorio.dailyhoroscope.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.ListItem;

import java.util.List;

public class SignGridAdapter extends BaseAdapter {
    private Activity activity;
    List<ListItem> items;
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }
    public SignGridAdapter(Activity activity, List<ListItem> items) {
        this.items = items;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    public ListItem getEntry(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so the adapter offers no stable ids.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.activity
                .getLayoutInflater();
        GridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new GridHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.icon = convertView.findViewById(R.id.icon_image);
            holder.content = convertView.findViewById(R.id.content);
            holder.layout = convertView.findViewById(R.id.layout_grid);
            ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
            // Rows divide gridHeight by items.size()/3 and then lose 18 px. With 12 items and a
            // gridHeight of 900 this gives 900/4-18 = 207, and 13 or 14 items still divide by 4.
            // The list needs at least three items, because a smaller count makes the divisor 0 and
            // the integer division throws ArithmeticException.
            params.height = MainActivity.gridHeight/(items.size()/3)-18;
            holder.layout.setLayoutParams(params);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GridHolder)convertView.getTag();
        }
        holder.title.setText(items.get(position).getLabel());
        holder.content.setText(items.get(position).getDetail());
        holder.icon.setImageResource(items.get(position).getIcon());
        return convertView;
    }

    public static class GridHolder {
        public ImageView icon;
        public TextView title,content;
        public RelativeLayout layout;
    }
}
