/*
 * Lists HoroscopeDetails rows, each with a caption, a value and an icon, in a RecyclerView, and
 * opens PanchangaDetail when a row is tapped. Icons come from a separate list read at the same
 * index, so that list needs at least as many entries as the item list. The context lives in a
 * static field because the static holder's click listener reads it, and each new adapter replaces
 * it for all holders. A row scales in from nothing the first time a position further down than any
 * earlier one is bound.
 */
package com.alvorio.dailyhoroscope.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.PanchangaDetail;
import com.alvorio.dailyhoroscope.model.HoroscopeDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PanchangaAdapter extends RecyclerView.Adapter<PanchangaAdapter.PanchangaHolder> {
    List<HoroscopeDetails> items;
    ArrayList<Integer> icons;
    public static Context context;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    int lastAnimatedPosition=-1;

    public PanchangaAdapter(Context context, List<HoroscopeDetails> items, ArrayList<Integer> icons) {
        this.items = items;
        this.context = context;
        this.icons = icons;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(PanchangaHolder holder, int position) {
        HoroscopeDetails item = items.get(position);

        // The caption is also sent to the detail screen as its title.
        holder.caption.setText(item.getCaption());
        holder.value.setText(item.getValue());
        holder.icon.setImageResource(icons.get(position));

        animateEntrance(holder.itemView, position);


    }

    @Override
    public PanchangaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panchanga_holder, parent, false);
        return new PanchangaHolder(v);
    }
    public static class PanchangaHolder extends RecyclerView.ViewHolder
    {
        protected TextView caption,value;
        ImageView icon;
        public PanchangaHolder(View itemView)
        {
            super(itemView);
            this.caption=itemView.findViewById(R.id.caption);
            this.value=itemView.findViewById(R.id.value);
            this.icon=itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter position at tap time goes out as the "position" extra, alongside
                    // the caption text the row is showing.
                    int pos = getAdapterPosition();
                    Intent i=new Intent(context,PanchangaDetail.class);
                    i.putExtra("position", pos);
                    i.putExtra("title", caption.getText().toString());
                    context.startActivity(i);
                }
            });
        }
    }
    // this is the animation when a new item arrives
    protected void animateEntrance(View view, int position){
        // Scrolling back to rows already passed does not replay the animation. After positions 0
        // to 5 are bound, position 3 is skipped, while position 6 animates and becomes the new
        // mark.
        if(position>lastAnimatedPosition) {//only animated for newly appeared views
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            // The duration is drawn uniformly from 0 to 500 ms inclusive, so rows pop in at uneven
            // speeds; a value of 0 shows the row at once.
            animation.setDuration(new Random().nextInt(501));
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
}
