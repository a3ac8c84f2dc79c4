/*
 * Shows a list of Heading entries in a RecyclerView, each row being a title TextView above a
 * WebView that renders the heading's subtitle as HTML. onCreateViewHolder inflates
 * horoscope_subview_holder, and the holder caches both views. onBindViewHolder then fills them for
 * one position, treating position 0 as a header row without a title.
 */
package com.alvorio.dailyhoroscope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.Heading;

import java.util.List;

public class HoroSubviewAdapter extends RecyclerView.Adapter<HoroSubviewAdapter.HoroSubviewHolder> {
    List<Heading> items;
    public Context context;
    int lastPosition=-1;
    public HoroSubviewAdapter(Context context, List<Heading> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(HoroSubviewHolder holder, int position) {
        Heading heading = items.get(position);
        if(position == 0){
            // The title is hidden at position 0 and shown again when the holder is recycled for a
            // later position.
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(heading.getTitle());
        }

        String html;
        // Both branches load the subtitle, but only rows after the first switch their WebView to
        // software rendering. That layer type stays on the holder if it is later bound at position
        // 0.
        if(position == 0) {
            html = heading.getSubtitle();
        } else {
            html = heading.getSubtitle();
            holder.web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // With a null base URL, relative links or images in the HTML have no page to resolve
        // against; the string is read as UTF-8 text/html.
        holder.web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public HoroSubviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horoscope_subview_holder, parent, false);
        return new HoroSubviewHolder(v);
    }
    public static class HoroSubviewHolder extends RecyclerView.ViewHolder
    {
        protected TextView title;
        WebView web;
        public HoroSubviewHolder(View itemView)
        {
            super(itemView);
            this.title=itemView.findViewById(R.id.title);
            this.web=itemView.findViewById(R.id.web);
        }
    }
}
