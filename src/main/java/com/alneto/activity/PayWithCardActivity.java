package com.alneto.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.alneto.CAMPApp;
import com.alneto.R;

/** What a cashier needs to take the card: the holder's name, the card number and the security code. */
public class PayWithCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_with_card);
		SharedPreferences prefs = CAMPApp.get().getPreferences();
		((TextView) findViewById(R.id.card_name)).setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
		((TextView) findViewById(R.id.card_number)).setText(prefs.getString("card_number", ""));
		((TextView) findViewById(R.id.security_code)).setText(prefs.getString("security_code", ""));
	}
}
