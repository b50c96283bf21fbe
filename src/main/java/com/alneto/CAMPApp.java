/*
 * Holds the app-wide state that every screen reaches through the static get(): the "camp"
 * preferences file, one preferences editor created on first use, one Volley request queue created
 * on first use, and the single progress dialog on screen. The queue's URL rewriter reads the
 * camp.server system property on every request, so setting the property redirects later requests
 * while keeping their path and query. The colour helpers read the hex strings that LoginActivity
 * stores under hex_color_1 and hex_color_2. While no colour is stored, they leave the view as it
 * is.
 */
package com.alneto;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URI;

/**
 * The application: preferences, the Volley queue, the progress dialog and the plan's colours.
 */
public class CAMPApp extends Application {

	/**
	 * Set in onCreate, which Android runs before any activity is created, so get() is non-null for
	 * every activity.
	 */
	private static CAMPApp instance;
	private SharedPreferences.Editor editor;
	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;

	public static CAMPApp get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences("camp", Context.MODE_PRIVATE);
	}

	/** One editor for the app's life, so that puts made through separate calls commit together. */
	public SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = getPreferences().edit();
		}
		return editor;
	}

	/** The system property camp.server, where set, takes every request with the same path. */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					String server = System.getProperty("camp.server");
					if (server == null || server.isEmpty()) {
						return originalUrl;
					}
					URI uri = URI.create(originalUrl);
					// For example, a request for the portal's /cs/api/loginValidate goes to the
					// camp.server value followed by /cs/api/loginValidate. The original scheme,
					// host and port are dropped, and any raw query is appended after "?".
					return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
				}
			}));
		}
		return requestQueue;
	}

	public void setProgressDialog(Activity activity, String message) {
		// Closes any dialog already showing first, so at most one dialog is open and the field
		// always refers to it.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(activity, null, message);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so calling this twice does nothing the
		// second time.
		progressDialog = null;
	}

	private Integer color(String key) {
		String hex = getPreferences().getString(key, "");
		// A missing or empty key gives null, which the callers below treat as "keep the view's
		// colour". A non-empty string that Color.parseColor cannot read throws
		// IllegalArgumentException.
		return hex.isEmpty() ? null : Color.parseColor(hex);
	}

	public void changeTextColor(TextView textView) {
		Integer c = color("hex_color_1");
		if (c != null) textView.setTextColor(c);
	}

	public void changeBackgroundColor(View view) {
		Integer c = color("hex_color_1");
		if (c != null) view.setBackgroundColor(c);
	}

	public void changeButtonColor(Button button) {
		// A button's background takes the primary colour, hex_color_1, the same as any other
		// view's.
		changeBackgroundColor(button);
	}

	public void changeButtonTextColor(Button button) {
		Integer c = color("hex_color_2");
		if (c != null) button.setTextColor(c);
	}
}
