/*
 * Fills two text views from the launching intent's restaurant_name and text extras. A missing
 * extra gives null, which setText shows as empty.
 */
package com.alneto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alneto.R;

/** A store's menu suggestions under its name. */
public class MenuSuggestionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_suggestions);
		((TextView) findViewById(R.id.restaurant_name)).setText(getIntent().getStringExtra("restaurant_name"));
		((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra("text"));
	}
}
