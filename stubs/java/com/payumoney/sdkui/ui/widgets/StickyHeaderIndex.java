package com.payumoney.sdkui.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PayUmoney SDK's letter index (stubs/, see README): a header showing the first
 * letter of the top row, and the distinct letters of the list beneath it.
 */
public class StickyHeaderIndex extends LinearLayout {

    /** The header that follows the list's first visible row. */
    public static final class Header {
        private final TextView view;

        Header(TextView view) {
            this.view = view;
        }

        public TextView getHeaderView() {
            return view;
        }
    }

    private final Header header;
    private final TextView letters;
    private char[] rowLetters = new char[0];

    public StickyHeaderIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new Header(new TextView(context));
        letters = new TextView(context);
        addView(header.getHeaderView());
        addView(letters);
    }

    public void setDataSet(char[] rowLetters) {
        this.rowLetters = rowLetters;
        StringBuilder distinct = new StringBuilder();
        for (char letter : rowLetters) {
            if (distinct.indexOf(String.valueOf(letter)) < 0) {
                distinct.append(letter);
            }
        }
        letters.setText(distinct);
        header.getHeaderView().setText(rowLetters.length > 0 ? String.valueOf(rowLetters[0]) : "");
    }

    public void setOnScrollListener(RecyclerView list) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int top = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                if (top >= 0 && top < rowLetters.length) {
                    header.getHeaderView().setText(String.valueOf(rowLetters[top]));
                    header.getHeaderView().setVisibility(VISIBLE);
                }
            }
        });
    }

    public Header getStickyHeaderIndex() {
        return header;
    }
}
