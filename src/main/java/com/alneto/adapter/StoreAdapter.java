/*
 * Shows stores as list rows with name, street address and phone number. Tapping a row opens
 * MenuSuggestionsActivity for that store, passing its name and its suggestions text as extras.
 * Each row is built with a new inflate on every call, and the array passed in is indexed directly
 * by row position.
 */
package com.alneto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.activity.MenuSuggestionsActivity;
import com.alneto.model.Store;

public class StoreAdapter extends ArrayAdapter<Store> {
    private final Context context;
    private final Store[] values;

    public StoreAdapter(Context context, Store[] values) {
        super(context, R.layout.list_item_store, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_store, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        title.setText(values[position].name);

        TextView address = (TextView) rowView.findViewById(R.id.address);
        address.setText(values[position].street_address);

        TextView phone = (TextView) rowView.findViewById(R.id.phone);
        phone.setText(values[position].phone);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the name and suggestions go into the intent. Address and phone appear in
                // the row but are not passed on.
                Intent i = new Intent(context, MenuSuggestionsActivity.class);
                i.putExtra("restaurant_name", values[position].name);
                i.putExtra("text", values[position].suggestions);
                context.startActivity(i);
            }
        });

        // Both the title and the red_line view take their colours from the app's helper, so rows
        // follow its colour scheme.
        CAMPApp.get().changeTextColor(title);
        CAMPApp.get().changeBackgroundColor(rowView.findViewById(R.id.red_line));

        return rowView;
    }
}
