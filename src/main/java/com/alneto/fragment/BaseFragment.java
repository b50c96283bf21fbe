/*
 * Base class for fragments that show a bottom bar with store and calendar buttons. Each button
 * swaps in a new fragment through the host MainActivity, but only when that screen is not already
 * the one open.
 */
package com.alneto.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.alneto.R;
import com.alneto.activity.MainActivity;

public class BaseFragment extends Fragment {
    /**
     * When a flag is false, the view must contain the matching layout id or a NullPointerException
     * follows. The host activity must be a MainActivity or the click throws ClassCastException.
     */
    public void createBottomBar(View view, boolean calendarOpen, boolean storeOpen) {
        // The button for the screen that is already open gets no listener, so tapping it does not
        // rebuild the same fragment.
        if (!storeOpen) {
            RelativeLayout storeListButton = (RelativeLayout) view
                    .findViewById(R.id.store_layout);
            storeListButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity())
                            .replaceFragment(new StoreFragment());
                }
            });
        }
        if (!calendarOpen) {
            RelativeLayout calendarListButton = (RelativeLayout) view
                    .findViewById(R.id.calendar_layout);
            calendarListButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity())
                            .replaceFragment(new CalendarFragment());
                }
            });
        }
    }
}
