/*
 * Shows a news item passed in the launching intent's news_title, body and url extras, each in its
 * own text view. Nothing is fetched, and the url is only displayed as text.
 */
package com.alneto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alneto.R;

/** A news item: its title, body and link. */
public class NotesDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes_details);
		((TextView) findViewById(R.id.news_title)).setText(getIntent().getStringExtra("news_title"));
		((TextView) findViewById(R.id.body)).setText(getIntent().getStringExtra("body"));
		((TextView) findViewById(R.id.url)).setText(getIntent().getStringExtra("url"));
	}
}
