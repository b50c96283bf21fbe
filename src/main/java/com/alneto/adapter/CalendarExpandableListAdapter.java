/*
 * Shows a list of dates as expandable groups, with each date's events as the child rows, all read
 * from the array passed to the constructor. Group headers turn a year-month-day string into a long
 * English date. Child rows show the event's clock time, or "All Day", then its title and
 * description. When a string does not parse, either view shows the raw server text instead. Group
 * and child positions also serve as their ids.
 */
package com.alneto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.model.Date;
import com.alneto.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * This array is indexed by group position, and each element's events array is indexed by child
     * position. getChild, getChildView and getChildrenCount all read these arrays directly.
     */
    Date[] dates;
    /**
     * The In formatters parse the strings from the server and the Out formatters build the
     * displayed text. All four use Locale.US, so weekday and month names come out in English
     * whatever the device locale is.
     */
    SimpleDateFormat sdfDateIn;
    SimpleDateFormat sdfDateOut;
    SimpleDateFormat sdfTimeIn;
    SimpleDateFormat sdfTimeOut;

    public CalendarExpandableListAdapter(Context context, Date[] dates) {
        this.context = context;
        this.dates = dates;
        sdfDateIn = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdfDateOut = new SimpleDateFormat("EEEE, MMMM dd, yyyy",
                Locale.US);
        sdfTimeIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        sdfTimeOut = new SimpleDateFormat("hh:mm a",
                Locale.US);
    }

    @Override
    public Event getChild(int groupPosition, int childPosition) {
        // A position outside either array throws ArrayIndexOutOfBoundsException.
        return dates[groupPosition].events[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within their group, because every group numbers its children
        // from 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call inflates a new row from the layout.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.expandable_list_child_item,
                parent, false);

        TextView time = (TextView) rowView.findViewById(R.id.time);
        // Only the exact string "1" counts as all-day. Any other value takes the timed branch, and
        // a null allday throws NullPointerException.
        if (dates[groupPosition].events[childPosition].allday
                .equals("1")) {
            time.setText("All Day");
        } else {
            try {
                // The parse needs the full "yyyy-MM-dd HH:mm:ss" form, but only the clock part is
                // shown. For example, a time of 14:30:00 is displayed as "02:30 PM" and the date
                // part is dropped.
                time.setText(sdfTimeOut.format(sdfTimeIn
                        .parse(dates[groupPosition].events[childPosition].time)));
            } catch (ParseException e) {
                // On a parse failure the unformatted time string is shown, so the row never stays
                // blank.
                time.setText(dates[groupPosition].events[childPosition].time);
                e.printStackTrace();
            }
        }

        TextView title = (TextView) rowView.findViewById(R.id.title);
        title.setText(dates[groupPosition].events[childPosition].title);

        TextView description = (TextView) rowView
                .findViewById(R.id.description);
        description.setText(dates[groupPosition].events[childPosition].description);

        // Only time and title go through the app's colour helper. The description keeps the colour
        // from the layout.
        CAMPApp.get().changeTextColor(time);
        CAMPApp.get().changeTextColor(title);

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return dates[groupPosition].events.length;
    }

    @Override
    public Date getGroup(int groupPosition) {
        return dates[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return dates.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.expandable_list_group_item,
                parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.date);
        try {
            // A "yyyy-MM-dd" value becomes the weekday name, month name, two-digit day and
            // four-digit year, separated as in "EEEE, MMMM dd, yyyy". If parsing fails, the raw
            // string is shown.
            textView.setText(sdfDateOut.format(sdfDateIn
                    .parse(dates[groupPosition].date)));
        } catch (ParseException e) {
            textView.setText(dates[groupPosition].date);
            e.printStackTrace();
        }

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they stay tied to the same item only while the dates array
        // keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children report selectable, so taps on event rows reach the list's child click
        // handling.
        return true;
    }

}
