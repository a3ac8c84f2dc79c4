package com.payumoney.sdkui.ui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the PayUmoney SDK's row tap listener (stubs/, see README): a tap names its row. */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector taps;

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
        View row = list.findChildViewUnder(event.getX(), event.getY());
        if (row != null && taps.onTouchEvent(event)) {
            listener.onItemClick(row, list.getChildAdapterPosition(row));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView list, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
