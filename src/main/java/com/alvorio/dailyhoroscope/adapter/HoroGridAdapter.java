/*
 * Feeds a grid of horoscope entries from a List<ListItem>, showing each item's label and icon.
 * getView inflates grid_item_horo only when no recycled view is passed. It then looks up the child
 * views once, keeps them in a HoroGridHolder set as the view's tag, and sizes the row. Recycled
 * views skip the lookup and only get new text and a new image. The list is kept by reference, so
 * later changes to it appear once the grid is refreshed.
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

public class HoroGridAdapter extends BaseAdapter {
    private Activity activity;
    List<ListItem> items;
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }
    public HoroGridAdapter(Activity activity, List<ListItem> items) {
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
        HoroGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_horo, null);
            holder = new HoroGridHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.icon = convertView.findViewById(R.id.icon_image);
            holder.content = convertView.findViewById(R.id.content);
            holder.layout = convertView.findViewById(R.id.layout_grid_horo);
            ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
            // Each inflated row is a third of MainActivity.gridHeight, by integer division: 900
            // gives 300, and so does 901. A recycled view keeps the height it was given when first
            // inflated.
            params.height = MainActivity.gridHeight/3;
            holder.layout.setLayoutParams(params);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HoroGridHolder)convertView.getTag();
        }
        holder.title.setText(items.get(position).getLabel());
        // The content text is never filled in here; it is hidden on every bind.
        holder.content.setVisibility(View.GONE);
        holder.icon.setImageResource(items.get(position).getIcon());
        return convertView;
    }

    public static class HoroGridHolder {
        public ImageView icon;
        public TextView title,content;
        public RelativeLayout layout;
    }
}
