/*
 * Signs a user in through two chained POSTs and keeps the result in preferences. login() posts the
 * credentials and a SHA-1 hash as a form to the card portal. Its success handler picks an account,
 * builds a JSON body from the portal record and passes it to loginToAPI(). loginToAPI() posts that
 * body to the card service and hands the returned data object to store(). store() commits the card
 * fields, colours, image URLs, balance and encrypted password, then sets remembered, after which
 * openMain() replaces this activity with MainActivity.
 */
package com.alneto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.utils.AESCrypt;
import com.alneto.utils.AeSimpleSHA1;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs in with the card portal and the card service, stores the login and opens
 * MainActivity. A remembered login opens MainActivity at once.
 */
public class LoginActivity extends Activity {

	/**
	 * Shared by both requests. Text is shown only when the error carries a response body that is
	 * JSON with an error field, as in {"error":"Invalid username or password."}. A connection
	 * failure without a response just closes the dialog.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			CAMPApp.get().dismissProgressDialog();
			if (error.networkResponse != null && error.networkResponse.data != null) {
				try {
					showError(new JSONObject(new String(error.networkResponse.data)).getString("error"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored remembered flag skips the form: onCreate returns before setContentView, so the
		// login layout is never inflated.
		if (CAMPApp.get().getPreferences().getBoolean("remembered", false)) {
			openMain();
			return;
		}
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(((EditText) findViewById(R.id.username)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString());
			}
		});
	}

	private void login(final String username, final String password) {
		CAMPApp.get().setProgressDialog(this, "Loading...");
		CAMPApp.get().getRequestQueue().add(new StringRequest(Request.Method.POST,
				"https://cardportal.example/cs/api/loginValidate", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject portal = new JSONObject(response);
					// the first account that is not one of the bonus plans
					JSONArray accounts = portal.getJSONArray("accounts");
					// With an empty accounts array, this throws JSONException and ends in the
					// validation error. Otherwise, the loop below overwrites the value, and if
					// every account is on one of the two excluded plans, it ends on the last
					// account.
					JSONObject account = accounts.getJSONObject(0).getJSONObject("account");
					for (int i = 0; i < accounts.length(); i++) {
						account = accounts.getJSONObject(i).getJSONObject("account");
						String plan = account.getString("plan");
						// For example, with accounts on [excluded plan, other plan, excluded
						// plan], the loop stops at index 1.
						if (!plan.equals("Bonus Fresh Madison Market") && !plan.equals("Apartment Breakfast")) {
							break;
						}
					}
					JSONObject body = new JSONObject();
					body.put("first_name", portal.getString("firstName"));
					body.put("last_name", portal.getString("lastName"));
					body.put("card_number", portal.getString("activeCardNumber"));
					body.put("member_id", portal.getString("cardholderId"));
					// Reformats the balance to two decimals, so "123.456" becomes "123.46". A
					// missing or non-numeric balance raises JSONException or
					// NumberFormatException, both caught below.
					body.put("balance", String.format("%.2f", Double.parseDouble(account.getString("balance"))));
					// Sent as empty strings, whatever the portal record holds.
					body.put("card_expiration_date", "");
					body.put("email", "");
					body.put("account_plan", account.getString("plan"));
					body.put("account_type", account.getString("type"));
					// The progress dialog stays open here. loginToAPI's listener or errorListener
					// closes it.
					loginToAPI(body, username, password);
				} catch (JSONException | NumberFormatException e) {
					CAMPApp.get().dismissProgressDialog();
					showError("An error has occurred during validation.");
				}
			}
		}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Volley asks for the params when it builds the body at send time, so the
				// timestamp and hash are taken then, not when the request is queued.
				return portalParams(username, password);
			}

			@Override
			public Map<String, String> getHeaders() {
				return Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");
			}
		});
	}

	private void loginToAPI(JSONObject body, final String username, final String password) {
		CAMPApp.get().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
				"https://cardservice.example/api/login", body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closed before parsing, so a failure in store() leaves only the error message on
				// screen.
				CAMPApp.get().dismissProgressDialog();
				try {
					// store() reads every field from the response's data object. A missing key
					// throws before commit(), so remembered is not written, but the puts made so
					// far stay pending in the app's shared editor.
					store(response.getJSONObject("data"), username, password);
					openMain();
				} catch (Exception e) {
					showError("An error has occurred during validation.");
				}
			}
		}, errorListener));
	}

	private void store(JSONObject data, String username, String password) throws Exception {
		SharedPreferences.Editor editor = CAMPApp.get().getEditor();
		editor.putString("user_id", data.getString("id"));
		for (String key : new String[] {"first_name", "last_name", "card_number", "security_code",
				"plan_id", "account_plan", "account_type", "hex_color_1", "hex_color_2"}) {
			editor.putString(key, data.getString(key));
		}
		String cardImageURL = data.getString("card_image_url");
		String logoImageURL = data.getString("logo_image_url");
		// An empty URL from the service is replaced by the default image. A missing key has
		// already thrown at the getString above.
		editor.putString("card_image_url", cardImageURL.equals("")
				? "http://cardservice.example/images/cards/card_Default.png" : cardImageURL);
		editor.putString("logo_image_url", logoImageURL.equals("")
				? "http://cardservice.example/images/logos/logo_Default.png" : logoImageURL);
		editor.putString("balance", String.format("%.2f", Double.parseDouble(data.getString("balance"))));
		// The time this balance was saved, in epoch milliseconds, kept beside it.
		editor.putLong("balance_milliseconds", System.currentTimeMillis());
		// Uses optString, so a missing show_balance is stored as empty instead of failing the
		// sign-in, unlike the fields read with getString.
		editor.putString("show_balance", data.optString("show_balance", ""));
		editor.putString("username", username);
		// Kept as AESCrypt Base64 text. LoginTest decrypts it with the same key string.
		editor.putString("password", new AESCrypt("YOUR_AES_KEY").encrypt(password));
		editor.putBoolean("remembered", true);
		// commit() writes synchronously, so remembered is saved before openMain() starts
		// MainActivity.
		editor.commit();
	}

	/** The card portal's form: the credentials and the SHA-1 hash of seed, version, issuer, application and time. */
	private static Map<String, String> portalParams(String username, String password) {
		String secretCode = "YOUR_SECRET_SEED";
		String apiVersion = "1.0";
		String issuerId = "806";
		String applicationId = "YOUR_APPLICATION_ID";
		// The same timestamp value goes into the hash and into the timestamp field, so the two
		// always agree.
		String timestamp = Long.toString(System.currentTimeMillis());
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The parts are concatenated with no separators, in the order seed, version, issuer,
			// application, time. If hashing throws, the form is sent without a hash field.
			params.put("hash", AeSimpleSHA1.SHA(secretCode + apiVersion + issuerId + applicationId + timestamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("apiVersion", apiVersion);
		params.put("applicationId", applicationId);
		params.put("issuerId", issuerId);
		params.put("username", username);
		params.put("password", password);
		params.put("timestamp", timestamp);
		return params;
	}

	private void showError(String message) {
		Crouton.makeText(this, message, Style.ALERT).show();
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish() takes LoginActivity off the back stack, so Back from MainActivity does not
		// return to the form.
		finish();
	}
}
