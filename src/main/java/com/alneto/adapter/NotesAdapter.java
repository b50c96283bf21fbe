/*
 * Shows notes as list rows with a headline and body text. Tapping a row opens NotesDetailsActivity
 * and passes that note's headline, url and text as extras.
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
import com.alneto.activity.NotesDetailsActivity;
import com.alneto.model.Notes;

public class NotesAdapter extends ArrayAdapter<Notes> {
	private final Context context;
	/**
	 * getView and the click listener both index this array by row position.
	 */
	private final Notes[] values;

	public NotesAdapter(Context context, Notes[] values) {
		super(context, R.layout.list_item_notes, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_notes, parent, false);

		TextView title = (TextView) rowView.findViewById(R.id.title);
		title.setText(values[position].headline);

		TextView body = (TextView) rowView.findViewById(R.id.body);
		body.setText(values[position].text);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extra keys "news_title", "url" and "body" are the names the receiving
				// activity has to read.
				Intent i = new Intent(context, NotesDetailsActivity.class);
				i.putExtra("news_title", values[position].headline);
				i.putExtra("url", values[position].url);
				i.putExtra("body", values[position].text);
				context.startActivity(i);
			}
		});

		CAMPApp.get().changeTextColor(title);
		// The row's red_line view is recoloured by the app helper, along with the title.
		CAMPApp.get().changeBackgroundColor(rowView.findViewById(R.id.red_line));

		return rowView;
	}
}
