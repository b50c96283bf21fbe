/*
 * Shows the logged-in user's card (number, name, security code, balance and card image) from
 * values saved in shared preferences, and refreshes them from two web services each time the
 * fragment resumes. onResume decrypts the saved password and, when a network is present, starts
 * the validation request. Its response updates the balance on screen and then passes the profile
 * to loginToAPI, which saves the server's returned profile back to preferences. A failed
 * validation, or the user confirming the Log Out dialog, blanks the saved login keys and returns
 * to LoginActivity.
 */
package com.alneto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.activity.LoginActivity;
import com.alneto.activity.PayWithCardActivity;
import com.alneto.lazyloader.ImageLoader;
import com.alneto.utils.AESCrypt;
import com.alneto.utils.AeSimpleSHA1;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardFragment extends BaseFragment {

	Activity mActivity;
	View view;
	/**
	 * Created in onCreateView and also used by the validation response, so onCreateView must run
	 * before any response arrives; onResume following it keeps that order.
	 */
	SimpleDateFormat sdf;
	/**
	 * Kept as a field so the asynchronous validation response can rewrite the balance text after
	 * the view is built.
	 */
	TextView balanceTV;
	
	/**
	 * Builds the card screen only from what is already saved; nothing here waits on the network,
	 * so the first frame shows the last known values.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view =  inflater.inflate(R.layout.fragment_my_card, container, false);
        mActivity = getActivity();
        createBottomBar(view, false, false);
        
        //use view to setup fields
        TextView cardNumberTV = (TextView)view.findViewById(R.id.card_number);
        // Every lookup defaults to an empty string, so after a logout, which blanks these keys,
        // the fields show as empty.
        cardNumberTV.setText(CAMPApp.get().getPreferences().getString("card_number", ""));
        
        TextView cardNameTV = (TextView)view.findViewById(R.id.card_name);
        // Joined with a single space, so with both names missing the label is one space.
        cardNameTV.setText(CAMPApp.get().getPreferences().getString("first_name", "") + " " + CAMPApp.get().getPreferences().getString("last_name", ""));
        
        TextView securityCodeTV = (TextView)view.findViewById(R.id.security_code);
        securityCodeTV.setText(CAMPApp.get().getPreferences().getString("security_code", ""));
        
        sdf = new SimpleDateFormat("MMM dd, yyyy hh:mma", Locale.US);
        // When no balance time was saved, the default of 0 formats as the epoch instant rather
        // than failing.
        Date date = new Date(CAMPApp.get().getPreferences().getLong("balance_milliseconds", 0));
        // Two lines of text, for example "Balance: $12.50" followed by "as of" and the formatted
        // time.
        String balanceText = "Balance: $" + CAMPApp.get().getPreferences().getString("balance", "") + "\nas of " + sdf.format(date);
        balanceTV = (TextView)view.findViewById(R.id.balance);
        balanceTV.setText(balanceText);
        // Only the exact string "0" hides the balance; a missing key ("") or any other value
        // leaves it shown. INVISIBLE keeps the view's space in the layout.
        if (CAMPApp.get().getPreferences().getString("show_balance", "").equals("0")){
        	balanceTV.setVisibility(View.INVISIBLE);
        }
        
        ImageLoader mImageLoader = new ImageLoader(mActivity);
        ImageView imageIV = (ImageView)view.findViewById(R.id.card_image);
        // A saved URL equal to the bare image folder names no file, so the default card image URL
        // is loaded instead; any other value, including "", is passed through as stored.
        if(!CAMPApp.get().getPreferences().getString("card_image_url", "").equals("http://cardservice.example/images/cards/")){
        	mImageLoader.DisplayImage(CAMPApp.get().getPreferences().getString("card_image_url", ""), imageIV, R.drawable.red_card);
        }else{
        	mImageLoader.DisplayImage("http://cardservice.example/images/cards/card_Default.png", imageIV, R.drawable.red_card);
        }
        
        //setup the bottom TextView
        TextView tv = (TextView)view.findViewById(R.id.logout);
        SpannableString ss = new SpannableString("Log Out");
        // The underline spans the whole text, from 0 to its length.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(ss);
        tv.setOnClickListener(new View.OnClickListener(){
               @Override
               public void onClick(View v) {
            	   showLogoutDialog();
               }            
  		});
        
        //setup the bottom Button
        Button button = (Button)view.findViewById(R.id.pay_with_card_button);
        button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts PayWithCardActivity on top of this activity, which stays open.
				Intent intent = new Intent(mActivity, PayWithCardActivity.class);
		    	startActivity(intent);
			}
  		});
        
        //change button color
        CAMPApp.get().changeButtonColor(button);
        CAMPApp.get().changeButtonTextColor(button);

        return view;
    }
	
	/**
	 * Asks for confirmation first. Its positive button clears the same preference keys as
	 * forceLogout, commits, opens the login screen and finishes the host activity. The negative
	 * button only closes the dialog.
	 */
	private void showLogoutDialog(){
		 new AlertDialog.Builder(mActivity)
		    .setMessage("Are you sure you want to log out?")
		    .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	//clear saved login info and other preferences
		        	CAMPApp.get().getEditor().putBoolean("remembered", false);
		        	
		        	// Each key is set to "" rather than removed, so later reads with a "" default
		        	// see the same result either way.
		        	CAMPApp.get().getEditor().putString("username", "");
		        	CAMPApp.get().getEditor().putString("password", "");
		        	CAMPApp.get().getEditor().putString("user_id", "");
		        	CAMPApp.get().getEditor().putString("first_name", "");
		        	CAMPApp.get().getEditor().putString("last_name", "");
		        	CAMPApp.get().getEditor().putString("card_number", "");
		        	CAMPApp.get().getEditor().putString("security_code", "");
		        	CAMPApp.get().getEditor().putString("balance", "");
		        	CAMPApp.get().getEditor().putString("plan_id", "");
		        	CAMPApp.get().getEditor().putString("account_plan", "");
		        	CAMPApp.get().getEditor().putString("account_type", "");
		        	CAMPApp.get().getEditor().putString("card_image_url", "");
		        	CAMPApp.get().getEditor().putString("logo_image_url", "");
		        	CAMPApp.get().getEditor().putString("hex_color_1", "");
		        	CAMPApp.get().getEditor().putString("hex_color_2", "");
		        	// Applied in one commit after all the puts, before leaving the screen.
		        	CAMPApp.get().getEditor().commit();
		        	
		        	//go back to the login screen and close this activity
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
					// Finishing the host activity keeps Back from returning to the card screen.
					mActivity.finish();
		        }
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.cancel();
		        }
		    })
		    .show();
	}
	
	/**
	 * Sends a form POST with the credentials, a timestamp and a SHA hash. On success it picks an
	 * account, stores and shows its balance, then calls loginToAPI with the parsed profile.
	 * Malformed JSON or an unparseable balance triggers forceLogout. An HTTP error only shows the
	 * server's message and leaves the user logged in.
	 */
	private void loginToCardSmith(final String username, final String password){
        String cardSmithURL = "https://cardportal.example/cs/api/loginValidate";
        StringRequest cardSmithRequest = new StringRequest(Request.Method.POST, cardSmithURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                		String firstName = "";
                		String lastName = "";
            			String cardNumber = "";
            			String memberId = "";
            			
		                try {
		                	// All four identity fields are required; getString throws
		                	// JSONException for a missing key, which goes to the catch below.
		                	JSONObject jObj = new JSONObject(response);
		                	firstName = jObj.getString("firstName");
		                	lastName = jObj.getString("lastName");
		                	cardNumber = jObj.getString("activeCardNumber");
		                	memberId = jObj.getString("cardholderId");
		                	
		                	//use the first account that is not one of the bonus plans
		                	JSONArray accounts = jObj.getJSONArray("accounts");
			                // Indexing 0 first means an empty accounts array throws here and
			                // reaches forceLogout.
			                JSONObject account = accounts.getJSONObject(0).getJSONObject("account");
			                // Takes the first account whose plan is not one of the two named bonus
			                // plans. For example, with [Apartment Breakfast, Regular] it stops at
			                // index 1. If every account is a bonus plan, the loop runs out and
			                // keeps the last one.
			                for(int i = 0; i < accounts.length(); i++){
			                	account = accounts.getJSONObject(i).getJSONObject("account");
			                	if(account.getString("plan").equals("Bonus Fresh Madison Market") || account.getString("plan").equals("Apartment Breakfast")){
			                		continue;
			                	}else{
			                		break;
			                	}
			                }
			                String balance = account.getString("balance");
			                // Reformats the balance to two decimals with the default locale, for
			                // example "12.5" becomes "12.50". A non-numeric balance throws
			                // NumberFormatException, which also leads to forceLogout.
			                balance = String.format("%.2f", Double.parseDouble(balance));
			                CAMPApp.get().getEditor().putString("balance", balance).commit();
			                String accountPlan = account.getString("plan");
			                String accountType = account.getString("type");
			                
			                Date date = new Date();
		   		        	// Reads the balance just committed above, so the text shows the new
		   		        	// value, stamped with the current time.
		   		        	String balanceText = "Balance: $" + CAMPApp.get().getPreferences().getString("balance", "") + "\nas of " + sdf.format(date);
		   		        	balanceTV = (TextView)view.findViewById(R.id.balance);
		   		        	balanceTV.setText(balanceText);
			                // Saves the refresh time so that onCreateView can show the same "as
			                // of" time later.
			                CAMPApp.get().getEditor().putLong("balance_milliseconds", System.currentTimeMillis());
			                CAMPApp.get().getEditor().putString("balance", balance);
			                CAMPApp.get().getEditor().commit();
			                
			                // Runs only after the balance has been saved, and passes the freshly
			                // formatted value on.
			                loginToAPI(firstName, lastName, cardNumber, memberId, balance, accountPlan, accountType);
		                }catch (JSONException | NumberFormatException e) {
		                    e.printStackTrace();
		                    
		                    // The message is shown on the host activity, which forceLogout then
		                    // finishes.
		                    Crouton.makeText(mActivity, "An error has occurred during validation.", Style.ALERT).show();
		                    forceLogout();
		                }
		               
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// When the server replied with a body, the error is rebuilt so its message
                    	// is that body text.
                    	if (error.networkResponse != null && error.networkResponse.data != null){
				            error = new VolleyError(new String(error.networkResponse.data));
				        }
				        if (error != null && error.getMessage() != null){
				            String eMessage = new String(error.getMessage());
				            try {
				            	JSONObject jObj = new JSONObject(eMessage);
				                // Expects a JSON body with an "error" field and shows it. A body
				                // that is not JSON, or lacks the field, is only logged and nothing
				                // is shown.
				                eMessage = jObj.getString("error");
				            
				                Crouton.makeText(mActivity, eMessage, Style.ALERT).show();
				            }catch (JSONException e) {
				                e.printStackTrace();
				            }
				        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                String secretCode = "YOUR_SECRET_SEED";
                String apiVersion = "1.0";
                String issuerId = "806";
                String applicationId = "YOUR_APPLICATION_ID";
                // One timestamp value is used for both the hash input and the sent "timestamp"
                // field, so the two always match within a request.
                String timestamp = Long.toString(System.currentTimeMillis());

                // The hash input is the plain concatenation, in this order, of the secret,
                // version, issuer, application id and timestamp. If SHA throws, the concatenated
                // string itself stays in hash.
                String hash = secretCode + apiVersion + issuerId + applicationId + timestamp;
                try {
                	hash = AeSimpleSHA1.SHA(hash);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

                // The username and password come from the final method arguments, which are
                // captured when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("apiVersion", apiVersion);
                params.put("applicationId", applicationId);
                params.put("issuerId", issuerId);
                params.put("username", username);
                params.put("password", password);
                params.put("hash", hash);
                params.put("timestamp", timestamp);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as URL-encoded form data, matching the params map above.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

        };

        // Queued on the shared request queue, so the listeners run later, after onResume has
        // returned.
        CAMPApp.get().getRequestQueue().add(cardSmithRequest);
	}
	
	/**
	 * Posts the validated profile as JSON to the card service. Its response replaces the saved
	 * profile, image URLs and colours. These are picked up the next time onCreateView reads
	 * preferences; the current screen is not redrawn.
	 */
	private void loginToAPI(String firstName, String lastName, String cardNumber, String memberId, String balance, String accountPlan, String accountType){
		String url = "https://cardservice.example/api/login";
		JSONObject jObject = new JSONObject();
		try{
			jObject.put("first_name", firstName);
			jObject.put("last_name", lastName);
			jObject.put("card_number", cardNumber);
			jObject.put("member_id", memberId);
			jObject.put("balance", balance);
			// Expiration date and email are always sent as empty strings.
			jObject.put("card_expiration_date", "");
			jObject.put("email", "");
			jObject.put("account_plan", accountPlan);
			jObject.put("account_type", accountType);
		}catch (JSONException e) {
            e.printStackTrace();
		}
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        	JSONObject jObj = response.getJSONObject("data");
                        	String userId = jObj.getString("id");
                        	String firstName = jObj.getString("first_name");
                        	String lastName = jObj.getString("last_name");
                        	String cardNumber = jObj.getString("card_number");
                        	String securityCode = jObj.getString("security_code");
                        	String balance = jObj.getString("balance");
                        	// Reformatted the same way as in the validation response, for example
                        	// "7" becomes "7.00".
                        	balance = String.format("%.2f", Double.parseDouble(balance));
                        	String planId = jObj.getString("plan_id");
                        	String accountPlan = jObj.getString("account_plan");
                        	String accountType = jObj.getString("account_type");
			                String cardImageURL = jObj.getString("card_image_url");
			                String logoImageURL = jObj.getString("logo_image_url");
			                String hexColor1 = jObj.getString("hex_color_1");
			                String hexColor2 = jObj.getString("hex_color_2");
			                
			                CAMPApp.get().getEditor().putString("user_id", userId);
			                CAMPApp.get().getEditor().putString("first_name", firstName);
			                CAMPApp.get().getEditor().putString("last_name", lastName);
			                CAMPApp.get().getEditor().putString("card_number", cardNumber);
			                CAMPApp.get().getEditor().putString("security_code", securityCode);
			                CAMPApp.get().getEditor().putString("balance", balance);
			                CAMPApp.get().getEditor().putString("plan_id", planId);
			                CAMPApp.get().getEditor().putString("account_plan", accountPlan);
			                CAMPApp.get().getEditor().putString("account_type", accountType);
			                // An empty card image URL is replaced with the default image URL, so
			                // onCreateView never receives "" from this path.
			                if(cardImageURL.equals("")){
			                CAMPApp.get().getEditor().putString("card_image_url", "http://cardservice.example/images/cards/card_Default.png");
			                }else{
			                CAMPApp.get().getEditor().putString("card_image_url", cardImageURL);
			                }
			                if(logoImageURL.equals("")){
			                CAMPApp.get().getEditor().putString("logo_image_url", "http://cardservice.example/images/logos/logo_Default.png");
			                }else{
			                CAMPApp.get().getEditor().putString("logo_image_url", logoImageURL);
			                }
			                CAMPApp.get().getEditor().putString("hex_color_1", hexColor1);
			                CAMPApp.get().getEditor().putString("hex_color_2", hexColor2);
			                
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block whether or not parsing failed, so it commits
                        // any puts made before an exception.
                        CAMPApp.get().getEditor().commit();
                    }
                }, new Response.ErrorListener() {
                    // Errors from this request are ignored; the values already saved from
                    // validation remain.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	
                    }
                });
        // Adding request to request queue
        CAMPApp.get().getRequestQueue().add(jsObjRequest);
	}
	
	/**
	 * Does the same clearing and navigation as the dialog's Log Out button, but without asking. It
	 * is used when the validation response cannot be parsed.
	 */
	private void forceLogout(){
		//clear saved login info and other preferences
    	CAMPApp.get().getEditor().putBoolean("remembered", false);
    	
    	CAMPApp.get().getEditor().putString("username", "");
    	CAMPApp.get().getEditor().putString("password", "");
    	CAMPApp.get().getEditor().putString("user_id", "");
    	CAMPApp.get().getEditor().putString("first_name", "");
    	CAMPApp.get().getEditor().putString("last_name", "");
    	CAMPApp.get().getEditor().putString("card_number", "");
    	CAMPApp.get().getEditor().putString("security_code", "");
    	CAMPApp.get().getEditor().putString("balance", "");
    	CAMPApp.get().getEditor().putString("plan_id", "");
    	CAMPApp.get().getEditor().putString("account_plan", "");
    	CAMPApp.get().getEditor().putString("account_type", "");
    	CAMPApp.get().getEditor().putString("card_image_url", "");
    	CAMPApp.get().getEditor().putString("logo_image_url", "");
    	CAMPApp.get().getEditor().putString("hex_color_1", "");
    	CAMPApp.get().getEditor().putString("hex_color_2", "");
    	// One commit for all the blanked keys, made before the login screen starts.
    	CAMPApp.get().getEditor().commit();
    	
    	//go back to the login screen and close this activity
		Intent intent = new Intent(mActivity, LoginActivity.class);
		startActivity(intent);
		mActivity.finish();
	}
	
	/**
	 * Runs on every return to this fragment, so the balance and profile are refreshed each time,
	 * not only on first creation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		String un = CAMPApp.get().getPreferences().getString("username", "");
        String pw = CAMPApp.get().getPreferences().getString("password", "");
        try{
			// If decryption throws, pw keeps the stored string unchanged and that value is sent.
			AESCrypt aes = new AESCrypt("YOUR_AES_KEY");
			pw = aes.decrypt(pw);
		}catch(Exception e1){
			e1.printStackTrace();
		}
        
        // When offline no request is made, and the screen keeps the saved values shown by
        // onCreateView.
        if(isOnline(mActivity)){
        	loginToCardSmith(un, pw);
        }
	}
	
	/**
	 * Returns true only when there is an active network that is connected or still connecting.
	 * With no active network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isOnline(Context context) {
	    ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
}
