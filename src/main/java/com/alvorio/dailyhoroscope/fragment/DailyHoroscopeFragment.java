/*
 * Shows one daily prediction: a text body with from and till date labels, filled from the
 * fragment's argument Bundle. It reads optional "title", "till" and "content" keys, centers the
 * body when the title is empty, and slides the body in from the bottom. The progress bar is hidden
 * only once content is present. The body view is kept in a public static field, so it points at
 * the most recently created fragment's view.
 */
package com.alvorio.dailyhoroscope.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import av.app.timetravel.lite.R;

public class DailyHoroscopeFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and is replaced each time any instance creates its
     * view.
     */
    public static TextView contentView;
    TextView fromDateView;
    TextView tillDateView;

    public DailyHoroscopeFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       View rootView;
        // Without an inflater or a container, the fragment falls back to the result of getView() instead
        // of its own layout.
        if (inflater == null || container == null) {
            // Before a view has been created, getView() gives null, so the fragment then has no
            // view.
            return getView();
        }
        rootView = inflater.inflate( R.layout.dailyhoro_fragment, container, false );
        if ( rootView == null ) return rootView;

        contentView = rootView
                .findViewById( R.id.content );
        fromDateView = rootView
                .findViewById( R.id.from_date );
        tillDateView = rootView
                .findViewById( R.id.till_date );
        ProgressBar progressBar = rootView
                .findViewById( R.id.daily_predictions_progressbar );

        String title = "";
        String till = "";

        final Bundle bundle = getArguments();

        if ( bundle != null ) {
                if ( bundle.containsKey( "title" ) ) {
                    title = bundle.getString("title");
                }
                if (bundle.containsKey("till")) {
                    till = bundle.getString("till");
                }
            // An empty title centers the body text horizontally; a missing "title" key also leaves
            // title as "", so it has the same effect.
            if (title != null && title.equals( "" )) {
                contentView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        // getString can return null for a key stored with a null value, and these checks then keep
        // the layout's own text.
        if (title != null) fromDateView.setText( title + "" );
        if (till != null) tillDateView.setText( till );

        Animation animation = AnimationUtils.loadAnimation( getContext(), R.anim.slide_in_bottom );
        contentView.setAnimation( animation );

        // The progress bar stays as laid out unless the arguments carry a "content" value.
        if ( bundle != null ) {
            if ( bundle.containsKey( "content" ) ) {
                contentView.setText(bundle.getString("content"));
                progressBar.setVisibility(View.GONE);
            }
        }

        return rootView;
    }
}
